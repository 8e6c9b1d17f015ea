/* Stand-in for the IronSource mediation SDK (not rebuilt): SDK information. */
package com.ironsource.mediationsdk.utils;

public class IronSourceUtils {
    // names the stand-in in the version logs, in place of a vendor version
    private static final String SDK_VERSION = "stand-in";

    public static String getSDKVersion() {
        return SDK_VERSION;
    }
}
