/*
 * Declares the contract for an Android rewarded-video provider: integer status codes, a consent
 * key name, load, show and availability calls that each return a RESULT, an init call taking the
 * host Activity, and hooks named after the Activity lifecycle callbacks.
 */
package com.calvotor.f2fextension;

import android.app.Activity;

import com.calvotor.RESULT;

public interface Android_RewardVideo {
    /**
     * Each code whose name contains FAILED is negative; every other status is zero or positive.
     */
    public static final int REWARDEDVIDEO_LOADED = 0;
    public static final int REWARDEDVIDEO_FAILED = -1;
    public static final int REWARDEDVIDEO_STARTED = 1;
    public static final int REWARDEDVIDEO_END = 2;
    public static final int REWARDEDVIDEO_FAILED_TO_START = -2;
    public static final int REWARDEDVIDEO_SHOWING_INTERRUPTED = 3;
    public static final int REWARDEDVIDEO_COMPLETED = 4;
    public static final int REWARDEDVIDEO_INIT_FAILED = -3;
    public static final int REWARDEDVIDEO_WAITING = 5;
    public static final int REWARDEDVIDEO_LOADING = 6;

    public static final String REWARD_VIDEO_CONSENT_STATUS = "REWARD_VIDEO_CONSENT_STATUS";

    public RESULT loadRewardedVideo();
    public RESULT showRewardedVideo();
    public RESULT haveRewardedVideo();

    public void onDestroy();
    public void onResume();
    public void onPause();
    public void onStop();
    public void setConsent(boolean status);

    public RESULT initRewardVideo(Activity activity);
}
