/*
 * Wraps MoPub rewarded videos behind the Android_RewardVideo interface, choosing one ad unit ID
 * from device type and age. initRewardVideo stores that ID, registers a listener and requests the
 * first load. Load, show and availability checks return at once until init has succeeded, and each
 * SDK call is posted to the UI thread of AdvertisementManager.mActivity. The listener maps every
 * SDK event to a rewardedVideoAdsCallBack code and keeps isRewardAvailable, the cached readiness
 * flag, in step.
 */
package com.calvotor.f2fextension;

import android.app.Activity;

import com.mopub.common.MoPubReward;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.Set;

public class MopubRewardVideo implements Android_RewardVideo {

    static final String TAG = "Mopub RewardVideo Ads";

    // initialize state
    boolean isInit = false;
    boolean isRewardAvailable = false;
    private String MoPubRewardVideoID;

    private MoPubRewardedVideoListener rewardedVideoListener;

    /**
     * Picks one of four IDs, testing device type first and then the age gate. A tablet user who
     * fails AgeGatePolicy.isEnoughtAge gets ID_MOPUB_TABLET_REWARD_VIDEO_COPPA, and a phone user
     * who passes gets ID_MOPUB_PHONE_REWARD_VIDEO.
     */
    String getAdsId(boolean tablet) {
        if (tablet) {
            if (!AgeGatePolicy.isEnoughtAge()) {
                return Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_REWARD_VIDEO_COPPA);
            }
            return Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_REWARD_VIDEO);
        }
        if (!AgeGatePolicy.isEnoughtAge()) {
            return Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_REWARD_VIDEO_COPPA);
        }
        return Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_REWARD_VIDEO);
    }

    public MopubRewardVideo() {

    }

    @Override
    public boolean initRewardVideo(Activity act) {
        MoPubRewardVideoID = getAdsId(Utils.isTablet());
        // An empty ID leaves isInit false, so no listener is set, nothing loads and every other
        // call is a no-op.
        if (MoPubRewardVideoID.isEmpty()) {
            MoPubLog.d("Reward video have ID zero");
            return false;
        }
        MoPubLog.d("MoPubRewardVideoID ADS ID:"+MoPubRewardVideoID);
        isInit = true;
        isRewardAvailable = false;
        // Registering before the load means the listener is in place when the load result arrives.
        // addListerner has no isInit check of its own, and in this class it is only called here,
        // after isInit is set.
        addListerner();
        loadRewardedVideo();
        return true;
    }

    void addListerner() {
        // Setup mopub reward video listener
        rewardedVideoListener = new MoPubRewardedVideoListener() {
            @Override
            public void onRewardedVideoLoadSuccess(String adUnitId) {
                MoPubLog.d("MoPubRewardVideoID onRewardedVideoLoadSuccess:"+adUnitId);
                f2fextensionInterface.rewardedVideoAdsCallBack(REWARDEDVIDEO_LOADED, 0.0f, "");
                // Only a successful load marks a video ready; a start does not clear the flag, but
                // a playback error, a close or a completion does.
                isRewardAvailable = true;
            }
            @Override
            public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
                MoPubLog.d("MoPubRewardVideoID onRewardedVideoLoadFailure:"+adUnitId+ " -errorCode "+errorCode);
                f2fextensionInterface.rewardedVideoAdsCallBack(REWARDEDVIDEO_FAILED, 0.0f, "");
                isRewardAvailable = false;
            }
            @Override
            public void onRewardedVideoStarted(String adUnitId) {
                MoPubLog.d("MoPubRewardVideoID onRewardedVideoStarted:"+adUnitId);
                f2fextensionInterface.rewardedVideoAdsCallBack(REWARDEDVIDEO_STARTED, 0.0f, "");
            }
            @Override
            public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
                MoPubLog.d("MoPubRewardVideoID onRewardedVideoPlaybackError:"+adUnitId+ " -errorCode "+errorCode);
                f2fextensionInterface.rewardedVideoAdsCallBack(REWARDEDVIDEO_FAILED_TO_START, 0.0f, "");
                isRewardAvailable = false;
            }
            @Override
            public void onRewardedVideoClosed(String adUnitId) {
                MoPubLog.d("MoPubRewardVideoID onRewardedVideoClosed:"+adUnitId);
                f2fextensionInterface.rewardedVideoAdsCallBack(REWARDEDVIDEO_END, 0.0f, "");
                isRewardAvailable = false;
            }
            @Override
            public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
                MoPubLog.d("MoPubRewardVideoID onRewardedVideoCompleted:"+adUnitIds + " -reward "+reward.toString());
                // The reward's amount and label pass straight through to the game; for example, a
                // reward of 10 labelled coins is sent as COMPLETED, 10, coins.
                f2fextensionInterface.rewardedVideoAdsCallBack(REWARDEDVIDEO_COMPLETED, reward.getAmount(), reward.getLabel());
                isRewardAvailable = false;
            }
            @Override
            public void onRewardedVideoClicked(String adUnitId) {
                MoPubLog.d("MoPubRewardVideoID onRewardedVideoClicked");
            }
        };

        // Set rewarded video listener
        MoPubRewardedVideos.setRewardedVideoListener(rewardedVideoListener);
    }

    @Override
    public void loadRewardedVideo() {
        if (isInit == false) return;
        MoPubLog.d("MoPubRewardVideoID:loadRewardedVideo");
        // load video in mopub
        AdvertisementManager.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
        // Uses the ID fixed at init, so a change in age gate status after init does not select a
        // different unit.
        MoPubRewardedVideos.loadRewardedVideo(MoPubRewardVideoID);
            }
        });
    }

    @Override
    public void showRewardedVideo() {
        if (isInit == false) return;
        MoPubLog.d("MoPubRewardVideoID:showRewardedVideo");
        // show video for mopub
        AdvertisementManager.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
        MoPubRewardedVideos.showRewardedVideo(MoPubRewardVideoID);
            }
        });
    }

    @Override
    public boolean hasRewardedVideo() {
        if (isInit == false) return false;
        MoPubLog.d("MoPubRewardVideoID:hasRewardedVideo");
        AdvertisementManager.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
        // runOnUiThread runs this at once when already on the UI thread; from another thread it is
        // queued, and the return below gives the value cached before this refresh.
        isRewardAvailable = MoPubRewardedVideos.hasRewardedVideo(MoPubRewardVideoID);
            }
        });
        return isRewardAvailable;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }
}
