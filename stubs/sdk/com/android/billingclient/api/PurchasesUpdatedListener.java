/* Stand-in for the Google Play Billing Library (not rebuilt): only the members the project calls. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    /** purchases is null when the flow ended without a purchase. */
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
