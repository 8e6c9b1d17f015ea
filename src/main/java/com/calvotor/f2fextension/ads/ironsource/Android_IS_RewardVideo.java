/*
 * Fits IronSource's single rewarded video into the reward slot framework. onInit lets the base
 * build the slots, then registers one listener. Most events are matched to a slot through
 * getRewardVideo and sent to the engine with F2FAndroidJNI.callbackRewardVideo using the base
 * state codes. Opened and clicked events go only to Android_Tracking. The slot's onLoad never
 * requests a video: it replays an availability IronSource already has, and onShow leaves the
 * outcome to the listener.
 */
package com.calvotor.f2fextension.ads.ironsource;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.calvotor.RESULT;
import com.calvotor.f2fextension.Android_Tracking;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.f2fextension.ads.Android_F2F_RewardVideo;
import com.calvotor.f2fextension.ads.Android_RewardVideo;

/**
 * Reward video manager for IronSource; provider id 10 as for the banners. IronSource loads its one
 * rewarded video by itself after init and after each show, and its events go to the first slot.
 */
public class Android_IS_RewardVideo extends Android_RewardVideo
{
    @Override
    protected Android_F2F_RewardVideo createRewardVideo(String adsId, int type)
    {
        F2F_IS_RewardVideo rewardVideo = new F2F_IS_RewardVideo();
        rewardVideo.onInit(adsId, type);
        return rewardVideo;
    }

    @Override
    protected boolean checkAdsID() {
        // IronSource picks the placement itself, so no ID is needed.
        return false;
    }

    @Override
    protected int getAdsProvider()
    {
        return 10;
    }

    /**
     * The listener has to be set before IronSource.init, which Android_IS_Ads calls after this.
     */
    @Override
    public RESULT onInit(Activity activity)
    {
        // With checkAdsID false every slot is built, so a first call gives S_OK; a second call
        // gets S_INITED from the base and returns here, which keeps the listener registered once.
        RESULT result = super.onInit(activity);
        if (result != RESULT.S_OK) return result;

        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAdOpened() {
                Log.d(TAG, "Android_IS_RewardVideo : onRewardedVideoAdOpened");
                // Only tracked; traced through Android_Tracking, this sends
                // BehaviorTracking.ad_impression with the values {"ad_type":"reward_ads"}.
                Android_Tracking.trackAdImpression(Android_Tracking.EAdType.reward_ads);
            }

            @Override
            public void onRewardedVideoAdClosed() {
                F2F_IS_RewardVideo rewardVideo = getRewardVideo();
                // END (2) is sent on close, not on onRewardedVideoAdEnded, and the slot stays
                // unavailable until IronSource reports a new video.
                if (rewardVideo != null) rewardVideo.DELEGATE_onState(false, REWARDEDVIDEO_END);
            }

            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {
                F2F_IS_RewardVideo rewardVideo = getRewardVideo();
                // True sends LOADED (0) and false sends FAILED (-1), so IronSource's own loads
                // reach the engine as load results with no request from onLoad.
                if (rewardVideo != null) rewardVideo.DELEGATE_onAvailabilityChanged(available);
            }

            @Override
            public void onRewardedVideoAdStarted() {
                F2F_IS_RewardVideo rewardVideo = getRewardVideo();
                if (rewardVideo != null) rewardVideo.DELEGATE_onState(false, REWARDEDVIDEO_STARTED);
            }

            @Override
            public void onRewardedVideoAdEnded() {
                Log.d(TAG, "Android_IS_RewardVideo : onRewardedVideoAdEnded");
            }

            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                F2F_IS_RewardVideo rewardVideo = getRewardVideo();
                if (rewardVideo != null) rewardVideo.DELEGATE_onRewarded(placement);
            }

            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
                Log.e(TAG, "Android_IS_RewardVideo : onRewardedVideoAdShowFailed " + ironSourceError.getErrorMessage());
                F2F_IS_RewardVideo rewardVideo = getRewardVideo();
                // Sends FAILED_TO_START (-2) and clears availability; only a later availability
                // event marks a video ready again.
                if (rewardVideo != null) rewardVideo.DELEGATE_onState(false, REWARDEDVIDEO_FAILED_TO_START);
            }

            @Override
            public void onRewardedVideoAdClicked(Placement placement) {
                Log.d(TAG, "Android_IS_RewardVideo : onRewardedVideoAdClicked");
                // The type is not interstitial, so trackAdClick sends it as
                // BehaviorTracking.ad_clicked.
                Android_Tracking.trackAdClick(Android_Tracking.EAdType.reward_ads);
            }
        });
        return result;
    }

    /**
     * Returns the first non-null slot. With checkAdsID false and the base count of one, that is
     * slot 0 after init. Before init or after onDestroy the list is empty and null comes back,
     * which every listener method checks.
     */
    protected F2F_IS_RewardVideo getRewardVideo()
    {
        for (Android_F2F_RewardVideo rewardVideo : mListRewardVideos) {
            // The cast holds because createRewardVideo only builds F2F_IS_RewardVideo.
            if (rewardVideo != null) return (F2F_IS_RewardVideo) rewardVideo;
        }
        return null;
    }

    /**
     * The slot over the IronSource rewarded video.
     */
    class F2F_IS_RewardVideo extends Android_F2F_RewardVideo
    {
        @Override
        public boolean onLoad()
        {
            if (super.onLoad())
            {
                // IronSource loads by itself; this only catches up with a video already there.
                if (IronSource.isRewardedVideoAvailable()) {
                    DELEGATE_onAvailabilityChanged(true);
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onShow()
        {
            if (super.onShow())
            {
                // True is returned as soon as the show is posted; whether it started comes later
                // as STARTED or FAILED_TO_START.
                Android_Utils.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IronSource.showRewardedVideo();
                    }
                });
                return true;
            }
            return false;
        }

        protected void DELEGATE_onAvailabilityChanged(boolean available)
        {
            Log.v(TAG, "F2F_IS_RewardVideo : availability " + available + " with type : " + mType);
            mIsAvailable = available;
            F2FAndroidJNI.callbackRewardVideo(mType, available ? REWARDEDVIDEO_LOADED : REWARDEDVIDEO_FAILED, 0.0f, "");
        }

        protected void DELEGATE_onState(boolean available, int state)
        {
            Log.v(TAG, "F2F_IS_RewardVideo : state " + state + " with type : " + mType);
            // Every caller passes false, since a started, closed or failed video can't be shown
            // again.
            mIsAvailable = available;
            F2FAndroidJNI.callbackRewardVideo(mType, state, 0.0f, "");
        }

        protected void DELEGATE_onRewarded(Placement placement)
        {
            Log.v(TAG, "F2F_IS_RewardVideo : rewarded " + placement.getRewardName() + " : " + placement.getRewardAmount() + " with type : " + mType);
            // COMPLETED (4) is the only state sent with the placement's reward amount and name;
            // every other callback sends 0 and "".
            F2FAndroidJNI.callbackRewardVideo(mType, REWARDEDVIDEO_COMPLETED, placement.getRewardAmount(), placement.getRewardName());
        }
    }
}
