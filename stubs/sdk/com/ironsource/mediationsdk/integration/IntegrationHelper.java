/* Stand-in for the IronSource mediation SDK (not rebuilt): the integration check only logs that no mediated
 * network is checked by the stand-in. */
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.utils.IronSourceUtils;

public class IntegrationHelper {
    private static final String TAG = "IntegrationHelper";

    public static void validateIntegration(Activity activity) {
        Log.i(TAG, "IronSource SDK " + IronSourceUtils.getSDKVersion() + ": no network adapters to verify");
    }
}
