/*
 * Connects the IronSource mediation SDK to the app's ad layer. INTERNAL_init first checks the
 * no-ads flag, the base init, any remove-ads purchase and the user's age. It then creates the
 * interstitial and rewarded-video wrappers and calls IronSource.init, whose completion callback
 * creates the banner and starts caching all three. setConsentTrackBehaviousAds pushes one consent
 * state to IronSource, Mintegral and the Facebook ad settings, setting the same metadata keys to
 * "false" or "true". Pause and resume are forwarded to IronSource after the base class, and
 * printfSDK logs the versions of the bundled ad SDKs.
 */
package com.calvotor.f2fextension.ads.ironsource;

import android.app.Activity;
import android.util.Log;

import com.facebook.ads.AdSettings;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.utils.IronSourceUtils;
import com.ironsource.sdk.IronSourceNetwork;
import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.DeveloperTransferIdInfo;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.calvotor.RESULT;
import com.calvotor.f2fextension.Android_Age;
import com.calvotor.f2fextension.Android_IAB;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.f2fextension.ads.Android_Ads;
import com.calvotor.f2fextension.ads.Android_RewardVideo;
import com.unity3d.ads.UnityAds;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;

public class Android_IS_Ads extends Android_Ads
{
    /**
     * Builds a new instance on every call; nothing is cached here.
     */
    public static Android_IS_Ads create()
    {
        return new Android_IS_Ads();
    }

    /**
     * The base class records the consent first, then each network is told. The metadata flags and
     * Facebook options are set in both branches; only IronSource.setConsent depends on the region.
     */
    public void setConsentTrackBehaviousAds(boolean isAllow) {
        super.setConsentTrackBehaviousAds(isAllow);
        Log.d("Android_Ads", "Android_IS_Ads setConsentTrackBehaviousAds "+isAllow + " countryType "+F2FAndroidJNI.getCountryType());

        if(isAllow){
            // A region type of 0 skips setConsent, so IronSource keeps whatever consent it had
            // before.
            if(F2FAndroidJNI.legalGetCurrentTypeRegion() != 0) {
                IronSource.setConsent(true);
            }
            // Mintegral may collect device IDs again after an earlier refusal.
            MBridgeSDKFactory.getMBridgeSDK().setAllowAcquireIds(true);

            // Both branches set the same list of keys, here to "false" and below to "true". A key
            // added to only one list keeps its old value when the user later switches the other
            // way.
            IronSource.setMetaData("is_child_directed","false");
            IronSource.setMetaData("Yahoo_COPPA","false");
            IronSource.setMetaData("UnityAds_coppa","false");
            IronSource.setMetaData("AppLovin_AgeRestrictedUser","false");
            IronSource.setMetaData("AdMob_TFCD","false");
            IronSource.setMetaData("DT_IsChild","false");
            IronSource.setMetaData("is_deviceid_optout","false");
            IronSource.setMetaData("AdMob_TFUA","false");
            IronSource.setMetaData("do_not_sell","false");
            IronSource.setMetaData("META_Mixed_Audience", "false");
            IronSource.setMetaData("Mintegral_COPPA", "false");
            IronSource.setMetaData("InMobi_AgeRestricted", "false");
            IronSource.setMetaData("BidMachine_COPPA", "false");
            IronSource.setMetaData("Google_Family_Self_Certified_SDKS", "false");
            // An empty option array clears the limited-data-use option that the refusal branch
            // sets.
            AdSettings.setDataProcessingOptions(new String[]{});
        } else {
            if(F2FAndroidJNI.legalGetCurrentTypeRegion() != 0) {
                IronSource.setConsent(false);
            }
            MBridgeSDK sdk = MBridgeSDKFactory.getMBridgeSDK();
            sdk.setAllowAcquireIds(false);

            DeveloperTransferIdInfo info = new DeveloperTransferIdInfo();
            info.setGaid("");
            sdk.setDeveloperIds(info);

            IronSource.setMetaData("is_child_directed","true");
            IronSource.setMetaData("Yahoo_COPPA","true");
            IronSource.setMetaData("UnityAds_coppa","true");
            IronSource.setMetaData("AppLovin_AgeRestrictedUser","true");
            IronSource.setMetaData("AdMob_TFCD","true");
            IronSource.setMetaData("DT_IsChild","true");
            IronSource.setMetaData("is_deviceid_optout","true");
            IronSource.setMetaData("AdMob_TFUA", "true");
            IronSource.setMetaData("do_not_sell", "true");
            IronSource.setMetaData("META_Mixed_Audience", "true");
            IronSource.setMetaData("Mintegral_COPPA", "true");
            IronSource.setMetaData("InMobi_AgeRestricted", "true");
            IronSource.setMetaData("BidMachine_COPPA", "true");
            IronSource.setMetaData("Google_Family_Self_Certified_SDKS", "true");
            // Turns on Facebook limited data use, the counterpart of the empty array in the
            // consent branch.
            AdSettings.setDataProcessingOptions( new String[] {"LDU"}, 1, 1000);
        }
        // These two flags are set after the branch, so they apply whichever consent was chosen.
        IronSource.setMetaData("Facebook_IS_CacheFlag", "ALL");
        IronSource.setMetaData("AdMob_MaxContentRating", "MAX_AD_CONTENT_RATING_G");
    }

    @Override
    public void setRegionAdsTrack(int type) {
        super.setRegionAdsTrack(type);
    }

    /**
     * Adds no tags: returns the map unchanged, or a new empty HashMap for null, so callers never
     * receive null.
     */
    public Map<String, Object> setChildTag(Map<String, Object> metaData)
    {
        return metaData != null ? metaData : new HashMap<>();
    }

    /**
     * Picks one of the two keys: the first when Android_Age.getAdsChoose() is 0, the second for
     * any other value.
     */
    public String getApplovinSDKKey()
    {
        if(Android_Age.getAdsChoose() == 0)
        {
            return "YOUR_APPLOVIN_SDK_KEY";
        }
        else {
            return "YOUR_APPLOVIN_SDK_KEY_ALT";
        }
    }

    private void initFBAdsTracking(){
        Log.d("AppLovinSdk", "AppLovinSdk initFBAdsTracking");
    }

    /**
     * Only writes a log line; onClearValue is its caller here.
     */
    private void clearFBAdsTracking() {
        Log.d("AppLovinSdk", "AppLovinSdk clearFBAdsTracking");
    }

    /**
     * Returns false without starting IronSource when NO_ADS is set, when the base init fails, or
     * when ads were removed and rewarded video is not kept for paid users. With isRemoveAds and
     * isRVForPaidUser both true, init goes on but skips the interstitial and banner, so only
     * rewarded video is set up.
     */
    @Override
    protected boolean INTERNAL_init() {
        if(Android_Utils.NO_ADS) return false;

        // The base init and both flag reads run before any of the checks below, so base setup
        // happens even when this method returns false.
        boolean isInit = super.INTERNAL_init();
        boolean isRemoveAds = Android_IAB.isUserRemoveAds();
        boolean isForRV = F2FAndroidJNI.isRVForPaidUser();

        if (!isInit) return false;

        if (isRemoveAds && (!isForRV)) return false;

        if(!Android_Age.isEnoughAge())
        {
            AdSettings.setMixedAudience(true);
            // Mark the IronSource Facebook adapter's init flag as already set
            Class theClass = null;
            try {
                // When the adapter is not bundled, forName throws ClassNotFoundException, which is
                // logged; theClass stays null and the field step is skipped.
                theClass = Class.forName("com.ironsource.adapters.facebook.FacebookAdapter");
            } catch (SecurityException e) {
                Log.e("Android_Ads", "ERROR : getAdsMgr: SecurityException:"+e.getMessage());
            } catch (ClassNotFoundException e) {
                Log.e("Android_Ads", "ERROR : getAdsMgr: ClassNotFoundException:"+e.getMessage());
            } catch (IllegalArgumentException e) {
                Log.e("Android_Ads", "ERROR : getAdsMgr: IllegalArgumentException:"+e.getMessage());
            }

            if (theClass != null) {
                try {
                    // The field is static, so set receives a null target. A missing field or
                    // refused access is only logged, and init continues.
                    Field field = theClass.getDeclaredField("mWasInitCalled");
                    field.setAccessible(true);
                    field.set(null, new AtomicBoolean(true));
                } catch (NoSuchFieldException e) {
                    Log.e("Android_Ads", "java.lang.NoSuchFieldException with e : " + e.getMessage());
                } catch (IllegalAccessException e) {
                    Log.e("Android_Ads", "java.lang.IllegalAccessException with e : " + e.getMessage());
                }
            }
        } else {
            AdSettings.setMixedAudience(false);
        }

        // Consent is checked after the audience flags and before any ad unit is created or
        // IronSource.init runs.
        Android_Age.checkConsent();

        // Init interstitial
        if(!isRemoveAds)
        {
            // Created only once, so repeated init calls keep the existing interstitial object.
            if(mInterAds == null) {
                mInterAds = new Android_IS_InterstitialAds();
                mInterAds.onInit();
            }
        }

        // Init video
        if(mRewardVideo == null)
        {
            mRewardVideo = new Android_IS_RewardVideo();
            // On failure, native code gets REWARDEDVIDEO_INIT_FAILED with -1, 0.0F and an empty
            // string. The object is still kept, and its onCache still runs in the callback.
            if(mRewardVideo.onInit(Android_Utils.getActivity()) != RESULT.S_OK)
            {
                F2FAndroidJNI.callbackRewardVideo(-1, Android_RewardVideo.REWARDEDVIDEO_INIT_FAILED, 0.0F, "");
            }
        }
        // The app key comes from ADS_ID(10, TYPE_ADS_INIT, 0), and all three ad units are
        // registered. The method returns true right after this call, before the completion
        // callback fires.
        IronSource.init(Android_Utils.getActivity(), Android_Ads.ADS_ID(10, TYPE_ADS_INIT, 0), new InitializationListener() {
            //init done
            @Override
            public void onInitializationComplete() {
                Log.d("ISSdk", "ISSdk onInitializationComplete");
                // The banner is made here rather than earlier. It is created once and only without
                // ads removed: a single banner, no size check, destroyed on hide, attached to
                // mLayout and then cached.
                if(!isRemoveAds && mBannerAds == null)
                {
                    mBannerAds = new Android_IS_BannerAds();
                    mBannerAds.setBannerCount(1);
                    mBannerAds.setCheckSizeType(false);
                    mBannerAds.setShouldDestroyOnHide(true);
                    mBannerAds.onInit(mLayout);
                    mBannerAds.onCache();
                }

                // mInterAds is null when ads were removed, hence the guard; mRewardVideo is always
                // set by this point.
                if(mInterAds != null) {
                    mInterAds.onCache();
                }
                mRewardVideo.onCache();

                F2FAndroidJNI.jni_callback_SEGA_State(3);

                // Integration validation runs only in ad-test builds.
                if (Android_Utils.ADS_TEST())
                {
                    IntegrationHelper.validateIntegration(Android_Utils.getActivity());
                }
            }
        }, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.BANNER);

        return true;
    }

    /**
     * The base class pauses first, then IronSource gets the activity.
     */
    public void onPause()
    {
        super.onPause();
        IronSource.onPause(Android_Utils.getActivity());
    }

    public void onResume()
    {
        super.onResume();
        IronSource.onResume(Android_Utils.getActivity());
    }

    public void onDestroy()
    {
        super.onDestroy();
    }

    public void onStop(Activity activity)
    {
        super.onStop(activity);
    }

    public void onStart(Activity activity)
    {
        super.onStart(activity);
    }

    /**
     * Clearing only reaches clearFBAdsTracking, which just logs.
     */
    public void onClearValue()
    {
        clearFBAdsTracking();
    }

    public void printfSDK()
    {
        // With NO_ADS set, nothing is logged, not even the base class output.
        if(Android_Utils.NO_ADS) return;

        super.printfSDK();
        Log.d("IronSource", "IronSource printfSDK");

        ResourceBundle resourceBundle  = null;
        // getBundle throws MissingResourceException rather than returning null when the bundle is
        // absent; it is caught so the fallback is reached.
        try {
            resourceBundle = ResourceBundle.getBundle("play-services-ads");
        } catch (MissingResourceException ignored) {}
        // The version key is read only when the bundle was found; otherwise "UNKNOWN" is logged.
        String googleVersion = resourceBundle != null ? resourceBundle.getString("version"):"UNKNOWN";
        Log.v("F2F_SDK_VERSION", "========== sdk version ==========");
        Log.v("F2F_SDK_VERSION", "[IronSource] IronSource sdk version :" + IronSourceNetwork.getVersion());
        Log.v("F2F_SDK_VERSION", "[IronSource] Ironsource sdk version :" + IronSourceUtils.getSDKVersion());
        Log.v("F2F_SDK_VERSION", "[IronSource] Google Admob sdk version :" + googleVersion);
        // The Facebook and BidMachine versions are fixed strings rather than read from the SDKs,
        // so they need editing when those SDKs change.
        Log.v("F2F_SDK_VERSION", "[IronSource] Facebook sdk version :6.16.0");
        Log.v("F2F_SDK_VERSION", "[IronSource] Unity Ads sdk version :"+ UnityAds.getVersion());

        try{
            // InMobi is reached by reflection, so this code builds without that class. If the
            // class or method is absent, the exception is swallowed and no InMobi line is logged.
            Class<?> c = Class.forName("com.inmobi.sdk.InMobiSdk");
            Method method = c.getMethod("getVersion");
            Log.v("F2F_SDK_VERSION", "[IronSource] Inmobi sdk version :"+ method.invoke(null));
        }
        catch (ClassNotFoundException | InvocationTargetException | NoSuchMethodException | IllegalAccessException ignored){}
        Log.v("F2F_SDK_VERSION", "[IronSource] Fyber sdk version :"+ InneractiveAdManager.getVersion());
        Log.v("F2F_SDK_VERSION", "[IronSource] Bidmachine sdk version :2.7.0");
    }

}
