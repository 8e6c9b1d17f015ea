/* Stand-in for the BidMachine SDK (not rebuilt): initialisation (reported on the main looper), the privacy
 * settings and the test mode, which it keeps. Test hooks: getTestMode, getConsent, getCoppa, getUSPrivacyString
 * (the ads' fail-next setters are InterstitialAd.setFailNextLoad and RewardedAd.setFailNextLoad). */
package io.bidmachine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class BidMachine {
    private static final String TAG = "BidMachine";

    private static volatile boolean sInitialized;
    private static volatile boolean sTestMode;
    private static volatile Boolean sConsent;
    private static volatile Boolean sCoppa;
    private static volatile String sUSPrivacyString;

    public static void setLoggingEnabled(boolean enabled) {
        Log.d(TAG, "setLoggingEnabled " + enabled);
    }

    public static void setTestMode(boolean testMode) {
        Log.d(TAG, "setTestMode " + testMode);
        sTestMode = testMode;
    }

    /**
     * Nothing is fetched here, unlike the real SDK: any source id initialises on the next
     * main-looper turn.
     */
    public static void initialize(Context context, String sourceId, final InitializationCallback callback) {
        Log.i(TAG, "initialize sourceId=" + sourceId);
        new Handler(Looper.getMainLooper()).post(() -> {
            sInitialized = true;
            if (callback != null) callback.onInitialized();
        });
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    /**
     * The consent string is only logged; only the flag is kept.
     */
    public static void setConsentConfig(boolean hasConsent, String consentString) {
        Log.d(TAG, "setConsentConfig " + hasConsent + " '" + consentString + "'");
        sConsent = hasConsent;
    }

    public static void setCoppa(boolean coppa) {
        Log.d(TAG, "setCoppa " + coppa);
        sCoppa = coppa;
    }

    public static void setUSPrivacyString(String usPrivacyString) {
        Log.d(TAG, "setUSPrivacyString " + usPrivacyString);
        sUSPrivacyString = usPrivacyString;
    }

    /** Test hook: the flag given to setTestMode (test ads only). */
    public static boolean getTestMode() {
        return sTestMode;
    }

    /** Test hook: the consent given to setConsentConfig, or null. */
    public static Boolean getConsent() {
        return sConsent;
    }

    /** Test hook: the flag given to setCoppa, or null. */
    public static Boolean getCoppa() {
        return sCoppa;
    }

    /** Test hook: the string given to setUSPrivacyString, or null. */
    public static String getUSPrivacyString() {
        return sUSPrivacyString;
    }
}
