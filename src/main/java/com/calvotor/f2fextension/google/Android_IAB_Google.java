/*
 * Wraps the Google Play BillingClient to load product details, launch purchases, restore owned
 * items and remember whether the user holds the remove-ads item or the subscription.
 * connectBillingClient starts the connection. Success leads to product loading in
 * queryInventoryAsync (subscriptions first, then in-app items), after which premium items are
 * restored through queryPurchaseInternal. A purchase goes through purchaseProducts, which waits
 * for loaded details before purchaseProductInternal launches the Play flow, and its outcome
 * arrives in the PurchasesUpdatedListener built in onInit. Premium outcomes go through
 * saveUserPremimStatePurchase, which reports to native code and stores the state as -1 (none), 0
 * (remove-ads) or 1 (subscription), while regular items are reported straight to jni_callbackIAP
 * and consumed after purchase. onInit must run first because it creates the client, and busy flags
 * keep one product load and one purchase in flight at a time.
 */
package com.calvotor.f2fextension.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.calvotor.f2fextension.ADS_ID;
import com.calvotor.f2fextension.Android_IAB;
import com.calvotor.f2fextension.Android_IABListener;
import com.calvotor.f2fextension.Android_NetworkStatus;
import com.calvotor.f2fextension.Android_Tracking;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.f2fextension.R;
import com.calvotor.f2fextension.UserValue;
import com.calvotor.f2fextension.utils.F2F_Func;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Billing manager returned by create(). Its mutable state lives in the instance fields at the end
 * of the class and is shared by callbacks from the billing library and from the Android_Utils
 * thread helpers. The flags set by one flow are read by the others, so they have to be cleared on
 * each path that ends a flow.
 */
public class Android_IAB_Google extends Android_IAB {


    private static String TAG = "Android_IAB";
    private static String LOG = "Android_IAB";
    public static final boolean IAB_LOG_DEBUG = true;

    //state
    public static int IAP_STATE_NOT_CALL = -1;
    /**
     * Each of these codes is passed as the state argument of F2FAndroidJNI.jni_callbackIAP.
     * IAP_STATE_NOT_CALL (-1) is the one code that saveUserPremimStatePurchase does not forward;
     * it only uses it to reset the stored premium state.
     */
    public static int IAP_STATE_SUCCEED = 0;
    public static int IAP_STATE_FAILED = 1;
    public static int IAP_STATE_CANCEL = 2;
    public static int IAP_STATE_START_RESTORING = 3;
    public static int IAP_STATE_START_MAKING_PURCHASE = 4;
    public static int IAP_STATE_RESTORED = 5;
    public static int IAP_STATE_NOTHING_RESTORE = 6;
    public static int IAP_STATE_GET_PRODUCT_FAIL = 7;
    public static int IAP_STATE_RESTORE_FROM_RECEIPT_FAIL = 8;
    public static int IAP_STATE_CHECKING_RECEIPT = 9;
    public static int IAP_STATE_RESTORE_FROM_RECEIPT_SUCCEED = 10;
    public static int IAP_STATE_GET_PRODUCT_SUCCEED = 11;
    public static int IAP_STATE_ADS_RESUME_FREE = 12;
    public static int IAP_STATE_ADS_RESUME_PRE = 13;
    public static int IAP_STATE_ADS_HAVE_ITEM_REVOKE = 14;

    /**
     * Stores the listener, creates the BillingClient the first time this runs, and then starts or
     * reuses the connection. Every other billing call depends on the client created here.
     */
    @Override
    public void onInit(Activity mcontext, Android_IABListener listener)
    {
        // Returning here leaves mBillingClientService null and mIsInitIAPServiceComplete false, so
        // restorePurchase, connectBillingClient and queryInventoryAsync all bail out early.
        if(Android_Utils.NO_GG_SERVICE)
            return;

        // The listener is replaced on every call, even when the client already exists, so the most
        // recent caller receives the product and purchase results.
        mIabListener = listener;

        if(mListIAPItems == null)
            mListIAPItems = new HashMap<String, Android_IAB_Item>();


        // The client is built only once. A repeated onInit keeps the same client and its purchase
        // listener and only goes on to connectBillingClient.
        if(mBillingClientService == null) {

            // This listener receives the result of every launchBillingFlow call. Because Play
            // reports purchases here without naming the requested product, the failure paths fall
            // back to mSKUInPurchaseProcess, which purchaseProducts and purchaseProductInternal
            // set.
            PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult,
                                               List<Purchase> purchases) {

                    // OK with a non-empty list means Play returned completed or pending purchases.
                    // Each one is handled individually, so a multi-item result gets one callback
                    // per purchase.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (purchases != null && !purchases.isEmpty()) {

                            LOGDEBUG("onPurchasesUpdated : the purchase list is : " + purchases );

                            for(final Purchase purchase : purchases)
                            {
                                // handlePurchaseInternal reads only the first SKU of each
                                // purchase, and it returns false for purchases not in the
                                // PURCHASED state. Those purchases have already been reported as
                                // revoked, so this line only logs.
                                boolean success = handlePurchaseInternal(purchase);
                                if(!success)
                                    LOGDEBUG("have ERROR : onPurchasesUpdated : the purchase sku is : " + purchase.getSkus().get(0));
                            }
                        }
                        else
                        {
                            LOGDEBUG("ERROR onPurchasesUpdated : the purchase list is zero or null");
                            // OK with no purchases is treated as a failure of the SKU currently
                            // being bought. Premium items go through saveUserPremimStatePurchase,
                            // which also resets the stored premium state to -1. Regular items only
                            // get the failure callback. An unknown SKU produces no callback at
                            // all.
                            Android_IAB_Item iapItem = getItemBySKU(mSKUInPurchaseProcess);
                            if (iapItem != null) {
                                if (iapItem.type == 2 || iapItem.type == 3) {
                                    saveUserPremimStatePurchase(mSKUInPurchaseProcess, -1, IAP_STATE_FAILED, false);
                                } else
                                    F2FAndroidJNI.jni_callbackIAP(mSKUInPurchaseProcess, IAP_STATE_FAILED, false);
                            }
                        }
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                        // Play says the item is already owned. The owned purchases are restored
                        // only when the pending SKU is a premium item (type 2 or 3). For a regular
                        // item this is only logged, because consumable items are not expected to
                        // stay owned.
                        Android_IAB_Item iapItem = getItemBySKU(mSKUInPurchaseProcess);
                        if (iapItem != null && (iapItem.type == 2 || iapItem.type == 3)) {
                            if (purchases != null && !purchases.isEmpty()) {
                                // just support item premium or item subscription
                                for (final Purchase purchase : purchases) {
                                    String sku = purchase.getSkus().get(0);
                                    LOGDEBUG("onPurchasesUpdated : already own the item : " + sku);

                                    // Maps the purchase to 0 (remove-ads) or 1 (subscription). A
                                    // purchase whose SKU is not in the premium list is reported as
                                    // a silent failure instead.
                                    int premiumPack = containTheSKUPremium(purchase.getSkus().get(0));
                                    if(premiumPack != -1)
                                    {
                                        // Only a PURCHASED purchase restores the premium state. A
                                        // pending purchase is reported silently as a revoked item
                                        // and the state is reset to -1.
                                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                            saveUserPremimStatePurchase(sku, premiumPack, IAP_STATE_RESTORE_FROM_RECEIPT_SUCCEED, false);

                                            // The purchase is acknowledged as part of the restore,
                                            // so an already-owned but unacknowledged purchase gets
                                            // acknowledged here.
                                            handleAcknowledgedPurchase(purchase);
                                        } else {
                                            saveUserPremimStatePurchase(sku, -1, IAP_STATE_ADS_HAVE_ITEM_REVOKE, true);

                                        }
                                    }
                                    else
                                        saveUserPremimStatePurchase(sku, -1, IAP_STATE_FAILED, true);
                                }
                            }
                            else
                            {
                                saveUserPremimStatePurchase(mSKUInPurchaseProcess, -1, IAP_STATE_FAILED, true);
                            }
                        } else {
                            Log.e(TAG, "ERROR onPurchasesUpdated, the sku : " + mSKUInPurchaseProcess + " have code ITEM_ALREADY_OWNED ???");
                        }
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                        // A user cancel is reported non-silently with IAP_STATE_CANCEL, and the
                        // stored premium state is left unchanged.
                        F2FAndroidJNI.jni_callbackIAP(mSKUInPurchaseProcess, IAP_STATE_CANCEL, false);
                    } else {
                        F2FAndroidJNI.jni_callbackIAP(mSKUInPurchaseProcess, IAP_STATE_FAILED, false);
                    }

                    LOGDEBUG("onPurchasesUpdated : the billingResult is : " + billingResult.getResponseCode());
                    // Runs after every response code so that mIsOnPurchasingProduct is cleared and
                    // the next purchase is not blocked. It also empties mSKUInPurchaseProcess,
                    // which is why all the lookups of that field above must run first.
                    finishPurchasingProcess(false, "SUCCEED code : " + billingResult.getResponseCode());
                }
            };


            // Pending purchases are enabled, so results can arrive in a state other than
            // PURCHASED. Every handler in this class treats such purchases as revoked rather than
            // owned.
            mBillingClientService = BillingClient.newBuilder(mcontext)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
        }
        // Reached on every onInit. If the client is already connected, connectBillingClient
        // reloads products and restores instead of reconnecting.
        connectBillingClient();
    }

    /**
     * Closes the connection and drops the client so that a later onInit builds a new one.
     */
    @Override
    public void onFinish()
    {
        // Teardown happens only for a fully connected client. A client that is still connecting,
        // or whose setup failed, is kept with its flags unchanged.
        if(mBillingClientService != null && mIsInitIAPServiceComplete) {
            mBillingClientService.endConnection();
            mBillingClientService = null;
            mIsInitIAPServiceComplete = false;
        }
    }

    /**
     * Starts a purchase only after product details are known. The inventory callback fires once
     * per product, and the purchase begins only for the product that matches productIAB.
     */
    @Override
    public void purchaseProducts(String productIAB)
    {
        // Passing silent=false means the GET_PRODUCT_SUCCEED callbacks produced during loading are
        // non-silent. This call returns false without doing anything when the client is not
        // connected or a load is already running.
        boolean result = queryInventoryAsync(new queryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(String productID, boolean succeed, boolean silent) {


                // Failed loads report an empty product id with succeed=false, so they never start
                // a purchase.
                if (succeed && productIAB.equals(productID)) {
                    LOGDEBUG("-----------------------------------");
                    LOGDEBUG("BEGIN PURCHASE");
                    LOGDEBUG("-----------------------------------");

                    purchaseProductInternal(productID);
                }
            }
        }, false);
        // The pending SKU is remembered only when the load was actually started. The purchase
        // listener uses it on its error paths to know which product failed.
        if(result == true)
            mSKUInPurchaseProcess = productIAB;
        LOGDEBUG("purchaseProduct with result : " + result);
    }

    /**
     * Reports IAP_STATE_START_RESTORING for the SKU, then asks Play for currently owned purchases
     * of the matching product type. The outcome is reported asynchronously by
     * queryPurchaseInternal.
     */
    @Override
    public void restorePurchase(String sku, boolean silentMode, boolean openStore)
    {


        if(mBillingClientService == null)
        {
            LOGDEBUG("ERROR RESTORE PURCHASE : mBillingClientService == null");
            return;
        }

        LOGDEBUG("-----------------------------------");
        LOGDEBUG("BEGIN RESTORE PURCHASE SKU : " + sku);
        LOGDEBUG("-----------------------------------");

        // The start event is always silent, whatever silentMode is. silentMode applies only to the
        // final restore result.
        F2FAndroidJNI.jni_callbackIAP(sku, IAP_STATE_START_RESTORING, true);
        // handle restore Purchase
        Android_IAB_Item item = getItemBySKU(sku);
        // Subscriptions are queried as SUBS, and queryPurchaseInternal then also chains an INAPP
        // query for the same SKU. With Play Pass support they are looked up only among INAPP
        // purchases. item must be registered here, because its type is read unconditionally.
        if(item.type == 3)
        {
            // query subscription purchase history
            if(SUPPORT_GOOGLE_PLAY_PASS)
                queryPurchaseInternal(sku, ITEM_INAPP, silentMode, openStore);
            else
                queryPurchaseInternal(sku, ITEM_SUBS, silentMode, openStore);
        }
        else {
            // query inapp purchase history
            queryPurchaseInternal(sku, ITEM_INAPP, silentMode, openStore);
        }
    }

    /**
     * Handles the activity result for request code 9002 by reloading products and restoring.
     * Nothing happens when Google services are disabled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(Android_Utils.NO_GG_SERVICE)
            return;

        if (requestCode == 9002) { // RC_REQUEST
            // iab purchase

            // Buy product
            if (resultCode == Activity.RESULT_OK || resultCode == 0) {
                queryItemAndRestore();
            }
            Log.d("IABManager", "IAB Callback after buy product result code " + resultCode + " BUILDDEBUG = FALSE");
        }

    }


    /**
     * Loads product details and then restores each premium SKU. When products are already loaded
     * it does nothing, because connectBillingClient restores premium items directly in that case.
     */
    @Override
    public void queryItemAndRestore() {

        if (!mIsProductIABAvailable) {

            queryInventoryAsync(new queryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(String sku, boolean succeed, boolean silent) {
                    // The loader calls this once per returned SKU, or once with "" on failure.
                    // isPremiumSku drops both the "" call and regular items, so restores run only
                    // for premium products after a successful load.
                    if (mIsProductIABAvailable && isPremiumSku(sku)) { // only all item available, we can restore purchase

                        // isOpenStore is consumed by the first premium SKU and reset to -1. For
                        // example, with the remove-ads and subscription items both returned and
                        // isOpenStore == 1, only the first one restores with openStore=true.
                        boolean openStore = isOpenStore == 1;
                        isOpenStore = -1;

                        restorePurchase(sku, true, openStore);
                    } else {
                        LOGDEBUG("ERROR onQueryInventoryFinished result = false");
                    }
                }
            }, false);
        }
    }

    /**
     * Registers a product id under its type. Types 2 and 3 go to the premium map and any other
     * type goes to the regular map. It returns false when the id is already registered in that
     * map.
     */
    @Override
    public boolean addListItemIAP(String identifier, int type)
    {

        if(mListIAPItems == null)
            mListIAPItems = new HashMap<>();

        if(mListPremiumItems == null)
            mListPremiumItems = new HashMap<>();

        if(type == 3 || type == 2)
        {
            // The first registration wins. A second call with the same id keeps the original item
            // and its loaded details, even if the type differs.
            if(mListPremiumItems.containsKey(identifier))
                return  false;
            else
                mListPremiumItems.put(identifier, new Android_IAB_Google_Item(identifier, type));

            return  true;
        }
        else {
            if(mListIAPItems.containsKey(identifier))
                return  false;
            else
                mListIAPItems.put(identifier, new Android_IAB_Google_Item(identifier, type));

            return true;
        }
    }

    /**
     * Returns -1 for no premium, 0 for remove-ads or 1 for subscription. It prefers the in-memory
     * state when it is not -1 and live data is usable, and otherwise falls back to the persisted
     * value.
     */
    @Override
    public int getStatePremiumIAP() {
        try {
            // NO_AD_SAVE holds the value last written by saveUserPremimStatePurchase. A missing
            // key reads as -1.
            int retValue = UserValue.getValueDataInt(F2FAndroidJNI.NO_AD_SAVE, -1);
            // Offline and without Play Pass, only the stored value is trusted. For example, with
            // memory -1 and stored 0, the result is 0 both online and offline, but with memory 1
            // and stored 0 it is 1 only when there is a connection or Play Pass.
            if (SUPPORT_GOOGLE_PLAY_PASS || Android_NetworkStatus.haveNetworkConnection())
                return mStateUserPurchaseIABProduct == -1 ? retValue : mStateUserPurchaseIABProduct;
            else
                return retValue;
        }
        catch (ClassCastException cce){
            // The key can hold a boolean instead of an int. In that case true maps to 0
            // (remove-ads) and false maps to -1.
            return UserValue.getValueDataBool(F2FAndroidJNI.NO_AD_SAVE, false) == true ? 0 : -1;
        }
    }

    /**
     * Returns the formatted price built by setDetailIAPItem, for example "4,99 EUR". An
     * unregistered id gives "".
     */
    @Override
    public String getPriceStringIAP(String identifier)
    {

        Android_IAB.Android_IAB_Item item = getItemBySKU(identifier);
        if(item != null)
            return item.stringPrice;

        return "";
    }


    /**
     * Starts the billing connection once and, when it succeeds, loads products or restores premium
     * items. A call made while already connected skips the connection and goes straight to
     * queryItemAndRestore.
     */
    @Override
    protected void connectBillingClient()
    {
        if(mBillingClientService == null)
        {
            Log.e(TAG, "Android_IAB.connectBillingClient failed , reasone : mBillingClientService = null");
            return;
        }

        // A zero internet state returns without connecting and without a callback. The connection
        // is retried only when connectBillingClient is called again.
        if(Android_Utils.getInternetState() ==  0)
        {
            return;
        }

        // mIsOnSettingUpBillingService stops a second startConnection while the first is still
        // pending. Each result branch below clears it so that later calls can reconnect.
        if (!mIsOnSettingUpBillingService && !mIsInitIAPServiceComplete) {
            mIsOnSettingUpBillingService = true;


            mBillingClientService.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {

                    LOGDEBUG("onBillingSetupFinished : billingResult.getResponseCode : " + billingResult.getResponseCode());

                    // Only an OK setup marks the service usable, which is what queryInventoryAsync
                    // checks before loading products.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                        mIsOnSettingUpBillingService = false;
                        mIsInitIAPServiceComplete = true;

                        // On the first connection the products are not loaded yet, so they are
                        // loaded and restored together. On a reconnect with details already
                        // cached, each premium item is restored directly instead.
                        if (!mIsProductIABAvailable) {

                            LOGDEBUG("onBillingSetupFinished : queryItemAndRestore");
                            queryItemAndRestore();
                        }
                        else
                        {
                            //otherwise auto restore auto renewing
                            checkCreatePremiumItems();
                            // checkCreatePremiumItems guarantees the map exists, adding the
                            // configured defaults when it is empty. Each restore runs silently and
                            // never opens the store.
                            for(Map.Entry<String, Android_IAB_Item> item : mListPremiumItems.entrySet())
                            {
                                Android_IAB_Item testItem = item.getValue();
                                restorePurchase(testItem.productID, true, false);
                            }
                        }
                    }
                    else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE)
                    {
                        // BILLING_UNAVAILABLE also clears mIsProductIABAvailable, so product
                        // details are queried again after the next successful connection.
                        mIsOnSettingUpBillingService = false;
                        mIsInitIAPServiceComplete = false;
                        mIsProductIABAvailable = false;
                        // IAP_STATE_NOT_CALL sends no JNI callback, but it still sets the
                        // in-memory and stored premium state to -1 until a later restore succeeds.
                        saveUserPremimStatePurchase("", -1, IAP_STATE_NOT_CALL, false);
                    }
                    else {

                        mIsOnSettingUpBillingService = false;
                        mIsInitIAPServiceComplete = false;
                        saveUserPremimStatePurchase("", -1, IAP_STATE_NOT_CALL, false);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {

                    LOGDEBUG("onBillingServiceDisconnected ");

                    mIsOnSettingUpBillingService = false;
                    mIsInitIAPServiceComplete = false;
                    saveUserPremimStatePurchase("", -1, IAP_STATE_NOT_CALL, false);
                }
            });
        } else {
            // Reached when already connected or while a setup is pending. Only the connected case
            // acts, by reloading and restoring.
            if (mIsInitIAPServiceComplete)
                queryItemAndRestore();
        }
    }


    /**
     * True only after an INAPP detail query returned at least one product.
     */
    @Override
    protected  boolean isProductAvailable()
    {

        return mIsProductIABAvailable;
    }

    /**
     * Looks in the premium map first, then in the regular map. It returns null when the id is
     * unknown or both maps are missing or empty.
     */
    @Override
    protected Android_IAB_Item getItemBySKU(String sku)
    {
        if(mListPremiumItems != null && !mListPremiumItems.isEmpty() && mListPremiumItems.containsKey(sku))
        {
            return mListPremiumItems.get(sku);
        }


        if(mListIAPItems != null && !mListIAPItems.isEmpty() && mListIAPItems.containsKey(sku))
            return mListIAPItems.get(sku);

        return null;
    }

    /**
     * Compares against each premium item's productID rather than the map key. The two are equal
     * for items added by addListItemIAP and checkCreatePremiumItems.
     */
    private boolean isPremiumSku(String sku)
    {
        for(Map.Entry<String, Android_IAB_Item> item : mListPremiumItems.entrySet())
        {
            if(item.getValue().productID.equals(sku)) {
                return true;
            }
        }

        return false;
    }
    /**
     * Queries the owned purchases of one product type on the UI thread and reports the state of
     * sku. Premium items go through saveUserPremimStatePurchase, and regular items go straight to
     * jni_callbackIAP.
     */
    private void queryPurchaseInternal(String sku, int typeQuery, boolean silentMode , boolean openStore)
    {

        // The arguments travel through a map because Android_Utils.runOnUiThread passes one Map to
        // the task. They are unboxed again inside the task.
        HashMap<String, Object> taskInfo = new HashMap<>();
        taskInfo.put("TYPE", typeQuery);
        taskInfo.put("SILENT", silentMode);
        taskInfo.put("OPEN_STORE", openStore);
        taskInfo.put("SKU", sku);

        Android_Utils.runOnUiThread(taskInfo, new F2F_Func<Map<String, Object>, Void>() {
            @Override
            public Void call(Map<String, Object> myTaskInfo) {

                int type;
                boolean silentMode;
                boolean openStore;
                String sku;
                // Unboxing a missing TYPE, SILENT or OPEN_STORE entry throws NullPointerException.
                // In that case the task ends without querying.
                try {
                    type = (int) myTaskInfo.get("TYPE");
                    silentMode = (boolean) myTaskInfo.get("SILENT");
                    openStore = (boolean) myTaskInfo.get("OPEN_STORE");
                    sku = (String) myTaskInfo.get("SKU");
                } catch (java.lang.NullPointerException npe) {
                    return null;
                }



                // Called by the billing library with the owned purchases of the requested type.
                // item is looked up once and shared by all branches below.
                PurchasesResponseListener purchasesResponseListener = (billingResult, list) -> {

                    Android_IAB_Item item = getItemBySKU(sku);

                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                        // Only purchases whose first SKU equals the requested sku are acted on.
                        // Other owned items in the list are ignored.
                        if (list != null && list.size() > 0) {

                            for (Purchase purchase : list) {

                                String receipt = purchase.getOriginalJson();
                                String signature = purchase.getSignature();
                                String productID = purchase.getSkus().get(0);
                                if (sku.equals(productID)) {
                                    if (item != null && (item.type == 2 || item.type == 3)) {

                                        // -1 means the SKU is not in the premium list, which is
                                        // reported as a silent failure.
                                        int premiumState = containTheSKUPremium(productID);
                                        if (premiumState != -1) {
                                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                                                // Without Play Pass, an owned subscription that no
                                                // longer auto-renews counts as revoked rather than
                                                // restored, and is reported silently with the state
                                                // reset to -1.
                                                if(item != null && item.type == 3
                                                        && !SUPPORT_GOOGLE_PLAY_PASS && !purchase.isAutoRenewing())
                                                {
                                                    Log.v(TAG, "purchase subscription is expired or cancel");

                                                    Log.e(TAG, "ERROR : restorePurchase: the item IAP with sku " + productID + " have been invoked");
                                                    saveUserPremimStatePurchase(productID, -1, IAP_STATE_ADS_HAVE_ITEM_REVOKE, true);
                                                }
                                                else {

                                                    LOGDEBUG("restorePurchase IAB restore: " + receipt + "=" + signature + "=" + productID);
                                                    // Restores the premium state, using silentMode from
                                                    // the caller, and acknowledges the purchase if Play
                                                    // has not recorded an acknowledgement yet.
                                                    saveUserPremimStatePurchase(productID, premiumState, IAP_STATE_RESTORED, silentMode);

                                                    handleAcknowledgedPurchase(purchase);
                                                }

                                            } else {
                                                Log.e(TAG, "ERROR : restorePurchase: the item IAP with sku " + productID + " have been invoked");
                                                saveUserPremimStatePurchase(productID, -1, IAP_STATE_ADS_HAVE_ITEM_REVOKE, true);
                                            }
                                        } else
                                            saveUserPremimStatePurchase(productID, -1, IAP_STATE_FAILED, true);
                                    } else {
                                        // A regular item is reported as restored without being
                                        // consumed. Consumption happens only after a fresh
                                        // purchase, in handlePurchaseInternal.
                                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                            F2FAndroidJNI.jni_callbackIAP(productID, IAP_STATE_RESTORED, true);
                                        } else {
                                            Log.e(TAG, "ERROR : restorePurchase: the item IAP with sku " + productID + " have been invoked");
                                            F2FAndroidJNI.jni_callbackIAP(productID, IAP_STATE_ADS_HAVE_ITEM_REVOKE, true);
                                        }
                                    }
                                }


                            }
                        } else {
                            // Nothing owned of this type. A regular item fails straight away, and
                            // this applies to each pass, so it can fail once per query type.
                            if (item != null && (item.type == 2 || item.type == 3)) {

                                // For premium items the failure is reported only in the INAPP
                                // pass, because a SUBS query is always followed by an INAPP query
                                // for the same SKU. This avoids a false failure when the
                                // subscription is found only among INAPP purchases.
                                if(type == ITEM_INAPP) {// just for premium item query only
                                    if (openStore) {
                                        saveUserPremimStatePurchase(sku, -1, IAP_STATE_FAILED, true);
                                        // With openStore set, the premium state is first reset to
                                        // -1 and reported as failed, and then the premium store is
                                        // opened so the user can buy.
                                        openPremiumStore();

                                    } else {
                                        if (SUPPORT_GOOGLE_PLAY_PASS)
                                            Android_NetworkStatus.haveNetworkConnection();

                                        saveUserPremimStatePurchase(sku, -1, IAP_STATE_FAILED, true);
                                    }
                                }
                            } else {
                                F2FAndroidJNI.jni_callbackIAP(sku, IAP_STATE_FAILED, true);
                            }
                        }
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {


                        // The already-owned handling matches the purchase listener: premium
                        // purchases in the list are restored and acknowledged, pending ones count
                        // as revoked. Regular items get no callback in this branch.
                        if (item != null && (item.type == 2 || item.type == 3)) {

                            if(list != null) {
                                for (Purchase purchase : list) {
                                    String productID = purchase.getSkus().get(0);
                                    int premiumPack = containTheSKUPremium(purchase.getSkus().get(0));
                                    if(premiumPack != -1) {
                                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                            saveUserPremimStatePurchase(productID, premiumPack, IAP_STATE_RESTORE_FROM_RECEIPT_SUCCEED, false);
                                            handleAcknowledgedPurchase(purchase);
                                        }
                                        else
                                            saveUserPremimStatePurchase(productID, -1, IAP_STATE_ADS_HAVE_ITEM_REVOKE, true);
                                    }
                                    else
                                        saveUserPremimStatePurchase(productID, -1, IAP_STATE_FAILED, true);
                                }
                            }
                        }
                    }
                    else
                    {
                        // Any other response code is reported non-silently. For premium items this
                        // happens only in the INAPP pass, and the store opens when requested.
                        if (item != null && (item.type == 2 || item.type == 3)) {

                            if(type == ITEM_INAPP) {// just for premium item query only
                                saveUserPremimStatePurchase(sku, -1, IAP_STATE_FAILED, false);
                                if (openStore) {

                                    openPremiumStore();
                                }
                            }
                        } else {
                            F2FAndroidJNI.jni_callbackIAP(sku, IAP_STATE_FAILED, false);
                        }
                    }
                };

                // ITEM_INAPP and ITEM_SUBS select the Play product type. Any other type value
                // issues no query.
                if(type == ITEM_INAPP) {
                    mBillingClientService.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.SkuType.INAPP)
                            .build(), purchasesResponseListener);
                }
                else if(type == ITEM_SUBS) {

                    mBillingClientService.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.SkuType.SUBS)
                            .build(), purchasesResponseListener);
                }

                // A subscription query chains an INAPP query for the same SKU as a separate UI
                // task, so both result sets reach this method's handler.
                if(type == ITEM_SUBS) {
                    queryPurchaseInternal(sku, ITEM_INAPP, silentMode, openStore);
                }

                return null;
            }
        });

        return;
    }
    private boolean queryMostRecentPurchase(String sku, boolean silentMode, queryPurchaseHistoryListener onQueryPurchaseHistoryListener)
    {

        if(mBillingClientService == null)
        {
            LOGDEBUG("ERROR queryMostRecentPurchase : mBillingClientService == null");
            return false;
        }

        if(mIsOnQueryMostRecentProduct == true)
        {
            LOGDEBUG("ERROR queryMostRecentPurchase : mIsOnQueryMostRecentProduct is on processing");
            return false;
        }

        LOGDEBUG("-----------------------------------");
        LOGDEBUG("BEGIN QUERY MOST RECENT PURCHASE");
        LOGDEBUG("-----------------------------------");

        if(mIsProductIABAvailable) {

            mQueryPurchaseHistoryListener = onQueryPurchaseHistoryListener;
            if (getStatePremiumIAP() == -1) {
                F2FAndroidJNI.jni_callbackIAP(sku, IAP_STATE_CHECKING_RECEIPT, silentMode);
                mIsOnQueryMostRecentProduct = true;

                mBillingClientService.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                        LOGDEBUG(" onPurchaseHistoryResponse : purchasesList is : " + list);
                        LOGDEBUG(" onPurchaseHistoryResponse : billingResult is : " + billingResult.getResponseCode());

                        if (mQueryPurchaseHistoryListener != null) {
                            mQueryPurchaseHistoryListener.onResult(billingResult, list);
                        }
                        else {
                            Android_IAB_Item item = getItemBySKU(sku);

                            if (item != null && (item.type == 2 || item.type == 3)) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    boolean restoredOK = false;
                                    if (list != null && list.size() > 0) {
                                        for (PurchaseHistoryRecord purchase : list) {

                                            String receipt = purchase.getOriginalJson();
                                            String signature = purchase.getSignature();
                                            String productID = purchase.getSkus().get(0);
                                            LOGDEBUG("onPurchaseHistoryResponse : IAB restore: " + receipt + "=" + signature + "=" + productID);
                                            if (sku.equals(productID)) {
                                                int premiumPack = containTheSKUPremium(productID);
                                                if (premiumPack != -1) {


                                                    saveUserPremimStatePurchase(productID, premiumPack, IAP_STATE_RESTORED, false);
                                                    restoredOK = true;
                                                }
                                            }
                                        }
                                    }

                                    if (!restoredOK) {
                                        saveUserPremimStatePurchase(sku, -1, IAP_STATE_FAILED, true);
                                    }
                                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {

                                    if (list != null && list.size() > 0) {
                                        // restore only the first premium record
                                        for (PurchaseHistoryRecord purchase : list) {

                                            String productID = purchase.getSkus().get(0);
                                            int premiumPack = containTheSKUPremium(productID);
                                            if (premiumPack != -1) {
                                                saveUserPremimStatePurchase(productID, premiumPack, IAP_STATE_RESTORE_FROM_RECEIPT_SUCCEED, false);
                                                break;
                                            }
                                        }
                                    } else {
                                        saveUserPremimStatePurchase(sku, -1, IAP_STATE_FAILED, true);
                                    }
                                } else {
                                    saveUserPremimStatePurchase(sku, -1, IAP_STATE_FAILED, true);
                                }
                            }
                        }
                        mIsOnQueryMostRecentProduct = false;
                    }
                });
            }
            else
            {
                saveUserPremimStatePurchase(sku, mStateUserPurchaseIABProduct, IAP_STATE_RESTORED, silentMode);
                isOpenStore = -1;
            }
            return true;
        }

        return false;
    }

    /**
     * Reports every product through onQueryInventoryFinishedListener. It returns false when it
     * cannot start, because the client is not connected or a load is already running, and true
     * when the report was scheduled.
     */
    private boolean queryInventoryAsync(queryInventoryFinishedListener onQueryInventoryFinishedListener, boolean silent)
    {
        // The connection must have completed. Details cannot be queried during setup or after a
        // failed setup.
        if(mIsInitIAPServiceComplete  == false)
        {
            LOGDEBUG("ERROR queryInventoryAsync : mIsInitIAPServiceComplete == false");
            return false;
        }

        if(mBillingClientService == null)
        {
            LOGDEBUG("ERROR queryInventoryAsync : mBillingClientService == null");
            return false;
        }

        // While a load is running, a second call returns false before replacing the shared
        // listener, so the first caller's listener still gets the results.
        if(mIsOnGettingProductIAB == true)
        {
            LOGDEBUG("ERROR queryInventoryAsync : mIsOnGettingProductIAB on processing");
            return false;
        }


        // Kept in a field because the nested billing callbacks fire later. A call made when the
        // details are already cached replaces the listener of any replay that has not run yet.
        mQueryItemFinishListener = onQueryInventoryFinishedListener;
        
        HashMap<String, Object> taskInfo = new HashMap<>();
        taskInfo.put("SILENT", silent);

        // Details are already cached, so no Play query is needed. Premium items are replayed on
        // the UI thread with their current validity.
        if(mIsProductIABAvailable)
        {
            Android_Utils.runOnUiThread(taskInfo, new F2F_Func<Map<String, Object>, Void>() {
                @Override
                public Void call(Map<String, Object> taskInfo) {


                    boolean silent = true;
                    if(taskInfo != null && taskInfo.get("SILENT") != null)
                        silent = (boolean)taskInfo.get("SILENT");

                    // Only premium items are replayed. Regular items are not reported on this
                    // cached path.
                    for(Map.Entry<String, Android_IAB_Item> item : mListPremiumItems.entrySet())
                    {
                        Android_IAB_Item subItem = item.getValue();

                        if(mQueryItemFinishListener != null)
                            mQueryItemFinishListener.onQueryInventoryFinished(subItem.productID, subItem.isValid(), silent);
                    }
                    return null;
                }
            });

            return true;
        }
        else{
            // The flag is set before the background task starts and is cleared only in the INAPP
            // callback, so a failed SUBS query still releases it through the INAPP query that
            // always follows.
            mIsOnGettingProductIAB = true;
            Android_Utils.runOnThread(taskInfo, new F2F_Func<Map<String, Object>, Void>() {
                @Override
                public Void call(Map<String, Object> taskInfo) {

                    boolean silent = true;
                    if(taskInfo != null && taskInfo.get("SILENT") != null)
                        silent = (boolean)taskInfo.get("SILENT");
                    boolean finalSilent = silent;

                    // SUBS details only fill in item details and notify mIabListener. They neither
                    // mark products available nor call the inventory listener.
                    SkuDetailsResponseListener listenerSubItem = new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && !skuDetailsList.isEmpty()) {

                                for (SkuDetails skuDetails : skuDetailsList) {
                                    String sku = skuDetails.getSku();
                                    String price = skuDetails.getPrice();
                                    String priceCurrencyCode = skuDetails.getPriceCurrencyCode();


                                    LOGDEBUG("-------------------");
                                    LOGDEBUG("SUCCEED onSkuDetailsResponse [SUB ITEM]: " + sku + " price = " + price + "currency code = " + priceCurrencyCode);
                                    LOGDEBUG("-------------------");

                                    // Stores the price and SkuDetails on the registered item,
                                    // which is what makes isValid() true and purchases possible.
                                    setDetailIAPItem(sku, priceCurrencyCode, price, skuDetails);

                                    if (mIabListener != null)
                                        mIabListener.onGetProductResult(sku, true);
                                }



                            }

                            // The INAPP query is issued from inside the SUBS callback, whatever
                            // the SUBS result, so the two queries run in sequence, never
                            // concurrently.
                            SkuDetailsParams.Builder paramsInApps = SkuDetailsParams.newBuilder();
                            paramsInApps.setSkusList(createSKUList(0))
                                    .setType(BillingClient.SkuType.INAPP);


                            SkuDetailsResponseListener listenerInappItem = new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList)
                                {
                                    // Cleared first so that any listener called below can start a
                                    // new load.
                                    mIsOnGettingProductIAB = false;
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null
                                            && !skuDetailsList.isEmpty()) {

                                        // Availability depends only on the INAPP result. If
                                        // subscriptions load but INAPP returns nothing, products
                                        // stay unavailable and the failure path runs.
                                        mIsProductIABAvailable = true;
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            String sku = skuDetails.getSku();
                                            String price = skuDetails.getPrice();
                                            String priceCurrencyCode = skuDetails.getPriceCurrencyCode();


                                            LOGDEBUG("-------------------");
                                            LOGDEBUG("SUCCEED onSkuDetailsResponse [SUB ITEM]: " + sku + " price = " + price + "currency code = " + priceCurrencyCode);
                                            LOGDEBUG("-------------------");

                                            setDetailIAPItem(sku, priceCurrencyCode, price, skuDetails);

                                            // Each INAPP product is reported to the inventory
                                            // listener and to native code as GET_PRODUCT_SUCCEED.
                                            // This includes regular items and, with Play Pass,
                                            // subscriptions.
                                            if (mQueryItemFinishListener != null) {
                                                mQueryItemFinishListener.onQueryInventoryFinished(sku, true, finalSilent);
                                                F2FAndroidJNI.jni_callbackIAP(sku, IAP_STATE_GET_PRODUCT_SUCCEED, finalSilent);
                                            }

                                            if (mIabListener != null)
                                                mIabListener.onGetProductResult(sku, true);
                                        }
                                    }
                                    else
                                    {
                                        LOGDEBUG("ERROR onSkuDetailsResponse [INAPP ITEM] : skuDetailsList is null or zero or billingResult.getResponseCode() is : " + billingResult.getResponseCode());
                                        // A failed INAPP query resets the premium state to -1 and
                                        // reports GET_PRODUCT_FAIL. The listeners get one call
                                        // with an empty id.
                                        saveUserPremimStatePurchase("", -1, IAP_STATE_GET_PRODUCT_FAIL, finalSilent);

                                        if (mQueryItemFinishListener != null) {
                                            mQueryItemFinishListener.onQueryInventoryFinished("", false, finalSilent);
                                        }
                                        if (mIabListener != null)
                                            mIabListener.onGetProductResult("", false);
                                    }
                                }
                            };
                            mBillingClientService.querySkuDetailsAsync(paramsInApps.build(), listenerInappItem);

                        }
                    };

                    // createSKUList(1) selects the type-3 premium items. Its query is the first of
                    // the two-step chain.
                    SkuDetailsParams.Builder paramsSubItems = SkuDetailsParams.newBuilder();
                    paramsSubItems.setSkusList(createSKUList(1))
                            .setType(BillingClient.SkuType.SUBS);

                    mBillingClientService.querySkuDetailsAsync(paramsSubItems.build(), listenerSubItem);

                    return null;
                }
            });

            return true;
        }
    }
    /**
     * Launches the Play purchase flow for a product whose details are loaded. The result comes
     * back asynchronously in the PurchasesUpdatedListener created in onInit.
     */
    private void purchaseProductInternal(String productIAB)
    {
        LOGDEBUG("purchaseProductInternal called sku : " + productIAB);

        // Only one purchase can run at a time. The flag is cleared by finishPurchasingProcess when
        // Play reports the result.
        if(mIsOnPurchasingProduct == true)
        {
            LOGDEBUG("ERROR purchaseProductInternal : mIsOnPurchasingProduct is in processing");
            return;
        }

        Android_IAB_Item item =  getItemBySKU(productIAB);
        // An unknown product, or one with no SkuDetails yet, is rejected with only a log entry and
        // no callback.
        if(mIsProductIABAvailable == false || item == null || item.isValid() == false) {
            Log.e(TAG, "ERROR in purchase sku: " + productIAB + " due invalid item");
            return;
        }

        // When called from the inventory callback, purchaseProducts may not have stored the SKU
        // yet, so it is filled in here for the purchase listener.
        if(mSKUInPurchaseProcess.isEmpty())
            mSKUInPurchaseProcess = productIAB;

        // With no network the purchase ends at once, and native code gets no callback.
        if(!Android_NetworkStatus.haveNetworkConnection())
        {
            finishPurchasingProcess(true, "Internet Connection error!");
            return;
        }

        LOGDEBUG("[ BEGIN purchaseProductInternal ]");
        if(mIsProductIABAvailable == true && mIsOnPurchasingProduct == false) {
            Log.d(TAG, "IAB Purchase Product passed isProductAvailable isPurchasing....");

            if(item.type == 2 || item.type == 3) {

                // A user who already has any premium state (0 or 1) does not buy again. The
                // current state is re-reported as restored instead.
                if(getStatePremiumIAP() == -1) {
                    Log.d(TAG, "IAB Purchase Product start purchasing (premium item) sku : " + productIAB);

                    // The flag stays set after launchBillingFlow returns. Only the purchase
                    // listener's call to finishPurchasingProcess clears it.
                    mIsOnPurchasingProduct = true;

                    Android_IAB_Google_Item iapItem = (Android_IAB_Google_Item)item;
                    if(iapItem == null || !iapItem.isValid())
                    {
                        LOGDEBUG("ERROR Starting purchasing: mSkuDetails = null");
                        finishPurchasingProcess(false, "SKU DETAIL or ITEM IAP ERROR ");
                        return;
                    }

                    // Native code is told the purchase started before the Play UI opens.
                    F2FAndroidJNI.jni_callbackIAP(productIAB,IAP_STATE_START_MAKING_PURCHASE, false);

                    BillingFlowParams purchaseParams =
                            BillingFlowParams.newBuilder()
                                    .setSkuDetails(iapItem.skuDetails)
                                    .build();

                    // launchBillingFlow returns at once with a launch result, while the actual
                    // purchase result comes back to the purchase listener.
                    BillingResult result = mBillingClientService.launchBillingFlow(Android_Utils.getActivity(), purchaseParams);
                    LOGDEBUG("Starting purchasing: mBillingClientService.launchBillingFlow return with result : " + result.getResponseCode());

                    // ITEM_ALREADY_OWNED can be returned synchronously here. parseErrorCode then
                    // restores the owned premium state without a purchase.
                    if(result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
                    {
                        parseErrorCode(iapItem.skuDetails.getSku(), result.getResponseCode());
                    }
                }
                else
                {
                    // Reports non-silently that the existing premium state is restored and ends
                    // the process. Here that is the only place the busy flag gets cleared without
                    // a Play response.
                    saveUserPremimStatePurchase(productIAB, mStateUserPurchaseIABProduct, IAP_STATE_RESTORED, false);
                    finishPurchasingProcess(false, "");
                }
            }
            else
            {

                Log.d(TAG, "IAB Purchase Product start purchasing (normal item) sku : " + productIAB);
                // Regular items are bought regardless of premium state.
                mIsOnPurchasingProduct = true;

                Android_IAB_Google_Item iapItem = (Android_IAB_Google_Item)item;
                if(iapItem == null || !iapItem.isValid())
                {
                    LOGDEBUG("ERROR Starting purchasing: mSkuDetails = null");
                    finishPurchasingProcess(false, "SKU DETAIL or ITEM IAP ERROR ");
                    return;
                }

                F2FAndroidJNI.jni_callbackIAP(productIAB, IAP_STATE_START_MAKING_PURCHASE, false);

                BillingFlowParams purchaseParams =
                        BillingFlowParams.newBuilder()
                                .setSkuDetails(iapItem.skuDetails)
                                .build();

                BillingResult result = mBillingClientService.launchBillingFlow(Android_Utils.getActivity(), purchaseParams);
                LOGDEBUG("Starting purchasing: mBillingClientService.launchBillingFlow return with result : " + result.getResponseCode());
            }
        } else {


            if (mIsProductIABAvailable  == false) {
                Android_IABListener listenerPurchase = this.mIabListener;

                if (listenerPurchase != null)
                {
                    listenerPurchase.onGetProductResult(productIAB, false);
                }
                finishPurchasingProcess(true, "Product not available!");
            }
            else {

                finishPurchasingProcess(true, Android_Utils.getActivity().getResources().getString(R.string.invalid_purchase_item));
            }
        }
    }
    /**
     * Resets the purchase state so that purchaseProductInternal accepts a new purchase and the
     * purchase listener no longer refers to the old SKU.
     */
    private void finishPurchasingProcess(boolean forceHideDialog, String message)
    {
        mIsOnPurchasingProduct = false;
        mSKUInPurchaseProcess = "";

        LOGDEBUG("[ END purchaseProductInternal ]");
    }
    /**
     * Processes one purchase from the purchase listener. It returns true only for a PURCHASED
     * purchase, which is reported as succeeded, tracked and then acknowledged or consumed.
     */
    private boolean handlePurchaseInternal(final Purchase purchase)
    {
        String sku = purchase.getSkus().get(0);
        int premiumPack = containTheSKUPremium(sku);

        Android_IAB_Item item = getItemBySKU(sku);
        // The item must be registered, because its type is read directly. Premium types keep the
        // purchase and acknowledge it, while other types consume it.
        if(item.type == 2 || item.type == 3)
        {
            if(premiumPack != -1) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    LOGDEBUG("handlePurchaseInternal : buy IAP complete");
                    // Saves the new premium state (0 or 1) and reports IAP_STATE_SUCCEED
                    // non-silently before the tracking event.
                    saveUserPremimStatePurchase(sku, premiumPack, IAP_STATE_SUCCEED, false);
                    Android_Tracking.trackEvent(0, "af_purchase", "{\"sku\":\"" + sku + "\"}");

                    // Premium purchases are acknowledged rather than consumed, so they stay owned
                    // and can be restored later by queryPurchaseInternal.
                    handleAcknowledgedPurchase(purchase);

                    return true;
                } else {
                    Log.e(TAG, "ERROR : handlePurchaseInternal: the item IAP with sku " + sku + " have been invoked");
                    saveUserPremimStatePurchase(sku, -1, IAP_STATE_ADS_HAVE_ITEM_REVOKE, true);
                }
            }
        }
        else
        {
            // A non-PURCHASED (pending) regular purchase is reported silently as revoked and is
            // neither consumed nor acknowledged.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                LOGDEBUG("handlePurchaseInternal : buy IAP complete");
                F2FAndroidJNI.jni_callbackIAP(sku, IAP_STATE_SUCCEED, false);
                Android_Tracking.trackEvent(0, "af_purchase", "{\"sku\":\"" + sku + "\"}");

                // Consuming the purchase lets the same regular item be bought again.
                handleConsumPurchase(purchase);

                return true;
            } else {
                Log.e(TAG, "ERROR : handlePurchaseInternal: the item IAP with sku " + sku + " have been invoked");
                F2FAndroidJNI.jni_callbackIAP(sku, IAP_STATE_ADS_HAVE_ITEM_REVOKE, true);
            }
        }

        return false;
    }
    /**
     * Acknowledges a purchase Play has not recorded as acknowledged. The response is only logged,
     * so a failure leaves isAcknowledged() false and a later restore tries again.
     */
    private void handleAcknowledgedPurchase(final Purchase purchase)
    {
        if(purchase == null)
        {
            Log.e(TAG, "ERROR : handleAcknowledgedPurchase : purchase = null");
            return;
        }
        // Already-acknowledged purchases are skipped, so repeated restores of the same owned item
        // send no further requests.
        if (!purchase.isAcknowledged()) {

            if(mBillingClientService != null) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                mBillingClientService.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        LOGDEBUG("handleAcknowledgedPurchase : onAcknowledgePurchaseResponse with result code : " + billingResult.getResponseCode() +
                                " and message is : " + billingResult.getDebugMessage() );


                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                        } else {

                        }
                    }
                });
            }
            else
            {

                Log.e(TAG, "ERROR : handleAcknowledgedPurchase :  mBillingClientService = null");
            }
        }
    }
    /**
     * Consumes a regular item's purchase by its token. The response is only logged.
     */
    private void handleConsumPurchase(final Purchase purchase)
    {
        if(purchase == null)
        {
            Log.e(TAG, "ERROR : handleConsumPurchase : purchase = null");
            return;
        }
        if(mBillingClientService != null) {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {

                    LOGDEBUG("handleConsumPurchase : onConsumeResponse with result code : " + billingResult.getResponseCode() +
                            " and message is : " + billingResult.getDebugMessage() +
                            "with sku : " + purchaseToken );


                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    } else {

                    }
                }
            };

            mBillingClientService.consumeAsync(consumeParams, listener);
        }
        else
        {

            Log.e(TAG, "ERROR : handleAcknowledgedPurchase :  mBillingClientService = null");
        }
    }

    /**
     * Turns a billing response code into a log message and returns it. Only the already-owned case
     * (7, the code passed from purchaseProductInternal) changes state.
     */
    private String parseErrorCode(String sku, int vResultCode){
        String textMessage = "";
        switch (vResultCode) {
            case 1:
                textMessage = "User pressed back or canceled a dialog";
                break;
            case 2:
                textMessage = "Network connection is down";
                break;
            case 3:
                textMessage = "Billing API version is not supported for the type requested";
                break;
            case 4:
                textMessage = "Requested product is not available for purchase";
                break;
            case 5:
                textMessage = "Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or " +
                        "properly set up for In-app Billing in Google Play, or does not have the necessary permissions in its manifest";
                break;
            case 6:
                textMessage = "Fatal error during the API action";
                break;
            case 7:
                // An already-owned premium SKU is restored as RESTORE_FROM_RECEIPT_SUCCEED. For a
                // non-premium SKU premiumPack is -1, and only the message is logged.
                int premiumPack = containTheSKUPremium(sku);
                textMessage = "Item is already owned with sku : " + sku + " and state : " + premiumPack;
                if(premiumPack != -1) {
                    saveUserPremimStatePurchase(sku, premiumPack, IAP_STATE_RESTORE_FROM_RECEIPT_SUCCEED, false);
                }
                break;
            case 8:
                textMessage = "Failure to consume since item is not owned";
                break;
            default:
                textMessage = "";
        }
        // Every code is logged at error level, including the default case, which logs an empty
        // message.
        Log.e(LOG, textMessage);
        return textMessage;
    }
    private void showAlertDialogIAP(String message) {
        Activity mcontext = Android_Utils.getActivity();
        mcontext.runOnUiThread(new Runnable() {
            public void run() {
                Android_Utils.onShowDialog("", message, Android_Utils.getActivity().getResources().getString(android.R.string.ok), "", 0, 3);
            }
        });
    }


    /**
     * Reports state to native code and updates the premium state in memory, in NO_AD_SAVE and in
     * native setPremiumUserInfo. premiumPack is -1 for none, 0 for remove-ads and 1 for
     * subscription.
     */
    private void saveUserPremimStatePurchase(String productIAB,  int premiumPack, int state, boolean silentMode )
    {
        // IAP_STATE_NOT_CALL only resets the stored state. Every other state first reaches
        // jni_callbackIAP with the caller's silentMode.
        if(state != IAP_STATE_NOT_CALL)
            F2FAndroidJNI.jni_callbackIAP(productIAB, state, silentMode);


        // Offline, the caller's premiumPack is replaced by the stored value, so a failed check
        // without network does not wipe a saved purchase. For example, stored 0 with premiumPack
        // -1 keeps 0.
        if(Android_Utils.getInternetState() ==  0 && state !=  IAP_STATE_NOT_CALL)
        {
            premiumPack = UserValue.getValueDataInt(F2FAndroidJNI.NO_AD_SAVE, -1);
        }

        // With Play Pass, a subscription seen once stays sticky for this instance, and changes of
        // the value are reported to native code.
        if(SUPPORT_GOOGLE_PLAY_PASS)
        {
               // -2 marks "never saved", which is different from the real -1 state.
               int prevSubcibleState = UserValue.getValueDataInt(F2FAndroidJNI.PREVIOUS_SUBCRIBLE_STATE, -2);

            // The sticky flag is set only by a subscription value and is never cleared in this
            // class.
            if(premiumPack == 1)
                mHavePlayPassPurchase = true;

            mStateUserPurchaseIABProduct = premiumPack;

            // Once the sticky flag is set, any non-negative state becomes 1. For example, a later
            // restore of the remove-ads item (0) still leaves 1, while -1 is kept as -1.
            if(mHavePlayPassPurchase && mStateUserPurchaseIABProduct != -1) {
                mStateUserPurchaseIABProduct = 1;
            }

            boolean subcribleStateChange;
            // A change is reported when nothing was saved before or the value differs. For
            // example, prev -2 and new 0 gives a change reported as (-2, 0), and prev 0 with new 0
            // gives none.
            if(prevSubcibleState != -2 && prevSubcibleState == mStateUserPurchaseIABProduct)
                subcribleStateChange = false;
            else
                subcribleStateChange = true;

            if(subcribleStateChange == true) {
                UserValue.saveValueInt(F2FAndroidJNI.PREVIOUS_SUBCRIBLE_STATE, mStateUserPurchaseIABProduct);
                F2FAndroidJNI.infoPlayPassChangeHandler(prevSubcibleState, mStateUserPurchaseIABProduct);
            }

            // Any owned premium state notifies the listener with the product id, including
            // restores and already-owned results, not only new purchases.
            if (mStateUserPurchaseIABProduct != -1) {
                if (mIabListener != null) {
                    mIabListener.onPurchaseProductSuccess(productIAB);
                }
            }

            // With Play Pass, NO_AD_SAVE stores only -1 or 0, so a subscription value of 1 is
            // never persisted there. The second check writes the same value 0 again.
            if(mStateUserPurchaseIABProduct != 1)
                UserValue.saveValueInt(F2FAndroidJNI.NO_AD_SAVE, mStateUserPurchaseIABProduct);
            if(mStateUserPurchaseIABProduct == 0)
                UserValue.saveValueInt(F2FAndroidJNI.NO_AD_SAVE, mStateUserPurchaseIABProduct);

            // Native code is always given the final state, even when it did not change.
            F2FAndroidJNI.setPremiumUserInfo(productIAB, mStateUserPurchaseIABProduct);

            LOGDEBUG("saveUserPremimStatePurchase : setPremiumUserInfo : mStateUserPurchaseIABProduct : " +  mStateUserPurchaseIABProduct);
        }
        else
        {
            // Without Play Pass, the given value is taken as is and always persisted, so -1
            // overwrites any saved purchase whenever this runs online.
            mStateUserPurchaseIABProduct = premiumPack;

            UserValue.saveValueInt(F2FAndroidJNI.NO_AD_SAVE, mStateUserPurchaseIABProduct);
            if (mStateUserPurchaseIABProduct != -1) {
                if (mIabListener != null) {
                    mIabListener.onPurchaseProductSuccess(productIAB);
                }
            }

            F2FAndroidJNI.setPremiumUserInfo(productIAB, mStateUserPurchaseIABProduct);
        }
    }

    /**
     * Splits the Play price string into a number part and a currency code and stores them, with
     * SkuDetails, on the registered item, then registers the item with native code. Empty prices
     * or SKUs are ignored.
     */
    private void setDetailIAPItem(String sku, String priceCurrencyCode, String originPrice, SkuDetails skuDetails)
    {

        if(!originPrice.isEmpty() && !sku.isEmpty()) {
            char[] price = originPrice.toCharArray();
            String currencyPricePart = "";
            String numberPricePart = "";
            // Digits, '.' and ',' go to the number part and every other character to the currency
            // part. For example, "€4,99" gives "4,99" and "€", and "1 234,00 ₫" gives "1234,00"
            // and " ₫".
            for(int i = 0; i < price.length; i++)
            {
                if((price[i] >= '0' && price[i] <= '9' ) || price[i] == '.' || price[i] == ',')
                    numberPricePart += price[i];
                else
                    currencyPricePart += price[i];
            }
            // Play's currency code is used directly when it is present. The symbol lookup below
            // runs only when it is empty.
            currencyIAP = priceCurrencyCode;

            // The currency part is stripped of whitespace and matched exactly against each known
            // currency symbol. Currency.getAvailableCurrencies needs API 19, which is why the
            // version check is there. If nothing matches, currencyIAP stays empty.
            if(currencyIAP.isEmpty())
            {
                String string = currencyPricePart.replaceAll("\\s","");

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                    for (Currency currency : Currency.getAvailableCurrencies()) {
                        Log.e(TAG,currency.toString() + " " +  currency.getCurrencyCode() + " "  + currency.getSymbol() + " " + string);
                        String currencyStr = currency.getSymbol();
                        if(currencyStr.equals(string))
                        {
                            currencyIAP = currency.toString();
                            break;
                        }

                    }
                }
            }

            // Details for an unregistered SKU are dropped. Every registered item is an
            // Android_IAB_Google_Item, which makes the cast valid.
            Android_IAB_Item baseItem = getItemBySKU(sku);


            if(baseItem != null) {
                Android_IAB_Google_Item item = (Android_IAB_Google_Item)baseItem;
                item.numberPrice = numberPricePart;
                // The display price puts the number before the code, for example "4,99" and "EUR"
                // give "4,99 EUR", whatever order Play used.
                item.stringPrice = numberPricePart + " " + currencyIAP;
                item.skuDetails = skuDetails;

                // The item is valid here because skuDetails was just set.
                F2FAndroidJNI.addItemIAP(sku, item.stringPrice, item.type, item.isValid());
            }
        }
    }
    /**
     * Fills the premium map from the configured ADS_ID product ids when it is empty: the
     * remove-ads id as type 2 and the subscription id as type 3. An empty id is skipped.
     */
    private void checkCreatePremiumItems()
    {
        if(mListPremiumItems == null)
            mListPremiumItems = new HashMap<>();

        // The defaults are added only when no premium item is registered, so any item added
        // through addListItemIAP overrides both.
        if(mListPremiumItems.isEmpty()) {
            String productIAB = Android_Utils.ADS_ID(ADS_ID.ID_IAP_REMOVEADS_IDENTIFIER);
            if(!productIAB.isEmpty())
                mListPremiumItems.put(productIAB, new Android_IAB_Google_Item(productIAB, 2));

            productIAB = Android_Utils.ADS_ID(ADS_ID.ID_IAP_SUBSCRIPTION_ID);
            if(!productIAB.isEmpty())
                mListPremiumItems.put(productIAB, new Android_IAB_Google_Item(productIAB, 3));
        }
    }
    // return 0 no ads
    // return 1 subscription
    // return -1 no pack IAP
    private int containTheSKUPremium(String sku)
    {
        // Creates the default premium items first, so a SKU can be classified before
        // addListItemIAP has been called.
        checkCreatePremiumItems();
        if (mListPremiumItems.containsKey(sku))
        {
            // Type 2 gives 0, and any other premium type, in practice 3, gives 1. SKUs outside the
            // premium map give -1.
            if(mListPremiumItems.get(sku).type == 2)
                return 0;
            else
                return 1;
        }

        return -1;
    }
    /**
     * Builds the id list for one SkuDetails query. For example, with remove-ads (2), a
     * subscription (3) and a regular item "coins", type 0 gives [remove-ads, coins] and type 1
     * gives [subscription]. With Play Pass, the subscription is also in the type 0 list.
     */
    private List<String> createSKUList(int type)// type == 0 => inapp items, type == 1 => subscription
    {
        checkCreatePremiumItems();

        final List<String> skuList = new ArrayList<>();

        for(Map.Entry<String, Android_IAB_Item> item : mListPremiumItems.entrySet())
        {
            Android_IAB_Item subItem = item.getValue();
            if(type == 0 && (subItem.type == 2 || (subItem.type == 3 && SUPPORT_GOOGLE_PLAY_PASS)))
                skuList.add(item.getKey());
            else if(type == 1 && subItem.type == 3)
                skuList.add(item.getKey());
        }

        // Regular items are always queried as INAPP products.
        if(type == 0) {

            // add inapp item
            if (mListIAPItems != null && !mListIAPItems.isEmpty()) {

                for (Map.Entry<String, Android_IAB_Item> item : mListIAPItems.entrySet()) {
                    skuList.add(item.getKey());
                }
            }
        }

        return skuList;
    }

    /**
     * Created once in onInit and set back to null only by onFinish after a completed connection.
     */
    private BillingClient mBillingClientService;
    private GoogleSignInClient mGoogleSignInClient ;

    private Android_IABListener mIabListener;
    /**
     * True only between a successful setup and a disconnect, failure or onFinish.
     * queryInventoryAsync checks it before loading.
     */
    private boolean mIsInitIAPServiceComplete = false;
    /**
     * True while startConnection is pending. It prevents duplicate connection attempts.
     */
    private boolean mIsOnSettingUpBillingService = false;

    //IAP product
    private boolean mIsProductIABAvailable = false;
    /**
     * True from the start of a product load until the INAPP details callback. It blocks
     * overlapping loads.
     */
    private boolean mIsOnGettingProductIAB = false;
    /**
     * In-memory premium state: -1 means not known or none, 0 remove-ads, 1 subscription. Only
     * saveUserPremimStatePurchase writes it.
     */
    private int mStateUserPurchaseIABProduct = -1;
    /**
     * Set when a Play purchase flow is launched and cleared by finishPurchasingProcess.
     */
    private boolean mIsOnPurchasingProduct = false;
    private boolean mIsOnQueryMostRecentProduct = false;
    private queryPurchaseHistoryListener mQueryPurchaseHistoryListener = null;
    /**
     * Receives per-product results of the latest queryInventoryAsync call. It is shared between
     * the cached replay and the two-step Play query.
     */
    private queryInventoryFinishedListener mQueryItemFinishListener = null;
    /**
     * Sticky marker for a subscription seen with Play Pass support, used by
     * saveUserPremimStatePurchase to keep the state at 1.
     */
    private boolean mHavePlayPassPurchase = false;

    /**
     * SKU of the purchase in progress, "" when idle. The purchase listener reads it for failures
     * that name no product.
     */
    private String mSKUInPurchaseProcess = "";

    /**
     * Query-type codes for queryPurchaseInternal. They match the 0 and 1 that createSKUList takes
     * for INAPP and subscription lists.
     */
    private static final int ITEM_INAPP = 0;
    private static final int ITEM_SUBS = 1;

    /**
     * Premium products (types 2 and 3) keyed by product id. Lookups prefer this map, and only its
     * items can restore premium state.
     */
    private HashMap<String, Android_IAB_Item> mListPremiumItems = null;


    /**
     * Regular products (all other types) keyed by product id. They are consumed after purchase and
     * reported only through jni_callbackIAP.
     */
    private HashMap<String, Android_IAB_Item> mListIAPItems = null;

    /**
     * Factory that returns a new, uninitialized manager. onInit must be called before use.
     */
    public static Android_IAB create() {
        return new Android_IAB_Google();
    }

    /**
     * True when ads are disabled by configuration or the current manager reports any premium state
     * (0 or 1).
     */
    public static boolean isUserRemoveAds(){
        if(Android_Utils.NO_ADS)
            return true;

        return Android_Utils.getActivity().getIABMgr().getStatePremiumIAP() == -1 ? false : true;

    }

    /**
     * Returns 0 when ads are disabled by configuration, otherwise the manager's -1, 0 or 1 premium
     * state.
     */
    public static int stateUserRemoveAds(){
        if(Android_Utils.NO_ADS)
            return 0;

        return Android_Utils.getActivity().getIABMgr().getStatePremiumIAP();
    }

    /**
     * Shared by all instances. The value 1 makes the next restore in queryItemAndRestore open the
     * premium store, and reading it resets it to -1.
     */
    private static int isOpenStore = -1;

    public interface queryPurchaseHistoryListener
    {
        void onResult(BillingResult billingResult, List<PurchaseHistoryRecord> list );
    }

    /**
     * Called once per product after a detail load or cached replay, with productID "" and
     * succeed=false when the INAPP load fails.
     */
    public interface queryInventoryFinishedListener
    {
        void onQueryInventoryFinished(String productID, boolean succeed, boolean silent);
    }


    /**
     * Registered product plus the SkuDetails needed to launch its purchase flow. As an inner
     * class, each instance holds a reference to its manager.
     */
    public class Android_IAB_Google_Item extends Android_IAB_Item
    {

        public Android_IAB_Google_Item(String product, int type)
        {
            super();
            this.productID = product;
            this.type = type;
        }

        protected SkuDetails skuDetails = null;   // thong tin de thanh toan cho moi item

        /**
         * An item is purchasable only after setDetailIAPItem has stored its SkuDetails. Until then
         * purchaseProductInternal rejects it and the cached inventory replay reports it as failed.
         */
        @Override
        public boolean isValid()
        {
            return skuDetails != null;
        }
    }
}
