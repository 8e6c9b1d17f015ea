/* Stand-in for the Google Play Billing Library (not rebuilt): the store's side, set only by a test.
 * Not part of the real library. Nothing is owned until a test adds it, so the app stays unpaid. */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class BillingTestHooks {

    static boolean sBillingUnavailable = false;
    static Integer sNextFlowResponse = null;
    /** Owned purchases (not consumed), oldest first. */
    static final List<Purchase> sOwned = new ArrayList<>();
    /** Every purchase a test made, consumed ones too, oldest first. */
    static final List<Purchase> sHistory = new ArrayList<>();
    /** Purchases not yet handed out by a purchase flow. */
    static final List<Purchase> sUndelivered = new ArrayList<>();
    private static int sTokenCount = 0;

    private BillingTestHooks() {
    }

    /**
     * The user owns a one-time product (BillingClient.SkuType.INAPP): purchase queries list it,
     * and the next purchase flow for this sku ends with it (OK + the purchase).
     * purchaseState is Purchase.PurchaseState.PURCHASED or PENDING.
     */
    public static synchronized Purchase addPurchase(String sku, int purchaseState, boolean acknowledged) {
        return add(sku, BillingClient.SkuType.INAPP, purchaseState, acknowledged, false);
    }

    private static Purchase add(String sku, String skuType, int purchaseState, boolean acknowledged, boolean autoRenewing) {
        sTokenCount++;
        Purchase purchase = new Purchase(sku, skuType, purchaseState, acknowledged, autoRenewing,
                "token." + sku + "." + sTokenCount);
        sOwned.add(purchase);
        sHistory.add(purchase);
        sUndelivered.add(purchase);
        return purchase;
    }

    /** startConnection answers BILLING_UNAVAILABLE while this is set. */
    public static synchronized void setBillingUnavailable(boolean unavailable) {
        sBillingUnavailable = unavailable;
    }

    /**
     * The next purchase flow ends with this response code (e.g. BillingResponseCode.USER_CANCELED,
     * ITEM_ALREADY_OWNED, ERROR); its purchase list holds the owned purchases of that sku, or is null.
     */
    public static synchronized void setNextFlowResponse(int responseCode) {
        sNextFlowResponse = responseCode;
    }

    /** The owned purchase of this sku (acknowledged or not), or null if none or consumed. */
    public static synchronized Purchase getPurchase(String sku) {
        for (Purchase purchase : sOwned) {
            if (purchase.getSkus().get(0).equals(sku))
                return purchase;
        }
        return null;
    }

    public static synchronized void reset() {
        sBillingUnavailable = false;
        sNextFlowResponse = null;
        sOwned.clear();
        sHistory.clear();
        sUndelivered.clear();
    }
}
