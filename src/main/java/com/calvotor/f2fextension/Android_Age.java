/*
 * Stores and answers age, ads-consent and legal-region state for the app. The static methods are a
 * facade: each fetches the activity's age manager via getAgeMgr() and calls the matching protected
 * INTERNAL_ hook on it. In this base class those hooks return fixed defaults (age -1, not enough
 * age, no region, no ads choice), and the UI hooks do nothing. DEVICE_isEnoughAge is the
 * exception: it works from a Context alone, reading two saved ints through UserValue. Consent and
 * region changes reach the activity's ads manager only while that manager reports itself valid.
 */
package com.calvotor.f2fextension;

import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;

public class Android_Age {
    /**
     * Keys for the two ints that DEVICE_isEnoughAge reads through UserValue; -1 is read back when
     * a key was never saved.
     */
    static final String NAME_SAVE_COPPA_AGE = "F2F_SAVE_COPPA_AGE";
    static final String NAME_SAVE_USER_AGE = "F2F_SAVE_USER_AGE";

    /**
     * Ads-selection codes: -1 means no choice yet, and COUNT is the number of real choices (0 and
     * 1), so valid values run from 0 to COUNT - 1.
     */
    public static final int ADS_SELECTION_NOT_SET = -1;
    public static final int ADS_SELECTION_NON_BEHAVIRAL = 0;
    public static final int ADS_SELECTION_BEHAVIRAL = 1;
    public static final int ADS_SELECTION_COUNT = 2;

    /**
     * The tracking-type, region and rule groups below follow the same scheme: -1 for unset, then
     * codes from 0, with COUNT one past the last real code.
     */
    public static final int TYPE_ADS_TRACKING_NOT_SET = -1;
    public static final int TYPE_ADS_TRACKING_PERSONAL_ADS = 0;
    public static final int TYPE_ADS_TRACKING_ANALYTICS = 1;
    public static final int TYPE_ADS_TRACKING_ATTRIBUTION = 2;
    public static final int TYPE_ADS_TRACKING_COUNT =3;

    public static final int REGION_GDPR_NOT_SET = -1;
    public static final int REGION_GDPR_CONSENT = 0;
    public static final int REGION_GDPR_CCPA = 1;
    public static final int REGION_GDPR_COPPA = 2;
    public static final int REGION_GDPR_COUNT = 3;

    public static final int VALUE_RULE_NOT_SET = -1;
    public static final int VALUE_RULE_GDPR = 0;
    public static final int VALUE_RULE_CCPA = 1;
    public static final int VALUE_RULE_COPPA = 2;

    public final static int TYPE_OLD_FLOW = 0;
    public final static int TYPE_NEW_FLOW = 1;
    public final static int TYPE_NEW_FLOW_1 = 2;
    /**
     * Default UI hooks: no layout work, the back key and focus are reported as not handled, and no
     * legal dialog or callback is acted on.
     */
    protected void setLayout(RelativeLayout layout) {}
    protected boolean onBackKey() {
        return false;
    }
    protected boolean isFocus() {
        return false;
    }
    public boolean isCompleteALlState(int message, int state) {
        return false;
    }
    protected void onShowLegalDialog(int type, int region) {}
    protected void legalCallBackState(int message, int state) {}
    /**
     * Returns Android_Utils.USE_TEST_URL as the default test-URL setting.
     */
    protected int getTestURL() {
        return Android_Utils.USE_TEST_URL;
    }

    /**
     * Base INTERNAL_ hooks behind the static facade below: age -1, setAge ignored, never enough
     * age, no region matched, state never complete.
     */
    protected int INTERNAL_getAge() {
        return -1;
    }
    protected void INTERNAL_setAge(int age) {};

    protected boolean INTERNAL_isEnoughAge() {
        return false;
    }

    protected boolean INTERNAL_isRegionType(int regionType) {
        return false;
    }
    protected boolean INTERNAL_completeAllState() {
        return false;
    }
    /**
     * Unlike the other hooks, the default consent check does real work by handing off to
     * F2FAndroidJNI.verifyConsentAds().
     */
    protected void INTERNAL_checkConsent() {
        F2FAndroidJNI.verifyConsentAds();
    }
    protected int INTERNAL_getAdsChoose() {return -1;}
    /**
     * The consent flag is dropped silently when the activity's ads are not valid; nothing queues
     * it for later.
     */
    protected void consentAdsTrack(boolean allowAds) {
        Android_F2F f2fAct = Android_Utils.getActivity();
        if(f2fAct.isAdsValid()) {
            f2fAct.getAdsMgr().setConsentTrackBehaviousAds(allowAds);
        }
    }
    protected void setRegionAds(int region) {
        Android_F2F f2fAct = Android_Utils.getActivity();
        if(f2fAct.isAdsValid()) {
            f2fAct.getAdsMgr().setRegionAdsTrack(region);
        }
    }

    public static final String TAG = "Android_Age";
    private static Context mContext = null;

    /**
     * Uses the context given to setContext if there is one, and otherwise falls back to the
     * current activity's application context.
     */
    protected static Context getContext() {
        if(mContext == null) {
            return Android_Utils.getActivity().getApplicationContext();
        }
        return mContext;
    }

    protected static void setContext(Context context) {
        mContext = context;
    }

    /**
     * Delegates to the activity's age manager, so the result depends on that instance's
     * INTERNAL_getAge.
     */
    public static int getAge() {
        return Android_Utils.getActivity().getAgeMgr().INTERNAL_getAge();
    }

    public static void setAge(int age) {
        Android_Utils.getActivity().getAgeMgr().INTERNAL_setAge(age);
    }
    public static boolean isEnoughAge() {
        return Android_Utils.getActivity().getAgeMgr().INTERNAL_isEnoughAge();
    }

    /**
     * Works without the activity. Example: saved COPPA age 13 and user age 12 gives false, while
     * user age 13 gives true. If either value is still -1 (never saved), an error is logged and
     * the result is false.
     */
    public static boolean DEVICE_isEnoughAge(Context context) {
        if(context == null) {
            return false;
        }
        // UserValue.context is static, so this call also changes the context used by every later
        // UserValue read.
        UserValue.context = context;
        int coppaAge = UserValue.getValueDataInt(NAME_SAVE_COPPA_AGE,-1);
        if(coppaAge == -1){
            Log.e(TAG, "have error get age coppa");
            return false;
        }
        int userAge = UserValue.getValueDataInt(NAME_SAVE_USER_AGE,-1);
        if(userAge == -1){
            Log.e(TAG, "have error get age user");
            return false;
        }
        return userAge >= coppaAge;
    }

    public static boolean isRegionType(int regionType) {
        return Android_Utils.getActivity().getAgeMgr().INTERNAL_isRegionType(regionType);
    }

    public static boolean haveCompleteAllState() {
        return Android_Utils.getActivity().getAgeMgr().INTERNAL_completeAllState();
    }

    public static void checkConsent() {
        Android_Utils.getActivity().getAgeMgr().INTERNAL_checkConsent();
    }

    public static int getAdsChoose() {
        return Android_Utils.getActivity().getAgeMgr().INTERNAL_getAdsChoose();
    }
}
