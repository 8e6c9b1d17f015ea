/* Stand-in for the Meta Audience Network SDK (not rebuilt): keeps the data-processing options and the
 * mixed-audience flag it is given. Test hooks: getDataProcessingOptions, getDataProcessingCountry,
 * getDataProcessingState, isMixedAudience. */
package com.facebook.ads;

import android.util.Log;

import java.util.Arrays;

public class AdSettings {
    private static final String TAG = "AdSettings";

    private static volatile String[] sDataProcessingOptions;
    private static volatile int sDataProcessingCountry;
    private static volatile int sDataProcessingState;
    private static volatile Boolean sMixedAudience;

    public static void setDataProcessingOptions(String[] options) {
        setDataProcessingOptions(options, 0, 0);
    }

    public static void setDataProcessingOptions(String[] options, int country, int state) {
        Log.d(TAG, "setDataProcessingOptions " + Arrays.toString(options) + " country=" + country + " state=" + state);
        sDataProcessingOptions = options != null ? options.clone() : null;
        sDataProcessingCountry = country;
        sDataProcessingState = state;
    }

    public static void setMixedAudience(boolean mixedAudience) {
        Log.d(TAG, "setMixedAudience " + mixedAudience);
        sMixedAudience = mixedAudience;
    }

    /** Test hook: the options last given, or null. */
    public static String[] getDataProcessingOptions() {
        String[] options = sDataProcessingOptions;
        return options != null ? options.clone() : null;
    }

    /** Test hook: the country last given (0 when none). */
    public static int getDataProcessingCountry() {
        return sDataProcessingCountry;
    }

    /** Test hook: the state last given (0 when none). */
    public static int getDataProcessingState() {
        return sDataProcessingState;
    }

    /** Test hook: the flag given to setMixedAudience, or null. */
    public static Boolean isMixedAudience() {
        return sMixedAudience;
    }
}
