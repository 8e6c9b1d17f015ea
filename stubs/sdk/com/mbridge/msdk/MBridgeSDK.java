/* Stand-in for the Mintegral (MBridge) SDK (not rebuilt): keeps the device-id settings it is given.
 * Test hooks: isAllowAcquireIds, getDeveloperIds. */
package com.mbridge.msdk;

import android.util.Log;

import com.mbridge.msdk.out.DeveloperTransferIdInfo;

public class MBridgeSDK {
    private static final String TAG = "MBridgeSDK";

    private volatile Boolean mAllowAcquireIds;
    private volatile DeveloperTransferIdInfo mDeveloperIds;

    public void setAllowAcquireIds(boolean allow) {
        Log.d(TAG, "setAllowAcquireIds " + allow);
        mAllowAcquireIds = allow;
    }

    public void setDeveloperIds(DeveloperTransferIdInfo info) {
        Log.d(TAG, "setDeveloperIds gaid='" + (info != null ? info.getGaid() : null) + "'");
        mDeveloperIds = info;
    }

    /** Test hook: the value given to setAllowAcquireIds, or null. */
    public Boolean isAllowAcquireIds() {
        return mAllowAcquireIds;
    }

    /** Test hook: the ids given to setDeveloperIds, or null. */
    public DeveloperTransferIdInfo getDeveloperIds() {
        return mDeveloperIds;
    }
}
