/* Stand-in for the Google Play Billing Library (not rebuilt): only the members the project calls. */
package com.android.billingclient.api;

public final class BillingResult {
    private final int mResponseCode;
    private final String mDebugMessage;

    BillingResult(int responseCode, String debugMessage) {
        mResponseCode = responseCode;
        mDebugMessage = debugMessage;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getDebugMessage() {
        return mDebugMessage;
    }
}
