/*
 * Stand-in for the native side of com.calvotor.f2fextension.F2FAndroidJNI (libfox, the game engine):
 * a Robolectric shadow of its native methods. Calls are kept by FoxEngine; see there.
 */
package com.fenrovio.fox.standin;

import com.calvotor.f2fextension.F2FAndroidJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

@Implements(F2FAndroidJNI.class)
public class ShadowF2FAndroidJNI {
    /** Tag of each dialog the Java side reported as shown, by its hash. */
    private static final Map<Integer, Integer> dialogTags = new HashMap<>();

    /** The engine's text number id. */
    @Implementation
    protected static String GETSTR(int id) {
        FoxEngine.call("GETSTR", id);
        return FoxEngine.answer("GETSTR", "text " + id);
    }

    @Implementation protected static int getCountryType() { FoxEngine.call("getCountryType"); return FoxEngine.answer("getCountryType", 0); }
    @Implementation protected static int legalGetCurrentTypeRegion() { FoxEngine.call("legalGetCurrentTypeRegion"); return FoxEngine.answer("legalGetCurrentTypeRegion", 0); }
    @Implementation protected static boolean legalCanChangeAdsBehavious() { FoxEngine.call("legalCanChangeAdsBehavious"); return FoxEngine.answer("legalCanChangeAdsBehavious", false); }
    @Implementation protected static boolean isUserWithdrawConsent() { FoxEngine.call("isUserWithdrawConsent"); return FoxEngine.answer("isUserWithdrawConsent", false); }
    @Implementation protected static void verifyConsentAds() { FoxEngine.call("verifyConsentAds"); }
    /** The age under which the engine's COPPA rules apply: 13, as COPPA sets it. */
    @Implementation protected static int getF2FCoppaAge() { FoxEngine.call("getF2FCoppaAge"); return FoxEngine.answer("getF2FCoppaAge", 13); }
    @Implementation protected static void setScreenSize(int width, int height) { FoxEngine.call("setScreenSize", width, height); }
    @Implementation protected static void setScreenScaleDesity(float density, int densityDpi) { FoxEngine.call("setScreenScaleDesity", density, densityDpi); }
    @Implementation protected static void setGLScreenSize(int width, int height) { FoxEngine.call("setGLScreenSize", width, height); }

    @Implementation
    protected static int dialogGetTag(int dialogHash) {
        FoxEngine.call("dialogGetTag", dialogHash);
        synchronized (dialogTags) {
            Integer tag = dialogTags.get(dialogHash);
            return tag == null ? -1 : tag;
        }
    }

    @Implementation protected static void dialogCallFuncBtn(int dialogHash, int button) { FoxEngine.call("dialogCallFuncBtn", dialogHash, button); }

    @Implementation
    protected static void dialogCallbackVisible(int dialogHash, int tag, boolean visible) {
        FoxEngine.call("dialogCallbackVisible", dialogHash, tag, visible);
        synchronized (dialogTags) {
            if (visible)
                dialogTags.put(dialogHash, tag);
            else
                dialogTags.remove(dialogHash);
        }
    }

    @Implementation protected static void jni_callback_SEGA_State(int state) { FoxEngine.call("jni_callback_SEGA_State", state); }

    /** Banner layout: number, size, scale %, x, y, width, height, gravity. */
    @Implementation
    protected static int[] getBannerInfo(int type) {
        FoxEngine.call("getBannerInfo", type);
        return FoxEngine.answer("getBannerInfo", new int[] {type, 0, 100, 0, 0, 0, 0, 0});
    }

    @Implementation protected static void callbackBannerState(int type, int sizeType, int state) { FoxEngine.call("callbackBannerState", type, sizeType, state); }
    @Implementation protected static void showBanner(int type) { FoxEngine.call("showBanner", type); }
    @Implementation protected static void hideBanner(int type) { FoxEngine.call("hideBanner", type); }
    @Implementation protected static void jni_callbackInterstitialAds(int type, int state) { FoxEngine.call("jni_callbackInterstitialAds", type, state); }
    @Implementation protected static void callbackRewardVideo(int type, int state, float amount, String name) { FoxEngine.call("callbackRewardVideo", type, state, amount, name); }
    @Implementation protected static boolean isRVForPaidUser() { FoxEngine.call("isRVForPaidUser"); return FoxEngine.answer("isRVForPaidUser", false); }
    @Implementation protected static void callbackGridAds(int state) { FoxEngine.call("callbackGridAds", state); }
    @Implementation protected static void callbackPopJam(int state) { FoxEngine.call("callbackPopJam", state); }
    @Implementation protected static String getPopJamVideoFeedUrl() { FoxEngine.call("getPopJamVideoFeedUrl"); return FoxEngine.answer("getPopJamVideoFeedUrl", ""); }
    @Implementation protected static void jni_callbackIAP(String sku, int state, boolean silent) { FoxEngine.call("jni_callbackIAP", sku, state, silent); }
    @Implementation protected static void setPremiumUserInfo(String sku, int state) { FoxEngine.call("setPremiumUserInfo", sku, state); }
    @Implementation protected static void addItemIAP(String sku, String price, int type, boolean valid) { FoxEngine.call("addItemIAP", sku, price, type, valid); }
    @Implementation protected static void infoPlayPassChangeHandler(int prevState, int newState) { FoxEngine.call("infoPlayPassChangeHandler", prevState, newState); }
    @Implementation protected static void setSupportPlayPass() { FoxEngine.call("setSupportPlayPass"); }
    @Implementation protected static void setSupportNewGGPlayAPI(boolean support) { FoxEngine.call("setSupportNewGGPlayAPI", support); }

    /** The engine has notification texts once a run gave them (answer "GetNotifyParam"). */
    @Implementation
    protected static boolean isInitParam() {
        FoxEngine.call("isInitParam");
        return FoxEngine.answer("isInitParam", false);
    }

    @Implementation
    protected static String GetNotifyParam(int index, int type) {
        FoxEngine.call("GetNotifyParam", index, type);
        return FoxEngine.answer("GetNotifyParam", "");
    }

    /** Now, as year, month (1..12), day, hour, minute, second. */
    @Implementation
    protected static int[] GetArrayDate() {
        FoxEngine.call("GetArrayDate");
        Calendar c = Calendar.getInstance();
        return FoxEngine.answer("GetArrayDate", new int[] {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)});
    }

    public static void reset() {
        synchronized (dialogTags) {
            dialogTags.clear();
        }
    }
}
