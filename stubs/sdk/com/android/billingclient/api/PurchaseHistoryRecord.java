/* Stand-in for the Google Play Billing Library (not rebuilt): only the members the project calls. */
package com.android.billingclient.api;

import java.util.ArrayList;

/** The latest purchase of a product, as the purchase history lists it. */
public final class PurchaseHistoryRecord {
    private final String mSku;
    private final String mPurchaseToken;

    PurchaseHistoryRecord(String sku, String purchaseToken) {
        mSku = sku;
        mPurchaseToken = purchaseToken;
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        skus.add(mSku);
        return skus;
    }

    public String getOriginalJson() {
        return "{\"productId\":\"" + mSku + "\",\"purchaseToken\":\"" + mPurchaseToken + "\"}";
    }

    public String getSignature() {
        // Always empty here; the library returns the store's signature.
        return "";
    }

    @Override
    public String toString() {
        return "PurchaseHistoryRecord. Json: " + getOriginalJson();
    }
}
