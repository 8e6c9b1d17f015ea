/*
 * Wraps MoPub's static rewarded-video API for a single ad unit. initRewardVideo picks the unit ID
 * from the device class and the age gate. It then registers a listener that forwards each event to
 * native code through rewardedVideoAdsCallBack and keeps isRewardAvailable up to date, and it
 * starts the first load. loadRewardedVideo, showRewardedVideo and haveRewardedVideo return
 * S_NOT_INITED until that init succeeds, and they post their SDK calls to the UI thread. The
 * lifecycle methods do nothing.
 */
package com.calvotor.f2fextension.mopub;

import android.app.Activity;
import android.util.Log;

import com.mopub.common.MoPubReward;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.calvotor.RESULT;
import com.calvotor.f2fextension.ADS_ID;
import com.calvotor.f2fextension.Android_AgeGate;
import com.calvotor.f2fextension.Android_RewardVideo;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;

import java.util.Set;

public class Android_Mopub_RewardVideo implements Android_RewardVideo {
    static final String TAG =  "Mopub RewardVideo Ads";
    /**
     * Set only after a non-empty ad unit ID was found; it guards the load, show and have calls.
     */
    boolean isInit = false;
    private String MoPubRewardVideoID;
    /**
     * Set true by a load success and false by a playback error, close, completion or load failure;
     * it is also overwritten by the UI-thread query in haveRewardedVideo.
     */
    boolean isRewardAvailable = false;
    private MoPubRewardedVideoListener rewardedVideoListener;

    @Override
    public RESULT initRewardVideo(Activity activity) {

        String adsID = getAdsId(Android_Utils.isTablet());

        // An empty ID ends init with S_ERROR and leaves isInit false, so later load, show and have
        // calls keep returning S_NOT_INITED.
        if (adsID.isEmpty()) {
            MoPubLog.d("Reward video have ID zero");
            return RESULT.S_ERROR;
        }

        MoPubLog.d("MoPubRewardVideoID ADS ID:" + adsID);
        MoPubRewardVideoID = adsID;
        isInit = true;

        isRewardAvailable = false;
        // Event codes sent to native code: 0 loaded, -1 load failure, 1 started, -2 playback
        // error, 2 closed, 3 completed without reward, 4 rewarded with amount and label; clicks
        // are only logged.
        rewardedVideoListener = new MoPubRewardedVideoListener() {
            @Override
            public void onRewardedVideoStarted(String adUnitId) {
                MoPubLog.d("MoPubRewardVideoID onRewardedVideoStarted:" + adUnitId);
                F2FAndroidJNI.rewardedVideoAdsCallBack(1, 0, "");
            }

            @Override
            public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
                MoPubLog.d("MoPubRewardVideoID onRewardedVideoPlaybackError:" + adUnitId + " -errorCode " + errorCode);
                F2FAndroidJNI.rewardedVideoAdsCallBack(-2, 0, "");
                isRewardAvailable = false;
            }

            @Override
            public void onRewardedVideoClicked(String adUnitId) {
                MoPubLog.d("MoPubRewardVideoID onRewardedVideoClicked");
            }

            @Override
            public void onRewardedVideoClosed(String adUnitId) {
                MoPubLog.d("MoPubRewardVideoID onRewardedVideoClosed:" + adUnitId);
                F2FAndroidJNI.rewardedVideoAdsCallBack(2, 0, "");
                isRewardAvailable = false;
            }

            @Override
            public void onRewardedVideoCompleted(final Set<String> adUnitIds, MoPubReward reward) {
                MoPubLog.d("MoPubRewardVideoID onRewardedVideoCompleted:" + adUnitIds + " -reward " + reward);
                // Example: a successful reward of amount 5 sends (4, 5, its label), while a failed
                // or null reward sends (3, 0, "").
                if (reward != null) {
                    // Grant the reward only when it was successful.
                    if (reward.isSuccessful()) {
                        F2FAndroidJNI.rewardedVideoAdsCallBack(4, reward.getAmount(), reward.getLabel());
                    }
                    else
                        F2FAndroidJNI.rewardedVideoAdsCallBack(3, 0, "");
                }
                else {
                    // No reward information: treat as not rewarded.
                    F2FAndroidJNI.rewardedVideoAdsCallBack(3, 0, "");
                }
                isRewardAvailable = false;
            }

            @Override
            public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
                MoPubLog.d("MoPubRewardVideoID onRewardedVideoLoadFailure:" + adUnitId + " -errorCode " + errorCode);
                F2FAndroidJNI.rewardedVideoAdsCallBack(-1, 0, "");
                isRewardAvailable = false;
            }

            @Override
            public void onRewardedVideoLoadSuccess(String adUnitId) {
                MoPubLog.d("MoPubRewardVideoID onRewardedVideoLoadSuccess:" + adUnitId);
                F2FAndroidJNI.rewardedVideoAdsCallBack(0, 0, "");
                isRewardAvailable = true;
            }
        };
        // The listener is set through the static MoPubRewardedVideos class, so a second init
        // replaces the listener from the first.
        MoPubRewardedVideos.setRewardedVideoListener(rewardedVideoListener);
        // The first load is requested as soon as init succeeds, so the returned S_OK does not mean
        // a video is ready.
        loadRewardedVideo();
        return RESULT.S_OK;
    }

    /**
     * The COPPA unit is chosen whenever isEnoughtAge() is false, on tablets and phones alike.
     */
    private String getAdsId(boolean isTablet) {
        if (isTablet)
            return Android_AgeGate.isEnoughtAge() ? Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_REWARD_VIDEO) : Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_REWARD_VIDEO_COPPA);
        else
            return Android_AgeGate.isEnoughtAge() ? Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_REWARD_VIDEO) : Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_REWARD_VIDEO_COPPA);
    }

    /**
     * Returns an uninitialised instance; initRewardVideo must succeed before the other ad calls do
     * anything.
     */
    public static Android_RewardVideo create() {
        return new Android_Mopub_RewardVideo();
    }

    @Override
    public RESULT loadRewardedVideo() {
        if (!isInit) return RESULT.S_NOT_INITED;
        MoPubLog.d("MoPubRewardVideoID:loadRewardedVideo");
        // The SDK call is posted to the UI thread, so S_OK only means the request was queued.
        Android_Utils.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MoPubRewardedVideos.loadRewardedVideo(MoPubRewardVideoID);
            }
        });
        return RESULT.S_OK;
    }

    @Override
    public RESULT showRewardedVideo() {
        if (!isInit) return RESULT.S_NOT_INITED;
        MoPubLog.d("MoPubRewardVideoID:showRewardedVideo");
        Android_Utils.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MoPubRewardedVideos.showRewardedVideo(MoPubRewardVideoID);
            }
        });
        return RESULT.S_OK;
    }

    @Override
    public RESULT haveRewardedVideo() {
        if (!isInit) return RESULT.S_NOT_INITED;
        MoPubLog.d("MoPubRewardVideoID:hasRewardedVideo");
        // The UI thread stores the SDK's answer in isRewardAvailable, the same flag that the
        // listener callbacks maintain.
        Android_Utils.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isRewardAvailable = MoPubRewardedVideos.hasRewardedVideo(MoPubRewardVideoID);
            }
        });
        if (isRewardAvailable)
            return RESULT.S_OK;
        // When no video is ready, the call returns S_NOT_INITED, the same code used for a missing
        // init.
        return RESULT.S_NOT_INITED;
    }

    @Override
    public void setConsent(boolean status){
        Log.v(TAG, "Consent status of reward video mopub set to :" + status);
    }

    @Override
    public void onPause() {
        //nothing to do
    }

    @Override
    public void onResume() {
        //nothing to do
    }

    @Override
    public void onStop() {
        //nothing to do
    }

    @Override
    public void onDestroy() {
        //nothing to do
    }
}
