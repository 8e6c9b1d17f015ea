/* Stand-in for the IronSource network SDK (not rebuilt): its version only. */
package com.ironsource.sdk;

import com.ironsource.mediationsdk.utils.IronSourceUtils;

public class IronSourceNetwork {
    public static String getVersion() {
        return IronSourceUtils.getSDKVersion();
    }
}
