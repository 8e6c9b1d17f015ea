/* Stand-in for the IronSource mediation SDK (not rebuilt): the SDK's log channels, written to android.util.Log
 * with the calling method's name. */
package com.ironsource.mediationsdk.logger;

import android.util.Log;

public enum IronLog {
    INTERNAL,
    ADAPTER_API,
    ADAPTER_CALLBACK;

    private static final String TAG = "IronLog";

    public void verbose(String message) {
        Log.v(TAG, name() + " " + caller() + " " + message);
    }

    public void error(String message) {
        Log.e(TAG, name() + " " + caller() + " " + message);
    }

    // [0] getStackTrace, [1] caller(), [2] verbose/error, [3] the method that logs
    private static String caller() {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        if (trace.length < 4) return "";
        String className = trace[3].getClassName();
        return className.substring(className.lastIndexOf('.') + 1) + "." + trace[3].getMethodName() + ":";
    }
}
