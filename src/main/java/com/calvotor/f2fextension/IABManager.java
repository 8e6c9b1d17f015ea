/*
 * Manages a single in-app product through the Google Play billing service interface, as a lazily
 * created singleton. InitIABHelper must supply the billing service and activity first.
 * QueryListProducts then fetches the product's price, saves it and marks the product available,
 * which PurchaseProducts and RestoreProducts need before they use the service. When the product is
 * unavailable and no Google account is signed in, those two may start Google sign-in instead.
 * Outcomes are reported as IAP_STATE_* codes through f2fextensionInterface.callbackIAP, stored as
 * the saved no-ads flag, and shown in alert dialogs. isPurchasing blocks a second purchase until
 * FinishPurchase clears it.
 */
package com.calvotor.f2fextension;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class IABManager {
    /**
     * State codes passed to f2fextensionInterface.callbackIAP; parseErrorCode sends CANCEL for
     * response 1 and FAILED for every other code.
     */
    public static int IAP_STATE_SUCCEED 			= 0;
    public static int IAP_STATE_FAILED 				= 1;
    public static int IAP_STATE_CANCEL 				= 2;
    public static int IAP_STATE_START_RESTORING 	= 3;
    public static int IAP_STATE_START_MAKING_PURCHASE = 4;
    public static int IAP_STATE_RESTORED 			= 5;

    public static final String PRODUCT_ID = Utils.ADS_ID(ADS_ID.ID_IAP_REMOVEADS_IDENTIFIER);

    private GoogleSignInClient mGoogleSignInClient;
    private String LOG = "IAB_SMB";
    private String TAG = "IAB_SMB";
    private IInAppBillingService mService;
    private IABListerner iabListerner;
    public boolean isProductAvailable = false;
    private boolean isPurchasing = false;
    /**
     * In-memory purchase state, set only by SavePurchasedProduct; IsPurchasedProduct returns it
     * while online and reads the saved flag while offline.
     */
    private boolean mHasPurchasedProduct = false;

    private Date dateOfReleaseApp;
    private Activity mActivity;
    private ServiceConnection mServiceConn;
    /**
     * Request code for the purchase screen; the sign-in flow uses 9001.
     */
    public static final int PICK_IAP = 1001 ;
    private static IABManager __instance = null;

    private IABManager() {
    }

    public static IABManager getInstance() {
        if (__instance == null) {
            __instance = new IABManager();
        }
        return __instance;
    };

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Must run before the query, purchase and restore methods, which read mService and mActivity.
     */
    public void InitIABHelper(IInAppBillingService mService, ServiceConnection mServiceConn, Activity activity) {

        this.mService = mService;
        this.mActivity = activity;
        this.dateOfReleaseApp = new Date(117,4,1);

        Log.i(LOG, "dateOfReleaseApp = " + dateOfReleaseApp.getTime() + " - string : " + dateOfReleaseApp.toString());
    };

    /**
     * Static so a listener can be registered through the class; a later call replaces the earlier
     * listener.
     */
    public static void RegisterIABLister(IABListerner lister) {
        IABManager.getInstance().iabListerner = lister;
    }

    public void QueryListProducts() {

        // Without a service the query returns at once and isProductAvailable stays false.
        if (mService == null) {
            return;
        }

        ArrayList<String> skuList = new ArrayList<String>();
        skuList.add(PRODUCT_ID);
        Bundle querySkus = new Bundle();

        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        try {
            Log.d(LOG, mActivity.getPackageName());

            // Billing API version 3 with the inapp type; a response code of 0 means success.
            Bundle skuDetails = mService.getSkuDetails(3, mActivity.getPackageName(), "inapp", querySkus);
            int response = skuDetails.getInt("RESPONSE_CODE");
            if (response == 0) {
                Log.i(LOG, "Success");
                ArrayList<String> responseList
                        = skuDetails.getStringArrayList("DETAILS_LIST");

                // Only the entry whose productId equals PRODUCT_ID is used: its price string goes
                // to AdvertisementManager, is saved under LOCALE_CURRENCY, and marks the product
                // available.
                for (String thisResponse : responseList) {
                    JSONObject object = new JSONObject(thisResponse);
                    String productid = object.getString("productId");
                    String price = object.getString("price");
                    if (productid.equals(PRODUCT_ID)) {
                        Log.i(LOG, "product = " + productid + " price = " + price);
                        AdvertisementManager.setPriceStringIAP(price);

                        SharedPreferences prefs = mActivity.getSharedPreferences("MyPreferences", mActivity.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(f2fextensionWrapper.LOCALE_CURRENCY, price);
                        editor.apply();

                        isProductAvailable = true;

                        queryProductCompleted();
                    }
                }
            } else {
                // Failure paths here call FinishPurchase without a dialog; parseErrorCode also
                // reports CANCEL or FAILED to callbackIAP.
                FinishPurchase(false, parseErrorCode(response));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            FinishPurchase(false, e.toString());
            return;
        } catch (JSONException e) {
            e.printStackTrace();

            FinishPurchase(false, e.toString());
        }
    };

    public void queryProductCompleted() {

    };
    /**
     * The flag is ignored; both overloads follow the same path.
     */
    public void PurchaseProducts(boolean isAds) {
        PurchaseProducts();
    };
    public void PurchaseProducts() {
        Log.d(TAG, "IAB Purchase Product called");

        // Offline attempts end at once with an error dialog, before sign-in or the service is
        // touched.
        if (!AppStatus.haveNetworkConnection()) {
            FinishPurchase(true,"Internet Connection error!");
            return;
        }

        // see if I already have Google Play login details
        if ((!isProductAvailable) && (GoogleSignIn.getLastSignedInAccount(mActivity) == null)) {

            // The sign-in client is built once and reused by later calls, including those from
            // RestoreProducts.
            if (mGoogleSignInClient == null) {
                // Request signIn
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .build();
                // Build a GoogleSignInClient with the options specified by gso.
                mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso);
            }
            // Starts Google sign-in with request code 9001 and returns; nothing in this method
            // resumes the purchase after sign-in.
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            mActivity.startActivityForResult(signInIntent, 9001);
            return;
        }

        // An unavailable product notifies the listener and shows a dialog, while a purchase
        // already in progress shows the invalid-item string.
        if (!isProductAvailable || isPurchasing) {
            if (!isProductAvailable) {
                if (iabListerner != null) {
                    iabListerner.onProductUnAvailable();
                }

                FinishPurchase(true, "Product not available!");
            } else {
                FinishPurchase(true, mActivity.getResources().getString(R.string.invalid_purchase_item) );
            }

            return;
        }
        Log.d(TAG, "IAB Purchase Product passed isProductAvailable isPurchasing");
        //Check isPurchased before make the purchase
        if(IsPurchasedProduct() == false) {
            Log.d(TAG, "IAB Purchase Product start purchasing");

            try {
                // Set before the service call, so a second call is refused until FinishPurchase
                // clears the flag.
                isPurchasing = true;
                Bundle buyIntentBundle = mService.getBuyIntent(3, mActivity.getPackageName(),
                        PRODUCT_ID, "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");

                int returnCode = buyIntentBundle.getInt("RESPONSE_CODE");
                if (returnCode == 0) {
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    // Opens the Play purchase screen; its result returns to the activity with
                    // request code PICK_IAP, so START_MAKING_PURCHASE only signals that the flow
                    // opened.
                    mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                            PICK_IAP, new Intent(),
                            Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue(),
                            Integer.valueOf(0).intValue());

                    f2fextensionInterface.callbackIAP(IAP_STATE_START_MAKING_PURCHASE);

                } else {
                    // A non-zero code shows a dialog with its text, and parseErrorCode also sends
                    // CANCEL or FAILED.
                    FinishPurchase(true, parseErrorCode(returnCode));
                }
            } catch (RemoteException e) {

                f2fextensionInterface.callbackIAP(IAP_STATE_FAILED);
                FinishPurchase(true, "IAB Purchase Product failed " + e.toString());
            } catch (IntentSender.SendIntentException e) {

                f2fextensionInterface.callbackIAP(IAP_STATE_FAILED);
                FinishPurchase(true, "IAB Purchase Product failed " + e.toString()) ;

            } catch (Exception e) {

                f2fextensionInterface.callbackIAP(IAP_STATE_FAILED);
                FinishPurchase(true, "IAB Purchase Product failed " + e.toString());
            }

        }
        else {

            // Already owned: the saved flag is written again and a message dialog is shown, then
            // FinishPurchase clears isPurchasing without a second dialog.
            f2fextensionInterface.callbackIAP(IAP_STATE_RESTORED);
            SavePurchasedProduct(true);
            showAlertDialogIAP(mActivity.getResources().getString(R.string.already_purchase));

            FinishPurchase(false, "");
            return;
        }

    };

    /**
     * Always clears isPurchasing; when showdialog is true it shows the GETSTR(98) text, with the
     * error message appended when value is not empty.
     */
    public void FinishPurchase(boolean showdialog, String value) {
        isPurchasing = false;

        if (showdialog) {
            if(value.isEmpty()){
                showAlertDialogIAP(f2fextensionInterface.GETSTR(98));
            } else {
                Log.d(TAG, value);
                showAlertDialogIAP(f2fextensionInterface.GETSTR(98) + " error message : "+ value);
            }
        }
    };

    /**
     * Refreshes product info if needed, then asks the billing service which items are owned and
     * saves and reports the result.
     */
    public void RestoreProducts(boolean showAlertDialog, boolean needOpenStore) {
        Log.d(TAG, "IAB restore product called");

        // The query blocks on the service call, so isProductAvailable may already be true by the
        // next check.
        if (!isProductAvailable) {
            QueryListProducts();
        }

        // Sign-in starts only when the caller asked to open the store, the product is still
        // unavailable and no Google account is signed in.
        if ( (!isProductAvailable) && (needOpenStore)) {
            if ( (GoogleSignIn.getLastSignedInAccount(mActivity) == null) ) {

                if (mGoogleSignInClient == null) {
                    // Request signIn
                    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestEmail()
                            .build();
                    // Build a GoogleSignInClient with the options specified by gso.
                    mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso);
                }
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                mActivity.startActivityForResult(signInIntent, 9001);
                return;
            }
        }

        if (isProductAvailable) {
            if(IsPurchasedProduct()==false) {
                f2fextensionInterface.callbackIAP(IAP_STATE_START_RESTORING);

                Log.d(TAG, "IAB restore product called 1");
                try {
                    // A null continuation token requests owned items from the start.
                    Bundle ownedItems = mService.getPurchases(3, mActivity.getPackageName(), "inapp", null);

                    int response = ownedItems.getInt("RESPONSE_CODE");

                    Log.d(TAG, "IAB restore product called s11: " + response);

                    if (response == 0) {
                        ArrayList ownedSkus =
                                ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                        ArrayList purchaseDataList =
                                ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList signatureList =
                                ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        String continuationToken =
                                ownedItems.getString("INAPP_CONTINUATION_TOKEN");


                        boolean hasPurchasedProduct = false;
                        // The three lists are read in step by index; the loop stops at the first
                        // sku equal to PRODUCT_ID, and signatures are only logged.
                        for (int i = 0; i < purchaseDataList.size(); ++i) {
                            String purchaseData = (String) purchaseDataList.get(i);
                            String signature = (String) signatureList.get(i);
                            String sku = (String) ownedSkus.get(i);

                            Log.d(TAG, "IAB restore: " + purchaseData + "=" + signature + "=" + sku);

                            if (sku.equals(PRODUCT_ID)) {
                                Log.d(TAG, "IAB restore product unlock");
                                hasPurchasedProduct = true;
                                break;
                            }
                        }

                        // Both outcomes overwrite the saved flag, so a successful query that lacks
                        // the product clears an earlier purchase record; with needOpenStore, the
                        // activity is cast to f2fextensionWrapper to open the premium store.
                        if (hasPurchasedProduct) {
                            SavePurchasedProduct(true);

                            f2fextensionInterface.callbackIAP(IAP_STATE_RESTORED);
                        } else {
                            SavePurchasedProduct(false);

                            f2fextensionInterface.callbackIAP(IAP_STATE_FAILED);

                            if (needOpenStore) {
                                ((f2fextensionWrapper) mActivity).openPremiumStore();
                            }
                        }
                    } else {
                        // parseErrorCode logs the text and reports CANCEL or FAILED, and then
                        // FAILED is sent as well.
                        parseErrorCode(response);

                        f2fextensionInterface.callbackIAP(IAP_STATE_FAILED);
                    }
                } catch (RemoteException e) {

                    e.printStackTrace();
                    f2fextensionInterface.callbackIAP(IAP_STATE_FAILED);
                }
            }
            else {
                // Already owned according to IsPurchasedProduct: reported as restored and saved
                // again, returning before the final premium check.
                f2fextensionInterface.callbackIAP(IAP_STATE_RESTORED);
                SavePurchasedProduct(true);
                FinishPurchase(false, "");
                return;
            }
        } else {

            // With no product info, the result falls back to IsPurchasedProduct, which reads the
            // saved flag when offline.
            if(IsPurchasedProduct())
                f2fextensionInterface.callbackIAP(IAP_STATE_RESTORED);
            else
                f2fextensionInterface.callbackIAP(IAP_STATE_FAILED);

            if (iabListerner != null) {
                iabListerner.onProductUnAvailable();
            }
        }
        Log.d(TAG, "IAB restore product called 2");
        // Reached on every path except the already-owned early return; a purchased product sets
        // premium user info here.
        if (IsPurchasedProduct()) {
            f2fextensionInterface.setPremiumUserInfo();
        }
    };

    /**
     * Writes the no-ads flag with apply, updates the in-memory copy, and on true sets premium info
     * and notifies the listener; false notifies no one.
     */
    public void SavePurchasedProduct(boolean value) {
        SharedPreferences prefs = this.mActivity.getSharedPreferences(
                "MyPreferences", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(f2fextensionInterface.NO_AD_SAVE, value);
        editor.apply();

        mHasPurchasedProduct = value;

        if (value == true) {
            f2fextensionInterface.setPremiumUserInfo();
            if (iabListerner != null) {
                iabListerner.onPurchaseProductSuccess();
            }
        }
    };

    /**
     * Online, returns the in-memory flag, which stays false until something saves it in this
     * process; offline, reads the saved preference. With no activity set, it returns false.
     */
    public boolean IsPurchasedProduct() {
        if (this.mActivity == null) {
            return false;
        }

        if(AppStatus.haveNetworkConnection())
            return mHasPurchasedProduct;
        else {
            return this.mActivity.getSharedPreferences(
                    "MyPreferences", Activity.MODE_PRIVATE).getBoolean(f2fextensionInterface.NO_AD_SAVE, false);
        }
    };

    /**
     * Maps a billing response code to text, logs it, and reports CANCEL for code 1 and FAILED
     * otherwise; unlisted codes such as 0 give an empty string and still report FAILED. Code 7
     * also starts a silent restore, which can itself query products.
     */
    private String parseErrorCode(int code) {
        String errorCode = "";
        switch (code) {
            case 1:
                errorCode = "User pressed back or canceled a dialog";
                break;
            case 2:
                errorCode = "Network connection is down";
                break;
            case 3:
                errorCode
                        = "Billing API version is not supported for the type requested";
                break;
            case 4:
                errorCode = "Requested product is not available for purchase";
                break;
            case 5:
                errorCode
                        = "Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for In-app Billing in Google Play, or does not have the necessary permissions in its manifest";
                break;
            case 6:
                errorCode = "Fatal error during the API action";
                break;
            case 7:
                errorCode = "Failure to purchase since item is already owned";
                RestoreProducts(false, false);
                break;
            case 8:
                errorCode = "Failure to consume since item is not owned";
                break;
        }
        Log.e(LOG, errorCode);
        if(code == 1){
            f2fextensionInterface.callbackIAP(IAP_STATE_CANCEL);
        } else {
            f2fextensionInterface.callbackIAP(IAP_STATE_FAILED);
        }
        return errorCode;
    };

    /**
     * Builds the dialog on the UI thread so callers on any thread can show it; the OK button only
     * closes it.
     */
    public void showAlertDialogIAP(final String content){
        final String text = content;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(mActivity)
                        .setMessage(text)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {  }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });
    }
}
