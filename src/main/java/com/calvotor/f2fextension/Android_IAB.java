/*
 * Provides in-app billing: state and item-type codes, store-opening helpers, and static queries
 * that go through the activity's billing manager from getIABMgr(). The dynamic methods are default
 * hooks: they do nothing, return false or "", getItemBySKU finds nothing, and getStatePremiumIAP
 * reports a premium user. Android_Utils.NO_ADS short-circuits the remove-ads queries before the
 * manager is consulted. Purchase results are reported through an Android_IABListener passed to
 * onInit.
 */
package com.calvotor.f2fextension;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class Android_IAB {

    // ============
    // STATIC PART
    // ============
    public static final boolean IAB_LOG_DEBUG = true;
    private static String TAG = "Android_IAB";
    private static String LOG = "Android_IAB";
    /**
     * Purchase-flow state codes: -1 means no call yet, and 0 to 14 name the outcomes and steps.
     */
    public static int IAP_STATE_NOT_CALL = -1;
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
     * Item kinds used as the Type argument of addListItemIAP and as Android_IAB_Item.type.
     */
    public static final int IAP_CONSUMABLE_ITEM = 0;
    public static final int IAP_DURABLE_ITEM = 1;
    public static final int IAP_REMOVEADS_ITEM = 2;
    public static final int IAP_SUBSCRIPTION_ITEM = 3;

    /**
     * Remove-ads status: only -1 counts as a free user; both 0 and 1 mean ads are removed.
     */
    public static final int STATE_FREE_ADS_USER = -1;
    public static final int STATE_PREMIUM_USER = 0;
    public static final int STATE_SUBSCRIPTON_USER = 1;

    protected static boolean SUPPORT_GOOGLE_PLAY_PASS = false;
    /**
     * The class is inner (not static), so creating an item requires an Android_IAB instance.
     * Prices default to empty strings, and the base isValid() always reports false.
     */
    public class Android_IAB_Item
    {
        public String productID = "";
        public String stringPrice = "";
        public String numberPrice = "";
        public int type;
        public Android_IAB_Item(){}
        public Android_IAB_Item(String id, int item_type){
            productID = id;
            type = item_type;
        }
        public boolean isValid(){
            return false;
        }
    }
    protected static String currencyIAP = "";
    public static void LOGDEBUG(String message) {
        if(IAB_LOG_DEBUG) {
            Log.v(TAG,message);
        }
    }
    protected static String getCurrencyIAP() {
        return currencyIAP;
    }
    /**
     * Returns "" when there is no manager or no item for the SKU; since the base getItemBySKU
     * returns null, a base manager always yields "".
     */
    protected static String getNumberIAP(String  skuKey){
        Android_IAB iabMgr = Android_Utils.getActivity().getIABMgr();
        if(iabMgr != null)
        {
            Android_IAB_Item item = iabMgr.getItemBySKU(skuKey);
            if(item != null)return item.numberPrice;
        }
        return "";
    }
    
    public static void onConnectBillingClient(){
        Android_IAB iabMgr = Android_Utils.getActivity().getIABMgr();
        iabMgr.connectBillingClient();
    }

    /**
     * Tries the market URI first, then the web store page if no activity can handle it, and shows
     * a toast if both fail; this overload always uses a fixed package id.
     */
    public void openPremiumStore() {
        try {
            Android_Utils.getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + "com.calvotor.sonic4ep2")));
        } catch (ActivityNotFoundException anfe) {
            try {
                Android_Utils.getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + "com.calvotor.sonic4ep2")));
            } catch (ActivityNotFoundException anfe2) {
                Android_Utils.onShowToast("Have error when open url https://play.google.com/store/apps/details?id=" + "com.calvotor.sonic4ep2");
            }
        }
    }

    /**
     * Same fallback chain as above, using this app's own package name.
     */
    public void openStore() {
        String packageName = Android_Utils.getActivity().getPackageName();
        try {
            Android_Utils.getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            try {
                Android_Utils.getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException anfe2) {
                Android_Utils.onShowToast("Have error when open url https://play.google.com/store/apps/details?id=" + packageName);
            }
        }
    }

    public void openPremiumStore(String packageName) {
        try {
            Android_Utils.getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            try {
                Android_Utils.getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException anfe2) {
                Android_Utils.onShowToast("Have error when open url https://play.google.com/store/apps/details?id=" + packageName);
            }
        }
    }

    /**
     * With NO_ADS set, the result is premium without consulting the manager; otherwise the
     * manager's state is returned as is.
     */
    public static int stateUserRemoveAds() {
        if (Android_Utils.NO_ADS)
            return STATE_PREMIUM_USER;
        Android_IAB iabMgr = Android_Utils.getActivity().getIABMgr();
        return iabMgr.getStatePremiumIAP();
    }

    /**
     * For example, a manager state of 0 (premium) or 1 (subscription) gives true, and only -1
     * gives false.
     */
    public static boolean isUserRemoveAds() {
        if (Android_Utils.NO_ADS)
            return true;
        Android_IAB iabMgr = Android_Utils.getActivity().getIABMgr();
        return (iabMgr.getStatePremiumIAP() != STATE_FREE_ADS_USER);
    }

    /**
     * Sets the flag and tells F2FAndroidJNI; nothing here clears the flag again.
     */
    public static void setSupportGooglePlayPass(){
        SUPPORT_GOOGLE_PLAY_PASS = true;
        F2FAndroidJNI.setSupportPlayPass();
    }
    public static boolean isSupportGooglePlayPass(){
        return SUPPORT_GOOGLE_PLAY_PASS;
    }
    // ============
    // DYNAMIC PART
    // ============
	public void onInit(Activity activity, Android_IABListener listener){
		
	}
	public void onFinish(){
		
	}
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
    protected void connectBillingClient() {
    }
    
    public boolean addListItemIAP(String premium_ID, int Type) {
        return false;
    }
    protected boolean isProductAvailable(){
        return false;
    }
    public void purchaseProducts(String id) {

    }

    public void restorePurchase(String restore_id, boolean noti_unavailable, boolean restore_stored) {

    }
    public void queryItemAndRestore(){

    }
    public String getPriceStringIAP(String product_id) {
        return "";
    }
    /**
     * Defaults to premium, so a base manager makes isUserRemoveAds() return true.
     */
    public int getStatePremiumIAP() {
        return STATE_PREMIUM_USER;
    }

    protected Android_IAB_Item getItemBySKU(String skuKey) {
        return null;
    }
}
