/*
 * Fetches a device's reward count from a remote service and, when the count is positive,
 * acknowledges it with a second request. fetchRewards builds a signed, encrypted form body on the
 * caller's thread, then posts it from a new background thread. The listener is called on that
 * thread, and the acknowledgement runs there afterwards.
 */
package com.calvotor.sdk.agent.handler.helper;

import com.calvotor.sdk.agent.listener.SGFlurryClipsRewardsListener;
import com.calvotor.sdk.util.SGHttpUtil;
import com.calvotor.sdk.util.SGLog;
import com.calvotor.sdk.util.SGSharedUtil;
import com.calvotor.sdk.util.SGSharedVars;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class SGFlurryHelper {

    private final static String TAG = "SG_FLURRY_HELPER : ";
    private static final String KEY_REWARDS = "rewards";
    private static final String KEY_REWARDS_GROUP = "rewards_group_key";

    public static void fetchRewards(String deviceId, final SGFlurryClipsRewardsListener listener, SGSharedVars sgSharedVars) {
        // The device id is sent both raw (sm) and as its MD5 (mm). The hash h signs the game id,
        // "1.0", "android", the MD5 and the API key, in that order.
        String mmKey = SGSharedUtil.getMD5(deviceId);
        String segaGameId = sgSharedVars.getSegaGameId();
        String segaAPIKey = sgSharedVars.getSegaAPIKey();
        // For game id 42, the encrypted p parameter holds 42||1.0||android.
        final String segaGameParams = String.format("%s||1.0||android", segaGameId);
        final String body = String.format("mm=%s&sm=%s&h=%s&p=%s", mmKey, deviceId, SGSharedUtil.getSHA1(String.format("%s1.0android%s%s", segaGameId, mmKey, segaAPIKey)), SGMetricsHelper.encryptAsAES("AES_KEY_PLACEHOLDER", segaGameParams));
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpPost post = new HttpPost("https://rv.rewards.example/rwd");
                post.setHeader("Content-Type", "application/x-www-form-urlencoded");
                try {
                    post.setEntity(new StringEntity(body));
                    HttpResponse response = SGHttpUtil.execute(post);
                    // Any non-200 status goes to onRewardsError without the body being read.
                    if (response.getStatusLine().getStatusCode() != 200) {
                        if (listener != null) {
                            listener.onRewardsError();
                        }
                    } else {
                        HttpEntity entity = response.getEntity();
                        // A 200 response with no entity, or with a negative count, is reported as
                        // an error.
                        if (entity != null) {
                            String responseBody = SGSharedUtil.getResponseBody(entity);
                            JSONObject rootObject = new JSONObject(responseBody);
                            // optString yields an empty string for an absent key, so a missing or
                            // non-numeric count throws NumberFormatException and reaches the catch
                            // block as an error.
                            int rewards = Integer.valueOf(rootObject.optString(KEY_REWARDS));
                            if (rewards >= 0) {
                                if (listener != null) {
                                    listener.onRewardsReceived(rewards);
                                }
                                // This runs after the listener callback and blocks the same
                                // thread. A count of zero reaches the listener but is never
                                // acknowledged.
                                postRewardsAcknowledgement(rewards, rootObject.optString(KEY_REWARDS_GROUP), sgSharedVars);
                            } else if (listener != null) {
                                listener.onRewardsError();
                            }
                        } else if (listener != null) {
                            listener.onRewardsError();
                        }
                    }
                } catch (Exception e) {
                    SGLog.logInfo(TAG, "Failed to fetch flurry rewards");
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onRewardsError();
                    }
                }
            }
        }).start();
    }

    private static void postRewardsAcknowledgement(int rewards, String rewardsGroupKey, SGSharedVars sgSharedVars) {
        // Acknowledges only when there is at least one reward and the group key has non-blank
        // content.
        if ((rewards > 0) && (rewardsGroupKey != null) && (rewardsGroupKey.length() != 0) && (rewardsGroupKey.trim().length() != 0)) {
            String segaGameId = sgSharedVars.getSegaGameId();
            String segaAPIKey = sgSharedVars.getSegaAPIKey();
            // The group key takes the place of the device MD5 in both the hash and the parameters,
            // for example 42||1.0||android||g1.
            String segaGameParams = String.format("%s||1.0||android||%s", segaGameId, rewardsGroupKey);
            String body = String.format("h=%s&p=%s", SGSharedUtil.getSHA1(String.format("%s1.0android%s%s", segaGameId, rewardsGroupKey, segaAPIKey)), SGMetricsHelper.encryptAsAES("AES_KEY_PLACEHOLDER", segaGameParams));
            HttpPost post = new HttpPost("https://rv.rewards.example/rwdak");
            post.setHeader("Content-Type", "application/x-www-form-urlencoded");
            try {
                post.setEntity(new StringEntity(body));
                HttpResponse response = SGHttpUtil.execute(post);
                // Failures here are only logged, since the listener has already been told of
                // success.
                if (response.getStatusLine().getStatusCode() != 200) {
                    SGLog.logInfo(TAG, "Failed to post flurry rewards acknowledgement, HTTP Status code " + response.getStatusLine().getStatusCode());
                }
            } catch (Exception e) {
                SGLog.logInfo(TAG, "Failed to post flurry rewards acknowledgement");
                e.printStackTrace();
            }
        }
    }
}
