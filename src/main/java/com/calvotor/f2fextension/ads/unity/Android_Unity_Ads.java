/*
 * Wires the Unity Ads SDK into the shared Android_Ads manager. INTERNAL_init starts the SDK with
 * the init placement ID. Once the SDK reports success, it creates the interstitial, reward video
 * and banner handlers held in the base class fields. One load listener and one show listener are
 * shared by the interstitial and reward handlers; each callback maps the placement ID back to a
 * type and index through getTypeOfPlacementID and forwards the event. Consent choices reach the
 * SDK as MetaData keys, and banner events go through the banner view's own listener instead.
 */
package com.calvotor.f2fextension.ads.unity;

import android.app.Activity;
import android.util.Log;

import com.calvotor.RESULT;
import com.calvotor.f2fextension.Android_Age;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.f2fextension.ads.Android_Ads;
import com.calvotor.f2fextension.ads.Android_BannerAds;
import com.calvotor.f2fextension.ads.Android_RewardVideo;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

public class Android_Unity_Ads extends Android_Ads {
    private static final String TAG = "Android_Unity_Ads";
    private boolean testMode = false;

    /**
     * Returns a fresh manager; nothing is sent to the SDK until INTERNAL_init runs.
     */
    public static Android_Unity_Ads create() {
        return new Android_Unity_Ads();
    }

    /**
     * Calls the base class first, then writes each key into one MetaData object and commits after
     * every set, so each key is committed on its own. The "privacy.consent" key is written only
     * when F2FAndroidJNI.getCountryType() returns 1. "user.nonbehavioral" is the inverse of the
     * flag, so passing true sends gdpr.consent=true and user.nonbehavioral=false. The age key
     * comes from Android_Age.isEnoughAge() at call time, not from the argument.
     */
    @Override
    public void setConsentTrackBehaviousAds(boolean isTrackBehaviousAds) {
        super.setConsentTrackBehaviousAds(isTrackBehaviousAds);
        int countryType = F2FAndroidJNI.getCountryType();

        MetaData gdprMetaData = new MetaData(Android_Utils.getActivity());
        gdprMetaData.set("privacy.mode", "mixed");
        gdprMetaData.commit();
        gdprMetaData.set("gdpr.consent", isTrackBehaviousAds);
        gdprMetaData.commit();

        if (countryType == 1) {
            gdprMetaData.set("privacy.consent", isTrackBehaviousAds);
            gdprMetaData.commit();
        }

        gdprMetaData.set("user.nonbehavioral", !isTrackBehaviousAds);
        gdprMetaData.commit();

        boolean isEnoughAge = Android_Age.isEnoughAge();

        gdprMetaData.set("privacy.useroveragelimit", isEnoughAge);
        gdprMetaData.commit();

    }


    /**
     * Only defers to the base class; no Unity-specific setting depends on the region.
     */
    @Override
    public void setRegionAdsTrack(int regionID) {
        super.setRegionAdsTrack(regionID);
    }


    /**
     * Returns false without touching the SDK when ads are disabled or the base init fails.
     * Otherwise it starts the SDK and returns true at once, before initialization completes, so
     * true does not mean the handlers exist yet. The handlers are built only in
     * onInitializationComplete, and the null checks there keep a repeated completion from
     * replacing them. On failure only a log line is written, so the handlers stay null and the
     * dispatching listeners fall to their error branch.
     */
    @Override
    protected boolean INTERNAL_init() {
        if (Android_Utils.NO_ADS) {
            return false;
        }
        if (!super.INTERNAL_init()) {
            return false;
        }

        // Created once and given to both the interstitial and reward handlers, so the two ad types
        // share these listener objects and their placement-ID dispatch.
        final UnityAdsLoadListener loadListener = new UnityAdsLoadListener(this);
        final UnityAdsShowListener showListener = new UnityAdsShowListener(this);

        // The test flag sent to the SDK is read from Android_Utils.ADS_TEST() on each init.
        boolean testMode = Android_Utils.ADS_TEST();
        Log.e("SSEGA", "UnityAds " + ADS_ID(2, TYPE_ADS_INIT, 0) + " - testMode:" + testMode);
        UnityAds.initialize(
                Android_Utils.getActivity().getApplicationContext(),
                ADS_ID(2, TYPE_ADS_INIT, 0),
                testMode,
                new IUnityAdsInitializationListener() {
                    @Override
                    public void onInitializationComplete() {
                        Log.v(TAG, "Unity Ads Init Completed");
                        if (mInterAds == null) {
                            mInterAds = new Android_Unity_InterstitialAds(loadListener, showListener);
                            mInterAds.onInit();
                        }
                        if (mRewardVideo == null) {
                            mRewardVideo = new Android_Unity_RewardVideo(loadListener, showListener);
                            // A reward init that does not return RESULT.S_OK is reported to native
                            // code with index -1 and REWARDEDVIDEO_INIT_FAILED, while the handler
                            // stays in mRewardVideo.
                            if (mRewardVideo.onInit(Android_Utils.getActivity()) != RESULT.S_OK) {
                                F2FAndroidJNI.callbackRewardVideo(-1, Android_RewardVideo.REWARDEDVIDEO_INIT_FAILED, 0.0F, "");
                            }
                        }
                        if (mBannerAds == null) {
                            mBannerAds = new Android_Unity_BannerAds();
                            // onCache follows onInit straight away, so banner loading starts as
                            // soon as the SDK is ready.
                            mBannerAds.onInit(mLayout);
                            mBannerAds.onCache();
                        }
                        // Sent after the handler block, so all three handler fields are set by the
                        // time native code hears of it.
                        F2FAndroidJNI.jni_callback_SEGA_State(3);
                    }

                    @Override
                    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                        Log.v(TAG, "Unity Ads Init failed with error : " + error.toString() + " with message : " + message);
                    }
                });

        // Runs right after the initialize call is issued, without waiting for the completion
        // callback.
        Android_Age.checkConsent();

        return true;
    }

    // type 1 = interstitial, 0 = banner, 2 = reward video
    protected UnityTypeAds getTypeOfPlacementID(String placementID) {
        // Rebuilds every known ID with ADS_ID and compares it to the placement ID. Interstitials
        // are checked first for indexes 0 to NUMBER_INTERS-1, then each banner view type, then
        // reward index 0 only. The first match wins: the banner ID for index 1 yields
        // TYPE_ADS_BANNER with Idx 1. An unknown or null ID returns the default holder with Type
        // and Idx -1.
        for (int i = 0; i < NUMBER_INTERS; i++) {
            if (ADS_ID(2, TYPE_ADS_INTERSTITIAL, i).equals(placementID))
                return new UnityTypeAds(TYPE_ADS_INTERSTITIAL, i, Android_Utils.isTablet());
        }

        for (int i = 0; i < Android_BannerAds.BANNER_VIEWTYPE_COUNT; i++) {
            if (ADS_ID(2, TYPE_ADS_BANNER, i).equals(placementID))
                return new UnityTypeAds(TYPE_ADS_BANNER, i, Android_Utils.isTablet());
        }

        for (int i = 0; i < 1; i++) {
            if (ADS_ID(2, TYPE_ADS_REWARD_VIDEO, i).equals(placementID))
                return new UnityTypeAds(TYPE_ADS_REWARD_VIDEO, i, Android_Utils.isTablet());
        }

        return new UnityTypeAds();

    }

    /**
     * These lifecycle overrides only call through to Android_Ads; the Unity SDK gets no pause,
     * resume or stop signal from here.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop(Activity act) {
        super.onStop(act);
    }

    @Override
    public void onStart(Activity act) {
        super.onStart(act);
    }

    /**
     * Result holder for getTypeOfPlacementID; the no-argument form marks an unmatched placement
     * with Type and Idx -1. The listeners read only Type and Idx.
     */
    class UnityTypeAds {
        int Type;
        int Idx;
        boolean Tablet;

        UnityTypeAds(int type, int idx, boolean tablet) {
            Type = type;
            Idx = idx;
            Tablet = tablet;
        }

        UnityTypeAds() {
            Type = -1;
            Idx = -1;
            Tablet = false;
        }
    }

    /**
     * Forwards a successful load to the matching handler's ready method with the placement's
     * index, and ignores banner placements. Load failures are only logged, so the handlers are not
     * told of them.
     */
    public class UnityAdsLoadListener implements IUnityAdsLoadListener {
        private Android_Unity_Ads mAdsMgr;

        protected UnityAdsLoadListener(Android_Unity_Ads mgr) {
            super();
            mAdsMgr = mgr;
        }

        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            Log.v(TAG, "UnityAdsLoadListener : onUnityAdsAdLoaded receive placementId = " + placementId);
            if (mAdsMgr != null) {
                UnityTypeAds typeAds = mAdsMgr.getTypeOfPlacementID(placementId);
                int type = typeAds.Type;
                int typeIndex = typeAds.Idx;
                // The casts rely on the handlers having been built as the Unity subclasses in this
                // class's init callback.
                if (type == TYPE_ADS_INTERSTITIAL && mAdsMgr.mInterAds != null) {
                    ((Android_Unity_InterstitialAds) mAdsMgr.mInterAds).onUnityAdsInterstitalReady(placementId, typeIndex);
                } else if (type == TYPE_ADS_BANNER && mAdsMgr.mBannerAds != null) {
                    // banner events are handled by the banner view's own listener
                } else if (type == TYPE_ADS_REWARD_VIDEO && mAdsMgr.mRewardVideo != null) {
                    ((Android_Unity_RewardVideo) mAdsMgr.mRewardVideo).onUnityAdsRewardReady(placementId, typeIndex);
                } else {
                    Log.e(TAG, "ERROR UnityAdsLoadListener : onUnityAdsAdLoaded have issue with ID: " + placementId);
                }
            } else {
                Log.e(TAG, "ERROR UnityAdsLoadListener : onUnityAdsAdLoaded mAdsMgr = null");
            }
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
            Log.e(TAG, "UnityAdsLoadListener : Unity Ads failed to load ad for "
                    + placementId + " with error: [" + error + "] " + message);
        }
    }

    /**
     * Forwards show failure, start and completion to the interstitial or reward handler chosen by
     * placement ID; clicks are only logged.
     */
    public class UnityAdsShowListener implements IUnityAdsShowListener {
        private Android_Unity_Ads mAdsMgr;

        protected UnityAdsShowListener(Android_Unity_Ads mgr) {
            super();
            mAdsMgr = mgr;
        }

        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
            Log.e(TAG, "UnityAdsListener : Unity Ads failed to show ad for "
                    + placementId + " with error: [" + error + "] " + message);

            Log.v(TAG, "UnityAdsListener : onUnityAdsShowComplete: " + placementId);
            // Both handlers receive the SDK error value; an unmapped ID or a missing handler only
            // logs.
            if (mAdsMgr != null) {
                UnityTypeAds typeAds = mAdsMgr.getTypeOfPlacementID(placementId);
                int type = typeAds.Type;
                int typeIndex = typeAds.Idx;
                if (type == TYPE_ADS_INTERSTITIAL && mAdsMgr.mInterAds != null) {
                    ((Android_Unity_InterstitialAds) mAdsMgr.mInterAds).onUnityAdsInterstitalShowError(placementId, typeIndex, error);
                } else if (type == TYPE_ADS_BANNER && mAdsMgr.mBannerAds != null) {
                    // banner events are handled by the banner view's own listener
                } else if (type == TYPE_ADS_REWARD_VIDEO && mAdsMgr.mRewardVideo != null) {
                    ((Android_Unity_RewardVideo) mAdsMgr.mRewardVideo).onUnityAdsRewardShowError(placementId, typeIndex, error);
                } else {
                    Log.v(TAG, "ERROR UnityAdsListener : onUnityAdsFinish have issue with ID: " + placementId);
                }
            } else {
                Log.v(TAG, "ERROR UnityAdsListener : onUnityAdsFinish mAdsMgr = null");
            }
        }

        @Override
        public void onUnityAdsShowStart(String placementId) {
            Log.v(TAG, "UnityAdsListener : onUnityAdsStart  placementId = " + placementId);
            if (mAdsMgr != null) {
                UnityTypeAds typeAds = mAdsMgr.getTypeOfPlacementID(placementId);
                int type = typeAds.Type;
                int typeIndex = typeAds.Idx;
                if (type == TYPE_ADS_INTERSTITIAL && mAdsMgr.mInterAds != null) {
                    ((Android_Unity_InterstitialAds) mAdsMgr.mInterAds).onUnityAdsInterstitalStart(placementId, typeIndex);
                } else if (type == TYPE_ADS_BANNER && mAdsMgr.mBannerAds != null) {
                    // banner events are handled by the banner view's own listener
                } else if (type == TYPE_ADS_REWARD_VIDEO && mAdsMgr.mRewardVideo != null) {
                    ((Android_Unity_RewardVideo) mAdsMgr.mRewardVideo).onUnityAdsRewardStart(placementId, typeIndex);
                } else {
                    Log.v(TAG, "ERROR UnityAdsListener : onUnityAdsStart have issue with ID: " + placementId);
                }
            } else {
                Log.v(TAG, "ERROR UnityAdsListener : onUnityAdsStart mAdsMgr = null");
            }
        }

        @Override
        public void onUnityAdsShowClick(String placementId) {
            Log.v("UnityAdsExample", "onUnityAdsShowClick: " + placementId);
        }

        /**
         * The completion state is passed through unchanged, so the handler can tell a skipped show
         * from a completed one.
         */
        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
            Log.v(TAG, "UnityAdsListener : onUnityAdsShowComplete: " + placementId);
            if (mAdsMgr != null) {
                UnityTypeAds typeAds = mAdsMgr.getTypeOfPlacementID(placementId);
                int type = typeAds.Type;
                int typeIndex = typeAds.Idx;
                if (type == TYPE_ADS_INTERSTITIAL && mAdsMgr.mInterAds != null) {
                    ((Android_Unity_InterstitialAds) mAdsMgr.mInterAds).onUnityAdsInterstitalFinish(placementId, typeIndex, state);
                } else if (type == TYPE_ADS_BANNER && mAdsMgr.mBannerAds != null) {
                    // banner events are handled by the banner view's own listener
                } else if (type == TYPE_ADS_REWARD_VIDEO && mAdsMgr.mRewardVideo != null) {
                    ((Android_Unity_RewardVideo) mAdsMgr.mRewardVideo).onUnityAdsRewardFinish(placementId, typeIndex, state);
                } else {
                    Log.v(TAG, "ERROR UnityAdsListener : onUnityAdsFinish have issue with ID: " + placementId);
                }
            } else {
                Log.v(TAG, "ERROR UnityAdsListener : onUnityAdsFinish mAdsMgr = null");
            }
        }
    }


    /**
     * Prints nothing when ads are disabled; otherwise logs the base SDK info, then the Unity Ads
     * SDK version.
     */
    @Override
    public void printfSDK() {
        if (Android_Utils.NO_ADS) {
            return;
        }
        super.printfSDK();

        Log.v("F2F_SDK_VERSION", "[Unity Ads] Unity sdk version :" + UnityAds.getVersion());
    }
}
