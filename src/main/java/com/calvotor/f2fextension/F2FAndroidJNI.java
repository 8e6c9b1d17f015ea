package com.calvotor.f2fextension;

/**
 * Bridge between the f2f extension and the native engine (libfox). The natives are answered by
 * the engine; the members with a body keep state that lives on the Java side.
 */
public class F2FAndroidJNI {

    /** Preferences key of the remove-ads purchase state. */
    public static final String NO_AD_SAVE = "F2F_NO_AD_SAVE";
    /** Preferences key of the subscription state before the last check. */
    public static final String PREVIOUS_SUBCRIBLE_STATE = "F2F_PREVIOUS_SUBCRIBLE_STATE";

    static {
        // Runs once, when the class is first used. If the library cannot load, the class
        // initializer throws and no member of this class can be used.
        System.loadLibrary("fox");
    }

    // ---------- strings and legal state ----------
    public static native String GETSTR(int id);
    public static native int getCountryType();
    public static native int legalGetCurrentTypeRegion();
    public static native boolean legalCanChangeAdsBehavious();
    public static native boolean isUserWithdrawConsent();
    public static native void verifyConsentAds();
    public static native int getF2FCoppaAge();

    // ---------- screen ----------
    public static native void setScreenSize(int width, int height);
    public static native void setScreenScaleDesity(float density, int densityDpi);
    public static native void setGLScreenSize(int width, int height);

    // ---------- dialogs ----------
    public static native int dialogGetTag(int dialogHash);
    public static native void dialogCallFuncBtn(int dialogHash, int button);
    public static native void dialogCallbackVisible(int dialogHash, int tag, boolean visible);

    // ---------- ads ----------
    public static native void jni_callback_SEGA_State(int state);
    public static native int[] getBannerInfo(int type);
    public static native void callbackBannerState(int type, int sizeType, int state);
    public static native void showBanner(int type);
    public static native void hideBanner(int type);
    public static native void jni_callbackInterstitialAds(int type, int state);
    /**
     * state is one of the REWARDEDVIDEO_* values of Android_RewardVideo.
     */
    public static native void callbackRewardVideo(int type, int state, float amount, String name);
    public static native boolean isRVForPaidUser();
    public static native void callbackGridAds(int state);
    /**
     * state is one of the POPJAM_* values of Android_PopJam.
     */
    public static native void callbackPopJam(int state);
    /**
     * Android_PopJam caches this result and asks again only while the cached value is empty.
     */
    public static native String getPopJamVideoFeedUrl();

    /** The interstitial is shown by the Java ads manager, so its state is read there. */
    public static boolean isInterstitialDisplay() {
        Android_F2F activity = Android_Utils.getActivity();
        // The checks run in order, so getAdsMgr is only reached with a non-null activity whose ads
        // are valid.
        return activity != null && activity.isAdsValid() && activity.getAdsMgr().isInterstitialDisplay();
    }

    // ---------- in-app purchase ----------
    public static native void jni_callbackIAP(String sku, int state, boolean silent);
    public static native void setPremiumUserInfo(String sku, int state);
    public static native void addItemIAP(String sku, String price, int type, boolean valid);
    public static native void infoPlayPassChangeHandler(int prevState, int newState);
    public static native void setSupportPlayPass();

    // ---------- google play games ----------
    public static native void setSupportNewGGPlayAPI(boolean support);

    // ---------- local notifications ----------
    public static native boolean isInitParam();
    public static native String GetNotifyParam(int index, int type);
    public static native int[] GetArrayDate();
}
