/* Stand-in for the Google Play Billing Library (not rebuilt): only the members the project calls. */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
