/*
 * Static hub that drives a host activity's banner, interstitial, rewarded-video and grid
 * cross-promotion ads through shared static fields. setActivity must run first, since init, reInit
 * and onDestroy post their work to mActivity's UI thread. initAdvertisement builds the grid view,
 * sets isInitialized and starts the MoPub SDK; only its completion callback creates the
 * interstitial, reward-video and banner objects, then replays banner positions and a grid-button
 * request made too early. Until then the show, load and has methods either queue the request or
 * return doing nothing. Also splits a store price string into amount and currency code, and logs
 * SDK versions.
 */
package com.calvotor.f2fextension;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import com.appsflyer.AppsFlyerLib;
import com.inmobi.sdk.InMobiSdk;
import com.ironsource.sdk.utils.SDKUtils;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.GooglePlayServicesBanner;
import com.mopub.mobileads.GooglePlayServicesInterstitial;
import com.mopub.mobileads.GooglePlayServicesRewardedVideo;
import com.calvotor.ptxpromo.GridInterstitial;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class AdvertisementManager {
    private static final boolean DEBUG = true;
    /**
     * Provider ids compared in initRewardVideo; the default field value 0 selects MoPub.
     */
    public static final int MOPUB_RV_PROVIDER = 0;
    public static final int IRONSOURCE_RV_PROVIDER = 1;
    /**
     * Interstitial type ids 0 to 3 chosen among in getAdsId; NUMBER_INTERS is their count.
     */
    public static final int MOPUB_INTERSTITIAL_PRESTITIAL = 0;
    public static final int MOPUB_INTERSTITIAL_INTERESTITIAL = 1;
    public static final int MOPUB_INTERSTITIAL_RESUME = 2;
    public static final int MOPUB_INTERSTITIAL_XPROMOTION = 3;
    public static final int NUMBER_INTERS = 4;

    static final String TAG = "f2fextension Ads";
    static final String TAG_SDK_VER = "F2F SDK VERSION";

    /**
     * Null until setActivity runs; init, reInit and onDestroy dereference it directly.
     */
    public static Activity mActivity;
    public static RelativeLayout mLayout;
    public static Android_BannerAds bannerAds;
    public static SegaGridAds gridAds;
    public static Android_InterstitialAds interAds;
    public static Android_RewardVideo rewardVideo;
    public static int android_rewardvideo_provider;
    /**
     * Set true before the SDK callback has built interAds and bannerAds, so the public methods
     * also test those objects for null.
     */
    static boolean isInitialized = false;
    /**
     * Records a grid-button request made before setup finished; initAdvertisement's callback acts
     * on it.
     */
    private static boolean mGridWaiting;

    /**
     * Banner positions requested before bannerAds existed, replayed in order by the SDK callback
     * and cleared by hideBannerAds.
     */
    private static List<Integer> mAdsStack = new ArrayList<Integer>();

    public static void setActivity(Activity activity, RelativeLayout layout) {
        mActivity = activity;
        mLayout = layout;
    }

    /**
     * Does nothing when MoPub has no personal-info manager yet, and the caller cannot tell.
     */
    public static void withdrawConsent() {
        PersonalInfoManager manager = MoPub.getPersonalInformationManager();
        if (manager != null) manager.revokeConsent();
    }

    /**
     * Returns true only if a manager existed and consent was granted through it.
     */
    public static boolean grantConsent() {
        PersonalInfoManager manager = MoPub.getPersonalInformationManager();
        if (manager != null) {
            manager.grantConsent();
            return true;
        }
        return false;
    }

    /**
     * Passing false changes nothing; this method can only force GDPR on.
     */
    public static void setGDPRApplicable(boolean applies) {
        PersonalInfoManager manager = MoPub.getPersonalInformationManager();
        if (manager != null && applies) {
            manager.forceGdprApplies();
        }
    }

    //////////////////////// SHOW ADS ///////////////////////

    public static void init() {
        // Posted to the UI thread; the NO_ADS check happens inside initAdvertisement.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initAdvertisement();
            }
        });
    }

    /**
     * Only rebuilds if a previous setup ran; the flag is cleared here, before posting, so the
     * posted initAdvertisement passes its guard.
     */
    public static void reInit() {

        if (Utils.NO_ADS)
            return;

        if (!isInitialized) return;

        isInitialized = false;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Banner and interstitial are destroyed and nulled; gridAds stays, so the grid
                // view is not rebuilt.
                if (interAds != null) {
                    interAds.onDestroy();
                    interAds = null;
                }
                if (bannerAds != null) {
                    bannerAds.onDestroy();
                    bannerAds = null;
                }

                initAdvertisement();
            }
        });

    }

    /**
     * Chooses the tablet or phone table, then the regular or _COPPA unit by age gate. Example:
     * type 1 on a phone for an under-age user returns ID_MOPUB_PHONE_INTERESTITIAL_COPPA.
     */
    static String getAdsId(int interType, boolean isTablet) {
        if (isTablet == true) {
            switch (interType) {
                case MOPUB_INTERSTITIAL_PRESTITIAL:
                    return AgeGatePolicy.isEnoughtAge() ? Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_PRESTITIAL) : Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_PRESTITIAL_COPPA);
                case MOPUB_INTERSTITIAL_INTERESTITIAL:
                    return AgeGatePolicy.isEnoughtAge() ? Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_INTERESTITIAL) : Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_INTERESTITIAL_COPPA);
                case MOPUB_INTERSTITIAL_RESUME:
                    return AgeGatePolicy.isEnoughtAge() ? Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_RESUME_INTERSTITIAL) : Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_RESUME_INTERSTITIAL_COPPA);
                case MOPUB_INTERSTITIAL_XPROMOTION:
                    return AgeGatePolicy.isEnoughtAge() ? Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_XPROMOTE_INTERSTITIAL) : Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_XPROMOTE_INTERSTITIAL_COPPA);
            }
        } else {
            switch (interType) {
                case MOPUB_INTERSTITIAL_PRESTITIAL:
                    return AgeGatePolicy.isEnoughtAge() ? Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_PRESTITIAL) : Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_PRESTITIAL_COPPA);
                case MOPUB_INTERSTITIAL_INTERESTITIAL:
                    return AgeGatePolicy.isEnoughtAge() ? Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_INTERESTITIAL) : Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_INTERESTITIAL_COPPA);
                case MOPUB_INTERSTITIAL_RESUME:
                    return AgeGatePolicy.isEnoughtAge() ? Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_RESUME_INTERSTITIAL) : Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_RESUME_INTERSTITIAL_COPPA);
                case MOPUB_INTERSTITIAL_XPROMOTION:
                    return AgeGatePolicy.isEnoughtAge() ? Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_XPROMOTE_INTERSTITIAL) : Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_XPROMOTE_INTERSTITIAL_COPPA);
            }
        }

        // Reached only for a type outside 0 to 3, on either device.
        return Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_PRESTITIAL);
    }

    static void initAdvertisement() {
        if (Utils.NO_ADS)
            return;

        Log.d("Mopub", "initAdvertisement");

        // The grid view is created once and survives reInit, since it is built before the
        // isInitialized guard.
        if (gridAds == null) {

            gridAds = new SegaGridAds(mActivity, mLayout);
            gridAds.setGridEventListener(new GridInterstitial.GridEventListener() {
                @Override
                public void onHide() {
                    if (bannerAds != null) {
                        bannerAds.onResume();
                    }

                    gridAds.showGridButton();
                    f2fextensionInterface.CallbackGridAds(0);
                }

                @Override
                public void onShow() {
                    if (bannerAds != null) {
                        bannerAds.onPause();
                    }

                    gridAds.hideGridButton();
                    f2fextensionInterface.CallbackGridAds(1);
                }

            });
        }

        // Guards against a second SDK start; the flag is set before the asynchronous callback, so
        // overlapping calls start the SDK only once.
        if (isInitialized) {
            return;
        }
        isInitialized = true;

        // The SDK is keyed with the interstitial unit for the current device type and age.
        String idAds = getAdsId(MOPUB_INTERSTITIAL_INTERESTITIAL, Utils.isTablet());

        final List<String> additionalNetworks = new ArrayList<>();
        additionalNetworks.add("com.mopub.mobileads.AppLovinCustomEventRewardedVideo");
        additionalNetworks.add("com.mopub.mobileads.AdColonyRewardedVideo");
        additionalNetworks.add("com.mopub.mobileads.GooglePlayServicesRewardedVideo");
        additionalNetworks.add("com.mopub.mobileads.MillennialRewardedVideo");
        additionalNetworks.add("com.mopub.mobileads.TapjoyRewardedVideo");
        additionalNetworks.add("com.mopub.mobileads.UnityRewardedVideo");
        additionalNetworks.add("com.mopub.mobileads.VungleRewardedVideo");
        additionalNetworks.add("com.mopub.mobileads.FacebookRewardedVideo");

        // Request non-personalized ads for underage users in consent countries
        Bundle reqBundle = new Bundle();
        // Both the consent-country and age conditions must hold for the flag to be set.
        if(f2fextensionInterface.isConsentCountry() && !f2fextensionInterface.isEnoughtAge())
        {
            reqBundle.putString("npa","1");
        }

        // One shared bundle feeds the banner, interstitial and rewarded Google mediation settings.
        SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(idAds).
                withMediationSettings(new GooglePlayServicesBanner.GooglePlayServicesMediationSettings(reqBundle),
                        new GooglePlayServicesInterstitial.GooglePlayServicesMediationSettings(reqBundle),
                        new GooglePlayServicesRewardedVideo.GooglePlayServicesMediationSettings(reqBundle)).build();
        MoPub.initializeSdk(mActivity, sdkConfiguration, new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {

                // Runs on SDK completion, after which consent state can be checked.
                f2fextensionInterface.checkConsentGDPR(1);

                // The cross-promotion interstitial is set up before the purchase check, so buyers
                // still get it.
                interAds = new Android_InterstitialAds();
                interAds.initInterstitialXPromotion();

                // Purchasers stop here: no reward video or banner is made, and queued banner
                // positions and a pending grid request stay unhandled.
                if (IABManager.getInstance().IsPurchasedProduct()) {
                    return;
                }

                Log.d("Mopub", "initAdvertisement1");

                initRewardVideo();

                interAds.initInterstitial();

                bannerAds = new Android_BannerAds(mActivity, mLayout);
                bannerAds.cacheBanner(true);

                // Replays each queued position in order; bannerAds now exists, so showBannerAds
                // shows instead of re-queuing.
                if (!mAdsStack.isEmpty()) {
                    for (int i = 0; i < mAdsStack.size(); i++) {
                        showBannerAds(mAdsStack.get(i));
                    }
                }

                // Cleared after the replay so positions are not shown twice on a later setup.
                mAdsStack.clear();

                if (mGridWaiting) {
                    showGridButton();
                }


                printfSDK();

            }
        });
    }

    /**
     * A provider other than 0 or 1 leaves rewardVideo unchanged, so the reward methods keep
     * returning early if it was null.
     */
    static void initRewardVideo() {
        if (Utils.NO_ADS)
            return;

        if (android_rewardvideo_provider == MOPUB_RV_PROVIDER) {
            rewardVideo = new MopubRewardVideo();
            rewardVideo.initRewardVideo(mActivity);
        } else if (android_rewardvideo_provider == IRONSOURCE_RV_PROVIDER) {
            rewardVideo = new IronSourceRewardVideo();
            rewardVideo.initRewardVideo(mActivity);
        }
    }

    /**
     * Before setup the request is remembered and honored by the SDK callback; after setup it shows
     * at once and clears the pending flag.
     */
    public static void showGridButton() {
        if (!isInitialized || gridAds == null) {
            mGridWaiting = true;
            return;
        }
        gridAds.showGridButton();
        mGridWaiting = false;
    }

    /**
     * Also cancels a pending show, but only once gridAds exists.
     */
    public static void hideGridButton() {
        if (gridAds != null) {
            mGridWaiting = false;
            gridAds.hideGridButton();
        }
    }

    public static boolean isGridVisible() {
        if (gridAds != null) {
            return gridAds.isGridVisible();
        }
        return false;
    }

    /**
     * These three setters are static on SegaGridAds, so they work before the grid view exists.
     */
    public static void setGridPos(int pos) {
        SegaGridAds.setGridPos(pos);
    }

    public static void setGridRouter(String router) {
        SegaGridAds.setGridRouter(router);
    }

    public static void setGridSize(int width, int height) {
        SegaGridAds.setGridSize(width, height);
    }

    /////////////////////////// BANNER ADS //////////////////////////

    public static void cacheBannerAds(boolean enable) {
        // Ignored rather than queued when called before setup finished.
        if (!isInitialized || bannerAds == null) {
            return;
        }

        bannerAds.cacheBanner(enable);
    }

    /**
     * Order matters: NO_ADS and purchase state win over queuing, so purchasers never add to the
     * queue.
     */
    public static void showBannerAds(int position) {
        if (Utils.NO_ADS)
            return;

        if (IABManager.getInstance().IsPurchasedProduct()) {
            return;
        }

        if (!isInitialized || bannerAds == null) {
            mAdsStack.add(position);
            return;
        }

        // Utils.USE_POPUP_WINDOW picks a popup banner over the in-layout one.
        if (Utils.USE_POPUP_WINDOW) {
            bannerAds.showBannerPopUp(position);
        } else {
            bannerAds.showBanner(position);
        }
    }

    public static void hideBannerAds() {
        // The queue is cleared first, so a hide issued before setup also cancels banners waiting
        // to be replayed.
        mAdsStack.clear();

        if (bannerAds == null) {
            return;
        }

        bannerAds.hideBanner();
    }

    /**
     * Returns 0 when no banner object exists; otherwise whatever the banner reports.
     */
    public static int getBannerAdsState() {
        if (bannerAds == null) {
            return 0;
        }

        return bannerAds.getState();
    }

    ////////////////////// REWARDS VIDEO /////////////////////

    public static void showRewardVideo() {
        // Shows nothing until setup has created rewardVideo.
        if (!isInitialized || rewardVideo == null) {
            return;
        }
        rewardVideo.showRewardedVideo();
    }

    /**
     * False before setup, whatever the provider holds.
     */
    public static boolean hasRewardVideo() {
        if (!isInitialized || rewardVideo == null) {
            return false;
        }

        return rewardVideo.hasRewardedVideo();
    }

    public static void loadRewardVideo() {
        if (!isInitialized || rewardVideo == null) {
            return;
        }
        rewardVideo.loadRewardedVideo();
    }

    /**
     * Read only when the SDK callback calls initRewardVideo, so a change later takes effect on the
     * next setup.
     */
    public static void setRewardProvider(int rewardProvider) {
        android_rewardvideo_provider = rewardProvider;
    }

    ////////////////////////// INTERSTITIAL ADS  //////////////////////////

    public static void showInterstitialAds(int interstitial) {
        // Purchase state is checked before readiness, so purchasers never see interstitials.
        if (IABManager.getInstance().IsPurchasedProduct()) {
            return;
        }

        if (!isInitialized || interAds == null) {
            return;
        }

        interAds.showMoPubInterstitial(interstitial);
    }

    //////////////////////// LIFE CYCLES ///////////////////////////

    public static void onPause() {
        if (Utils.NO_ADS)
            return;

        // Unlike onResume, pausing is skipped while setup has not started.
        if (!isInitialized) return;
        if (bannerAds != null) {
            bannerAds.onPause();
        }
        if (rewardVideo != null) {
            rewardVideo.onPause();
        }

    }

    public static void onResume() {
        if (Utils.NO_ADS)
            return;

        Log.d(TAG, "onResume");

        // No isInitialized check here; it only needs the objects to exist.
        if (bannerAds != null) {
            bannerAds.onResume();
        }
        if (rewardVideo != null) {
            rewardVideo.onResume();
        }
    }

    public static void onDestroy() {
        if (Utils.NO_ADS)
            return;

        // Cleared synchronously so calls made before the posted teardown runs already treat ads as
        // uninitialized.
        isInitialized = false;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (interAds != null) {
                    interAds.onDestroy();
                    interAds = null;
                }
                if (bannerAds != null) {
                    bannerAds.onDestroy();
                    bannerAds = null;
                }
                if (rewardVideo != null) {
                    rewardVideo.onDestroy();
                }
            }
        });
    }

    public static void onStop(Activity activity) {
        if (Utils.NO_ADS)
            return;

        // Stop reaches only the interstitial and reward video; the banner is not told.
        if (interAds != null) {
            interAds.onStop();
        }
        if (rewardVideo != null) {
            rewardVideo.onStop();
        }
    }

    public static void onStart(Activity activity) {
        if (Utils.NO_ADS)
            return;

    }

//////////////////// PURCHASE /////////////////////////////////


    public static void doRemoveAds() {
        System.out.println("doRemoveAds:");
    }


    // IAP Info value
    static String formatIAP = "";
    /**
     * Derived by setPriceStringIAP; empty until a non-empty price is set.
     */
    static String currencyIAP = "";
    static String numberIAP = "";
    public static String getPriceStringIAP() {
        return formatIAP;
    }
    public static String getCurrencyIAP() {
        return currencyIAP;
    }
    public static String getNumberIAP() {
        return numberIAP;
    }


    static String priceIAP = "";
    /**
     * Splits the price into digits, dots and commas versus every other character, then finds the
     * currency whose symbol matches the rest. Example: "$1.99" gives number "1.99" and symbol "$".
     */
    public static void setPriceStringIAP(String price) {
        priceIAP = price;
        // On an empty price the three derived fields keep their previous values.
        if ("".equals(priceIAP))
            return;

        String symbolString = "";
        String number = "";
        for(char ch : priceIAP.toCharArray()) {
            // Spaces are not number characters, so they land in the symbol string.
            if ((ch >= '0' && ch <= '9') || ch =='.' || ch ==',') {
                number+=ch;
                continue;
            }
            symbolString+=ch;
        }

        String currency = "";

        // Currency.getAvailableCurrencies needs API 19; below it, or with no symbol match,
        // currency stays empty and formatIAP ends with a bare space.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            for (Currency currencyItem : Currency.getAvailableCurrencies()) {
                // The first currency in set order whose default-locale symbol equals the text
                // wins; toString gives its ISO code.
                if(currencyItem.getSymbol().equals(symbolString)) {
                    currency = currencyItem.toString();
                    break;
                }
            }
        }

        currencyIAP = currency;
        numberIAP = number;
        // Amount first, then code: "$1.99" could yield "1.99 USD" if that currency matches first.
        formatIAP = number + " " + currency;
    }

    /**
     * Logs versions only for diagnostics; nothing reads them back.
     */
    public static void printfSDK() {
        if (Utils.NO_ADS)
            return;

        Log.v(TAG_SDK_VER, "Appflyer sdk version :" + AppsFlyerLib.getInstance().getSdkVersion());

        Log.v(TAG_SDK_VER, "Mopub sdk version :5.4.1");

        String gmsVer = "UNKNOWN";
        try {
            // Version read from a bundled resource; if it is absent the MissingResourceException
            // leaves "UNKNOWN".
            ResourceBundle getPackage = ResourceBundle.getBundle("play-services-ads");
            if (null != getPackage) {
                gmsVer = getPackage.getString("version");
            }
        } catch (MissingResourceException ignored) {}

        String gmsVerBase = "UNKNOWN";
        try {
            ResourceBundle getPackageBase = ResourceBundle.getBundle("play-services-base");
            if (null != getPackageBase) {
                gmsVerBase = getPackageBase.getString("version");
            }
        } catch (MissingResourceException ignored) {}

        Log.v(TAG_SDK_VER, "Admob sdk version :" + gmsVer);
        Log.v(TAG_SDK_VER, "Google Base sdk version :" + gmsVerBase);

        // The rest are fixed strings, apart from the Unity, IronSource and InMobi versions queried
        // from their SDKs.
        Log.v(TAG_SDK_VER, "Facebook sdk version :5.1.0");
        Log.v(TAG_SDK_VER, "Unity sdk version :" + UnityAds.getVersion());
        Log.v(TAG_SDK_VER, "AdColony sdk version :3.3.7");
        Log.v(TAG_SDK_VER, "Vungle sdk version :6.3.24");
        Log.v(TAG_SDK_VER, "Applovin sdk version :9.1.3");

        Log.v(TAG_SDK_VER, "Oath sdk version :6.8.2-d27bed1");
        Log.v(TAG_SDK_VER, "Inneractive sdk version :REMOVE");
        Log.v(TAG_SDK_VER, "Appnext sdk version :REMOVE");
        Log.v(TAG_SDK_VER, "Crashlytics sdk version :2.9.8");

        Log.v(TAG_SDK_VER, "Ironsource sdk version :" + SDKUtils.getSDKVersion());
        Log.v(TAG_SDK_VER, "Aerserv sdk version :2.41.1");
        Log.v(TAG_SDK_VER, "Tapjoy sdk version :12.2.0");
        Log.v(TAG_SDK_VER, "Inmobi sdk version :" + InMobiSdk.getVersion());
    }
}
