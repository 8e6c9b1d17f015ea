/* Stand-in for the Google Play Billing Library (not rebuilt): only the members the project calls. */
package com.android.billingclient.api;

import java.util.ArrayList;

/** A purchase the store holds for the user. Only BillingTestHooks makes one. */
public final class Purchase {

    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String mSku;
    private final String mSkuType;
    private final int mPurchaseState;
    private final boolean mAutoRenewing;
    private final String mPurchaseToken;
    private boolean mAcknowledged;

    Purchase(String sku, String skuType, int purchaseState, boolean acknowledged, boolean autoRenewing, String purchaseToken) {
        mSku = sku;
        mSkuType = skuType;
        mPurchaseState = purchaseState;
        mAcknowledged = acknowledged;
        mAutoRenewing = autoRenewing;
        mPurchaseToken = purchaseToken;
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        skus.add(mSku);
        return skus;
    }

    String getSkuType() {
        return mSkuType;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public boolean isAcknowledged() {
        return mAcknowledged;
    }

    void setAcknowledged() {
        mAcknowledged = true;
    }

    public boolean isAutoRenewing() {
        return mAutoRenewing;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public String getOriginalJson() {
        // Holds only productId, purchaseToken, acknowledged and autoRenewing; the real
        // getOriginalJson returns the store's own JSON, with more fields such as purchaseTime and
        // orderId.
        return "{\"productId\":\"" + mSku + "\",\"purchaseToken\":\"" + mPurchaseToken
                + "\",\"acknowledged\":" + mAcknowledged + ",\"autoRenewing\":" + mAutoRenewing + "}";
    }

    /** The stand-in store signs nothing. */
    public String getSignature() {
        return "";
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + getOriginalJson();
    }
}
