/*
 * Wires a MoPub-mediated ad stack into an Android app and passes age-gate and GDPR consent to the
 * MoPub, Verizon and InMobi SDKs. initAdvertisement picks an interstitial ad unit by device type
 * and age, builds an SdkConfiguration with Google child-directed flags and an AppLovin key, and
 * starts MoPub. The interstitial, rewarded video and banner objects are created only inside its
 * completion callback, after which state 3 is reported to native code. The rewarded video class is
 * loaded by reflection according to the provider field. Age and country are read from native calls
 * each time, so consent and tagging results follow their current values.
 */
package com.calvotor.f2fextension.mopub;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.applovin.sdk.AppLovinSdk;
import com.inmobi.sdk.InMobiSdk;
import com.ironsource.mediationsdk.utils.IronSourceUtils;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.AppLovinAdapterConfiguration;
import com.mopub.mobileads.GooglePlayServicesRewardedVideo;
import com.mopub.mobileads.InMobiGDPR;
import com.calvotor.RESULT;
import com.calvotor.f2fextension.ADS_ID;
import com.calvotor.f2fextension.Android_Ads;
import com.calvotor.f2fextension.Android_AgeGate;
import com.calvotor.f2fextension.Android_RewardVideo;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.unity3d.ads.UnityAds;
import com.verizon.ads.VASAds;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Android_Mopub_Ads extends Android_Ads {

    /**
     * Static factory that returns a bare instance; no SDK is touched until initAdvertisement runs.
     */
    public static Android_Mopub_Ads create() {
        return new Android_Mopub_Ads();
    }

    // 年龄门撤销同意
    @Override
    public void withdrawConsent()
    {
        // The superclass runs first, then the MoPub manager is revoked only if it exists; Verizon
        // and InMobi are revoked even when it is null.
        super.withdrawConsent();
        final PersonalInfoManager personalInformationManager = MoPub.getPersonalInformationManager();
        if (null != personalInformationManager){
            personalInformationManager.revokeConsent();
        }
        // Verizon expects nested maps, gdpr to consentMap to iab, so "0" here marks the IAB
        // consent as withdrawn.
        Map<String, String> map = new HashMap<>();
        map.put("iab","0");
        Map<String, Object> mapGDPR = new HashMap<>();
        mapGDPR.put("consentMap", map);
        Map<String, Object> privacyMap = new HashMap<>();
        privacyMap.put("gdpr", mapGDPR);
        VASAds.setPrivacyData(privacyMap);

        InMobiGDPR.revokeConsent();
    }

    // 年龄门 授予同意
    @Override
    public boolean grantConsent()
    {
        super.grantConsent();
        final PersonalInfoManager personalInformationManager = MoPub.getPersonalInformationManager();
        if (null != personalInformationManager){
            personalInformationManager.grantConsent();
        }

        Map<String, String> map = new HashMap<>();
        map.put("iab","1");
        Map<String, Object> mapGDPR = new HashMap<>();
        mapGDPR.put("consentMap", map);
        Map<String, Object> privacyMap = new HashMap<>();
        privacyMap.put("gdpr", mapGDPR);
        VASAds.setPrivacyData(privacyMap);

        InMobiGDPR.grantConsent();
        // True only when the MoPub manager existed; Verizon and InMobi are granted consent either
        // way, so false does not mean nothing changed.
        return personalInformationManager != null;
    }

    @Override
    public void setGDPRApplicable(boolean gdprflag)
    {
        super.setGDPRApplicable(gdprflag);
        final PersonalInfoManager personalInformationManager = MoPub.getPersonalInformationManager();
        // With a null manager neither MoPub nor InMobi is updated. With gdprflag false MoPub gets
        // no call and only InMobi is told GDPR does not apply.
        if (null != personalInformationManager) {
            if(gdprflag) {
                personalInformationManager.forceGdprApplies();
                InMobiGDPR.isGDPRApplicable(true);
            }
            else {
                InMobiGDPR.isGDPRApplicable(false);
            }
        }
    }


    @Override
    public Map<String, Object> setChildTag(Map<String, Object> extras){
        // A non-null map is filled in place and the same object is returned; only null input gets
        // a fresh map.
        Map<String, Object> extrasMap = extras;
        if(extras == null) {
            extrasMap = new HashMap<>();
        }
        int countryType = F2FAndroidJNI.getCountryType();

        if(!F2FAndroidJNI.isEnoughtAge()) {
            extrasMap.put("tagForChildDirectedTreatment", true);
        }else {
            extrasMap.put("tagForChildDirectedTreatment", false);
        }
        // Under-age-of-consent needs both country type 1 and a failed age check; for example,
        // country 3 and under age gives child-directed true but under-age false.
        if (countryType == 1 && !F2FAndroidJNI.isEnoughtAge()) {
            extrasMap.put("tagForUnderAgeOfConsent", true);
        } else {
            extrasMap.put("tagForUnderAgeOfConsent", false);
        }
        return extrasMap;
    }

    // 根据是平板还是手机有不同的广告id
    @Override
    public String getAdsId(int adsType, boolean isTab) {
        // Each adsType from 0 to 3 maps to its own ad unit per device class, with a COPPA variant
        // when the age gate fails; for example, tablet, type 2 and under age gives the tablet
        // resume interstitial COPPA id.
        if (isTab) {
            // 平板逻辑
            if (adsType == 0) {
                if (!Android_AgeGate.isEnoughtAge()) {
                    return Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_PRESTITIAL_COPPA);
                } else {
                    return Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_PRESTITIAL);
                }
            } else if (adsType == 1) {
                if (!Android_AgeGate.isEnoughtAge()) {
                    return Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_INTERESTITIAL_COPPA);
                } else {
                    return Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_INTERESTITIAL);
                }
            } else if (adsType == 2) {
                if (!Android_AgeGate.isEnoughtAge()) {
                    return Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_RESUME_INTERSTITIAL_COPPA);
                } else {
                    return Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_RESUME_INTERSTITIAL);
                }
            } else if (adsType == 3) {
                if (!Android_AgeGate.isEnoughtAge()) {
                    return Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_XPROMOTE_INTERSTITIAL_COPPA);
                } else {
                    return Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_XPROMOTE_INTERSTITIAL);
                }
            }
        } else {
            // 手机逻辑
            if (adsType == 0) {
                if (!Android_AgeGate.isEnoughtAge()) {
                    return Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_PRESTITIAL_COPPA);
                } else {
                    return Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_PRESTITIAL);
                }
            } else if (adsType == 1) {
                if (!Android_AgeGate.isEnoughtAge()) {
                    return Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_INTERESTITIAL_COPPA);
                } else {
                    return Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_INTERESTITIAL);
                }
            } else if (adsType == 2) {
                if (!Android_AgeGate.isEnoughtAge()) {
                    return Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_RESUME_INTERSTITIAL_COPPA);
                } else {
                    return Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_RESUME_INTERSTITIAL);
                }
            } else if (adsType == 3) {
                if (!Android_AgeGate.isEnoughtAge()) {
                    return Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_XPROMOTE_INTERSTITIAL_COPPA);
                } else {
                    return Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_XPROMOTE_INTERSTITIAL);
                }
            }
        }
        // Any other adsType, even on a tablet and even when under age, falls back to the phone
        // prestitial non-COPPA unit.
        return Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_PRESTITIAL);
    }

    @Override
    protected boolean initAdvertisement() {
        // With NO_ADS set, or if the superclass setup fails, false is returned and MoPub is never
        // started, so no ad objects get created.
        if(Android_Utils.NO_ADS) {
            return false;
        }
        if(!super.initAdvertisement()) {
            return false;
        }
        // The SDK is started with the adsType 1 interstitial unit for this device and age.
        String adId = getAdsId(1, Android_Utils.isTablet());
        final List<String> mediatedNetworks = new ArrayList<String>();
        mediatedNetworks.add("com.mopub.mobileads.AdColonyRewardedVideo");
        mediatedNetworks.add("com.mopub.mobileads.GooglePlayServicesRewardedVideo");
        mediatedNetworks.add("com.mopub.mobileads.AppLovinCustomEventRewardedVideo");
        mediatedNetworks.add("com.mopub.mobileads.FacebookRewardedVideo");
        mediatedNetworks.add("com.mopub.mobileads.VerizonRewardVideo");
        mediatedNetworks.add("com.mopub.mobileads.UnityRewardedVideo");
        mediatedNetworks.add("com.mopub.mobileads.VungleRewardedVideo");

        // These settings reach the Google rewarded adapter; npa "1" is set only for country types
        // 1 or 3 when under age, so country 2 under age gets no npa key but child-directed true.
        Bundle gpsMediationSettings =  new Bundle();
        int countryType = F2FAndroidJNI.getCountryType();
        if((countryType == 1 || countryType == 3) && !F2FAndroidJNI.isEnoughtAge()) {
            gpsMediationSettings.putString("npa", "1");
        }

        if(!F2FAndroidJNI.isEnoughtAge()) {
            gpsMediationSettings.putBoolean("tagForChildDirectedTreatment", true);
        }else {
            gpsMediationSettings.putBoolean("tagForChildDirectedTreatment", false);
        }
        if (countryType == 1 && !F2FAndroidJNI.isEnoughtAge()) {
            gpsMediationSettings.putBoolean("tagForUnderAgeOfConsent", true);
        } else {
            gpsMediationSettings.putBoolean("tagForUnderAgeOfConsent", false);
        }


        MoPubLog.LogLevel logLevel;
        logLevel = MoPubLog.LogLevel.INFO;

        Map<String, String> applovinConfig = new HashMap<String, String>();
        String appLovinKey = Android_Utils.ADS_ID(ADS_ID.ID_APPLOVIN_SDK);
        // An empty configured key falls back to the age-dependent key from getApplovinSDKKey.
        if(appLovinKey.isEmpty()) appLovinKey = getApplovinSDKKey();
        applovinConfig.put("sdk_key", appLovinKey);

        // The Google settings and the AppLovin sdk_key map are bound to the adapter class names
        // here, so they only take effect through MoPub's mediation.
        SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(adId)
                        .withMediationSettings(new GooglePlayServicesRewardedVideo.GooglePlayServicesMediationSettings(gpsMediationSettings))
                        .withMediatedNetworkConfiguration(AppLovinAdapterConfiguration.class.getName(), applovinConfig)
                        .withLogLevel(logLevel)
                        .build();

        // Initialization is asynchronous; everything that needs a ready SDK runs in this callback,
        // and initAdvertisement returns true before it fires.
        MoPub.initializeSdk(Android_Utils.getActivity(), sdkConfiguration, new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                /**
                 * MoPub SDK initialized.
                 * Check if you should show the consent dialog here, and make your ad requests.
                 */
                F2FAndroidJNI.checkConsentGDPR();

                printfSDK();

                // Verizon's COPPA flag is set from Android_AgeGate, the same check getAdsId used
                // for the ad unit.
                if(!Android_AgeGate.isEnoughtAge()) {
                    VASAds.setCoppa(true);
                }
                else {
                    VASAds.setCoppa(false);
                }
                // The X-promotion interstitial is set up, then rewarded video, then the regular
                // interstitial, then the banner on mLayout with caching started.
                mInterAds = new Android_Mopub_InterstitialAds();
                mInterAds.initInterstitialXPromotion();

                initRewardVideo();

                mInterAds.initInterstitial();
                mBannerAds = new Android_Mopub_BannerAds();
                mBannerAds.init(mLayout);
                mBannerAds.cacheBanner(true);
                // State 3 is sent to native code only after all ad objects above have been
                // created.
                F2FAndroidJNI.jni_callback_SEGA_State(3);
            }
        });

        return true;
    }

    @Override
    protected void initRewardVideo() {
        if(Android_Utils.NO_ADS) {
            return;
        }
        // The result stays S_OK unless the created instance reports otherwise, so a missing class,
        // missing create method or reflection error logs but fires no failure callback.
        RESULT scs = RESULT.S_OK;
        Class<?> cls = null;
        Method m = null;

        try {
            // Provider 0 loads the MoPub implementation and 1 the IronSource one; any other value
            // leaves cls null and mRewardVideo unchanged.
            if (android_rewardvideo_provider == 0) {
                cls = Class.forName("com.calvotor.f2fextension.mopub.Android_Mopub_RewardVideo");
            } else if (android_rewardvideo_provider == 1) {
                cls = Class.forName("com.calvotor.f2fextension.ironsource.Android_IronSource_RewardVideo");
            }
        }catch(ClassNotFoundException e) {
            Log.e("Android_Ads","ERROR : initRewardVideo: ClassNotFoundException:" + e.getMessage());
        }
        try {
            if(cls != null) {
                // The static no-argument create() factory is looked up and later invoked with a
                // null receiver.
                m = cls.getMethod("create");
            }
        }catch (SecurityException e) {
            Log.e("Android_Ads", "ERROR : initRewardVideo: SecurityException:" + e.getMessage());
        }catch (NoSuchMethodException e) {
            Log.e("Android_Ads","ERROR : initRewardVideo: NoSuchMethodException:" + e.getMessage());
        }

        try {
            if (m != null) {
                mRewardVideo = (Android_RewardVideo) m.invoke(null);
                // The instance is created and initialized with the current activity; its RESULT
                // decides the callback below.
                scs = mRewardVideo.initRewardVideo(Android_Utils.getActivity());
            }
        } catch (SecurityException e) {
            Log.e("Android_Ads", "ERROR : initRewardVideo: SecurityException:" + e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e("Android_Ads", "ERROR : initRewardVideo: IllegalAccessException:" + e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.e("Android_Ads", "ERROR : initRewardVideo: IllegalArgumentException:" + e.getMessage());
        } catch (InvocationTargetException e) {
            Log.e("Android_Ads", "ERROR : initRewardVideo: InvocationTargetException:" + e.getMessage());
        }
        // A non-OK init reports -3 to native code with zero amount and an empty string.
        if (scs != RESULT.S_OK) {
            F2FAndroidJNI.rewardedVideoAdsCallBack(-3, 0.0F, "");
        }
    }


    /**
     * Lifecycle hooks only delegate to Android_Ads and add nothing for MoPub.
     */
    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop(Activity act) {
        super.onStop(act);
    }


    @Override
    public void onStart(Activity act) {
        super.onStart(act);
    }

    @Override
    public void printfSDK() {
        if(Android_Utils.NO_ADS) {
            return;
        }
        super.printfSDK();
        // Missing play-services-ads metadata is swallowed so the log shows "UNKNOWN" for the
        // Google entry instead of failing.
        ResourceBundle rb = null;
        try {
            rb = ResourceBundle.getBundle("play-services-ads");
        } catch (MissingResourceException ignored) {}
        String SDKPlaySevicesAds = rb != null ? rb.getString("version") : "UNKNOWN";

        Log.v("F2F_SDK_VERSION", "========== sdk version ==========");

        // Some entries are literal strings while IronSource, AppLovin, Unity Ads and InMobi are
        // read from the SDKs at runtime, so only those track the library actually linked.
        Log.v("F2F_SDK_VERSION", "Mopub sdk version :" + "5.11.1");
        Log.v("F2F_SDK_VERSION", "Ironsource sdk version :" + IronSourceUtils.getSDKVersion());
        Log.v("F2F_SDK_VERSION", "AdColony sdk version :" + "4.1.3");
        Log.v("F2F_SDK_VERSION", "Google Admob sdk version :" + SDKPlaySevicesAds);
        Log.v("F2F_SDK_VERSION", "Applovin sdk version :" + AppLovinSdk.VERSION);
        Log.v("F2F_SDK_VERSION", "Facebook sdk version :" + "5.9.0");
        Log.v("F2F_SDK_VERSION", "Verizon sdk version : " + "1.5.0");
        Log.v("F2F_SDK_VERSION", "Unity Ads sdk version :" + UnityAds.getVersion());
        Log.v("F2F_SDK_VERSION", "Vungle sdk version :" + "6.5.3");
        Log.v("F2F_SDK_VERSION", "Inmobi sdk version :" + InMobiSdk.getVersion());
        Log.v("F2F_SDK_VERSION", "Millennial(AOL) sdk version :" + "REMOVED");
        Log.v("F2F_SDK_VERSION", "Tapjoy sdk version : " + "REMOVED");

        // Adapter versions are all literal strings, not read from the adapters.
        Log.v("F2F_SDK_VERSION", "========== Mopub adapter sdk version ==========");
        Log.v("F2F_SDK_VERSION", "MOPUB: Ironsource Adapter version :" + "6.16.1.0");
        Log.v("F2F_SDK_VERSION", "MOPUB: AdColony Adapter version :" + "4.1.4.1");
        Log.v("F2F_SDK_VERSION", "MOPUB: Google Admob Adapter version :" + "19.1.0.0");
        Log.v("F2F_SDK_VERSION", "MOPUB: Applovin Adapter version :" + "9.12.6.0");
        Log.v("F2F_SDK_VERSION", "MOPUB: Facebook Adapter version :" + "5.9.0.1");
        Log.v("F2F_SDK_VERSION", "MOPUB: Verizon Adapter version :" + "1.5.0.0");
        Log.v("F2F_SDK_VERSION", "MOPUB: Unity Ads Adapter version :" + "3.4.2.0");
        Log.v("F2F_SDK_VERSION", "MOPUB: Vungle Adapter version :" + "6.5.3.0");
        Log.v("F2F_SDK_VERSION", "MOPUB: Inmobi Adapter version :" + "CUSTOM");
        Log.v("F2F_SDK_VERSION", "MOPUB: Millennial(AOL) Adapter version :" + "REMOVED");

    }

    private String getApplovinSDKKey()
    {
        // The AppLovin key is picked by the native age check, so under-age users get a separate
        // key.
        if(F2FAndroidJNI.isEnoughtAge()) {
            return "APPLOVIN_SDK_KEY_PLACEHOLDER";
        }
        else {
            return "APPLOVIN_SDK_KEY_UNDER_AGE_PLACEHOLDER";
        }
    }
}
