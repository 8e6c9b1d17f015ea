/* Stand-in for the Mintegral (MBridge) SDK (not rebuilt): the device ids the app passes in place of the SDK's own. */
package com.mbridge.msdk.out;

public class DeveloperTransferIdInfo {
    private String mGaid;

    public DeveloperTransferIdInfo() {
    }

    public void setGaid(String gaid) {
        mGaid = gaid;
    }

    public String getGaid() {
        return mGaid;
    }
}
