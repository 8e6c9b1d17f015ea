/* Stand-in for the Unity Ads SDK (not rebuilt): its version only (the in-build code logs it). */
package com.unity3d.ads;

public class UnityAds {
    // names the stand-in in the version logs, in place of a vendor version
    private static final String VERSION = "stand-in";

    public static String getVersion() {
        return VERSION;
    }
}
