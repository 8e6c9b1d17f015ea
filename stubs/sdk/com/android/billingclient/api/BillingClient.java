/* Stand-in for the Google Play Billing Library (not rebuilt): only the members the project calls.
 * It answers unpaid: every product asked for is listed at $2.99 (USD), a purchase flow ends with
 * USER_CANCELED, and no purchase is found, unless a test set one through BillingTestHooks.
 * Results are delivered on the main thread, as the real library does. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    private static final String TAG = "BillingClient";

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    static final String PRICE = "$2.99";
    static final String PRICE_CURRENCY_CODE = "USD";

    private final PurchasesUpdatedListener mPurchasesUpdatedListener;

    private BillingClient(PurchasesUpdatedListener listener) {
        mPurchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored here.
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            // Builds from whatever was set; the real build throws IllegalArgumentException when
            // the context or listener is missing or enablePendingPurchases was not called.
            return new BillingClient(mListener);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void startConnection(final BillingClientStateListener listener) {
        final BillingResult result;
        synchronized (BillingTestHooks.class) {
            result = BillingTestHooks.sBillingUnavailable
                    ? new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Billing service unavailable on device.")
                    : ok();
        }
        Log.i(TAG, "startConnection: " + result.getResponseCode());
        post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(result);
            }
        });
    }

    public void endConnection() {
        // Only logs and the client keeps answering afterwards, while the real endConnection closes
        // the service connection.
        Log.i(TAG, "endConnection");
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> list = new ArrayList<>();
        // The sku type only goes to the log, and each sku is listed, even one the real store would
        // not know.
        for (String sku : params.getSkusList())
            list.add(new SkuDetails(sku, PRICE, PRICE_CURRENCY_CODE));
        Log.i(TAG, "querySkuDetailsAsync " + params.getSkuType() + ": " + params.getSkusList());
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(ok(), list);
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final List<Purchase> list = new ArrayList<>();
        synchronized (BillingTestHooks.class) {
            for (Purchase purchase : BillingTestHooks.sOwned) {
                if (purchase.getSkuType().equals(params.getProductType()))
                    list.add(purchase);
            }
        }
        Log.i(TAG, "queryPurchasesAsync " + params.getProductType() + ": " + list.size() + " purchase(s)");
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(ok(), list);
            }
        });
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        // one record per product: its latest purchase
        Map<String, Purchase> latest = new LinkedHashMap<>();
        synchronized (BillingTestHooks.class) {
            for (Purchase purchase : BillingTestHooks.sHistory) {
                if (purchase.getSkuType().equals(skuType))
                    latest.put(purchase.getSkus().get(0), purchase);
            }
        }
        final List<PurchaseHistoryRecord> list = new ArrayList<>();
        for (Purchase purchase : latest.values())
            list.add(new PurchaseHistoryRecord(purchase.getSkus().get(0), purchase.getPurchaseToken()));
        Log.i(TAG, "queryPurchaseHistoryAsync " + skuType + ": " + list.size() + " record(s)");
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseHistoryResponse(ok(), list);
            }
        });
    }

    /**
     * The flow's outcome goes to the PurchasesUpdatedListener: the response code a test set for
     * it; else OK with the purchase a test added for this sku; else ITEM_ALREADY_OWNED if the sku
     * is owned; else USER_CANCELED. The returned result says the flow was launched.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen is shown and the activity is ignored.
        String sku = params.getSkuDetails().getSku();
        final int code;
        List<Purchase> purchases = new ArrayList<>();
        synchronized (BillingTestHooks.class) {
            Purchase added = null;
            for (Purchase purchase : BillingTestHooks.sUndelivered) {
                if (purchase.getSkus().get(0).equals(sku)) {
                    added = purchase;
                    break;
                }
            }
            if (BillingTestHooks.sNextFlowResponse != null) {
                code = BillingTestHooks.sNextFlowResponse;
                BillingTestHooks.sNextFlowResponse = null;
            } else if (added != null) {
                code = BillingResponseCode.OK;
            } else if (BillingTestHooks.getPurchase(sku) != null) {
                code = BillingResponseCode.ITEM_ALREADY_OWNED;
            } else {
                code = BillingResponseCode.USER_CANCELED;
            }

            if (code == BillingResponseCode.OK && added != null) {
                BillingTestHooks.sUndelivered.remove(added);
                purchases.add(added);
            } else if (code != BillingResponseCode.OK) {
                for (Purchase purchase : BillingTestHooks.sOwned) {
                    if (purchase.getSkus().get(0).equals(sku))
                        purchases.add(purchase);
                }
            }
        }
        final BillingResult result = new BillingResult(code, "");
        final List<Purchase> delivered = purchases.isEmpty() ? null : purchases;
        Log.i(TAG, "launchBillingFlow " + sku + ": ends with " + code);
        post(new Runnable() {
            @Override
            public void run() {
                if (mPurchasesUpdatedListener != null)
                    mPurchasesUpdatedListener.onPurchasesUpdated(result, delivered);
            }
        });
        return ok();
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        synchronized (BillingTestHooks.class) {
            for (Purchase purchase : BillingTestHooks.sOwned) {
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken()))
                    purchase.setAcknowledged();
            }
        }
        Log.i(TAG, "acknowledgePurchase " + params.getPurchaseToken());
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(ok());
            }
        });
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        synchronized (BillingTestHooks.class) {
            for (int i = BillingTestHooks.sOwned.size() - 1; i >= 0; i--) {
                if (BillingTestHooks.sOwned.get(i).getPurchaseToken().equals(token)) {
                    BillingTestHooks.sOwned.remove(i);
                }
            }
        }
        Log.i(TAG, "consumeAsync " + token);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(ok(), token);
            }
        });
    }
}
