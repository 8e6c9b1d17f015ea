/* Stand-in for the Fyber Marketplace (Inneractive) SDK (not rebuilt): its version only. */
package com.fyber.inneractive.sdk.external;

public class InneractiveAdManager {
    // names the stand-in in the version logs, in place of a vendor version
    private static final String VERSION = "stand-in";

    public static String getVersion() {
        return VERSION;
    }
}
