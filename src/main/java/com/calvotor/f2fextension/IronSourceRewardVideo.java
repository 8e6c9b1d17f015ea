/*
 * Wraps the IronSource SDK's rewarded video unit behind the Android_RewardVideo interface.
 * initRewardVideo fetches the app key, starts the SDK and registers one listener, and every later
 * call returns at once unless that step set isInit. The listener turns each SDK event into a
 * rewardedVideoAdsCallBack code and keeps isRewardAvailable in step. Show and availability checks
 * run on the UI thread of AdvertisementManager.mActivity, and onResume and onPause forward
 * lifecycle events to the SDK.
 */
package com.calvotor.f2fextension;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.mopub.common.logging.MoPubLog;

public class IronSourceRewardVideo implements Android_RewardVideo
{

    static final String TAG = "IronSourceRewardVideoAd";

    // initialize state
    boolean isInit = false;
    /**
     * Cached readiness flag, set true only by an availability-changed event or a refresh in
     * hasRewardedVideo, and cleared after a reward, a close or a failed show.
     */
    boolean isRewardAvailable = false;
    private String rewardVideoAppKey;

    private RewardedVideoListener rewardedVideoListener;

    String getAdsId(boolean tablet)
    {
        // The tablet flag is not consulted, so phones and tablets share one app key.
        return Utils.ADS_ID(ADS_ID.ID_IRONSRC_REWARD_VIDEO);
    }

    public IronSourceRewardVideo()
    {

    }

    @Override
    public boolean initRewardVideo(Activity act)
    {
        rewardVideoAppKey = getAdsId(Utils.isTablet());
        // With an empty key isInit stays false, so every other method becomes a no-op and the
        // caller learns of it from the false return.
        if (rewardVideoAppKey.isEmpty()) {
            return false;
        }
        isInit = true;
        isRewardAvailable = false;
        // The SDK is started for the rewarded video unit only, before the listener is set and
        // before any load request.
        IronSource.init(act, rewardVideoAppKey, IronSource.AD_UNIT.REWARDED_VIDEO);
        addListerner();
        loadRewardedVideo();
        return true;
    }

    void addListerner()
    {
        if (isInit == false) return;

        // Setup IronSource reward video listener
        rewardedVideoListener = new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAdOpened() {
            }
            @Override
            public void onRewardedVideoAdStarted() {
                MoPubLog.d("rewardVideoAppKey onRewardedVideoStarted");
                f2fextensionInterface.rewardedVideoAdsCallBack(REWARDEDVIDEO_STARTED, 0.0f, "");
            }
            @Override
            public void onRewardedVideoAdEnded() {
            }
            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                MoPubLog.d("onRewardedVideoCompleted:"+ placement.getRewardName() + ":" + placement.getRewardAmount());
                f2fextensionInterface.rewardedVideoAdsCallBack(REWARDEDVIDEO_COMPLETED, placement.getRewardAmount(), placement.getRewardName());
                // A granted reward ends this ad, so availability is cleared until the SDK reports
                // a new one.
                isRewardAvailable = false;
            }
            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError error) {
                MoPubLog.d("rewardVideoAppKey onRewardedVideoPlaybackError: -errorCode " + error.getErrorMessage());
                f2fextensionInterface.rewardedVideoAdsCallBack(REWARDEDVIDEO_FAILED_TO_START, 0.0f , "");
                isRewardAvailable = false;
            }
            @Override
            public void onRewardedVideoAdClosed() {
                MoPubLog.d("IronSource RewardVideoID onRewardedVideoClosed");
                f2fextensionInterface.rewardedVideoAdsCallBack(REWARDEDVIDEO_END, 0.0f , "");
                isRewardAvailable = false;
            }
            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {
                //change the availability of the ad
                if (available) {
                    f2fextensionInterface.rewardedVideoAdsCallBack(REWARDEDVIDEO_LOADED, 0.0f , "");
                    isRewardAvailable = true;
                } else {
                    f2fextensionInterface.rewardedVideoAdsCallBack(REWARDEDVIDEO_FAILED, 0.0f , "");
                    isRewardAvailable = false;
                }
            }
            @Override
            public void onRewardedVideoAdClicked(Placement placement) {
            }
        };

        // Set rewardedVideoListener
        IronSource.setRewardedVideoListener(rewardedVideoListener);

    }

    @Override
    public void loadRewardedVideo()
    {
        if (isInit == false) return;
        Log.d(TAG, "loadRewardedVideo");
        AdvertisementManager.mActivity.runOnUiThread(new Runnable() { @Override public void run() {
        } } );
    }

    @Override
    public void showRewardedVideo()
    {
        if (isInit == false) return;
        MoPubLog.d("rewardVideoAppKey:showRewardedVideo");
        AdvertisementManager.mActivity.runOnUiThread(new Runnable() { @Override public void run() {
            // Checked again on the UI thread so no show is requested when nothing is ready; in
            // that case nothing happens and no callback is sent.
            if (IronSource.isRewardedVideoAvailable()) IronSource.showRewardedVideo();
        } } );
    }

    @Override
    public boolean hasRewardedVideo()
    {
        if (isInit == false) return false;
        Log.d(TAG, "hasRewardVideo");
        AdvertisementManager.mActivity.runOnUiThread(new Runnable() { @Override public void run() {
            // runOnUiThread runs this at once when already on the UI thread; from another thread
            // it is queued, and the return below gives the value cached before this refresh.
            isRewardAvailable = IronSource.isRewardedVideoAvailable();
        } } );
        return isRewardAvailable;
    }

    @Override
    public void onDestroy()
    {
        if (isInit == false) return;
    }

    @Override
    public void onStop()
    {
        if (isInit == false) return;
    }

    @Override
    public void onResume()
    {
        if (isInit == false) return;
        IronSource.onResume(AdvertisementManager.mActivity);
    }

    @Override
    public void onPause()
    {
        if (isInit == false) return;
        IronSource.onPause(AdvertisementManager.mActivity);
    }
}
