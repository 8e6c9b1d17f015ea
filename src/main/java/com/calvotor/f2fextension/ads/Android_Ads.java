/*
 * Picks ad unit ids by consent mode, device form factor, hub code and ad type, and drives the grid
 * promotion button and an Android_PopJam button through a start-up that runs on the UI thread.
 * init posts INTERNAL_init to the UI thread. INTERNAL_init builds the grid and PopJam helpers on
 * the layout given earlier through setLayout, marks the instance initialized and logs SDK
 * versions. The banner, interstitial and reward-video fields are shared by the lifecycle methods,
 * which forward pause, resume, stop and destroy to whichever objects are non-null, and by the
 * valid methods, which answer S_OK, S_NOT_INITED or S_NULL_POINTER. Visibility changes of the grid
 * go back to native code through F2FAndroidJNI callbacks.
 */
package com.calvotor.f2fextension.ads;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.RelativeLayout;

import com.calvotor.RESULT;
import com.calvotor.f2fextension.ADS_ID;
import com.calvotor.f2fextension.Android_Age;
import com.calvotor.f2fextension.Android_IAB;
import com.calvotor.f2fextension.Android_Tracking;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.f2fextension.UserValue;
import com.calvotor.ptxpromo.PTXPromo;

import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Android_Ads {
    public static final String TAG = "Android_Ads";

    /**
     * Set to true only at the end of a first INTERNAL_init run, and cleared by reInit and
     * onDestroy. Every valid method answers S_NOT_INITED while it is false, and under NO_ADS it
     * never becomes true.
     */
    protected boolean isInitialized = false;
    protected boolean gridShowBeforeInit = false;
    /**
     * Parent view for the grid and PopJam helpers, passed to their constructors inside
     * INTERNAL_init. setLayout must therefore run before init, and a later setLayout does not
     * reach helpers that were already built.
     */
    protected RelativeLayout mLayout;
    /**
     * Codes for the typeADS argument of ADS_ID. TYPE_ADS_INIT (-1) selects the id used to start a
     * hub; for hubs 8, 1 and 6 that is the same prestitial id the interstitial uses.
     */
    public static final int TYPE_ADS_INIT         = -1;
    public static final int TYPE_ADS_BANNER       = 0;
    public static final int TYPE_ADS_INTERSTITIAL = 1;
    public static final int TYPE_ADS_REWARD_VIDEO = 2;
    /**
     * Interstitial slot indices 0 to 3; NUMBER_INTERS equals their count, 4.
     */
    public static final int INTERSTITIAL_PRESTITIAL = 0;
    public static final int INTERSTITIAL_INTERSTITIAL = 1;
    public static final int INTERSTITIAL_RESUME     = 2;
    public static final int INTERSTITIAL_XPROMOTION = 3;
    public static final int NUMBER_INTERS           = 4;


    /**
     * Nothing in this class assigns these ad objects a new value; it only releases and nulls them,
     * so every use here is guarded by a null check.
     */
    protected Android_BannerAds       mBannerAds;
    protected Android_InterstitialAds mInterAds;
    protected Android_RewardVideo     mRewardVideo;
    protected Android_GridAds         mGridAds;
    protected Android_PopJam          mPopJamAds;

    public void setLayout(RelativeLayout layout)
    {
        this.mLayout = layout;
    }

    /**
     * Returns a fresh instance on each call with nothing cached, so callers must keep the one they
     * set a layout on and initialize.
     */
    public static Android_Ads create() {
        return new Android_Ads();
    }


    //TAG for check version
    public static final String TAG_SDK_VER = "F2F_SDK_VERSION";


    /**
     * Forwards consent to the live reward-video object. When none exists, it stores the consent
     * through UserValue under REWARD_VIDEO_CONSENT_STATUS as 1 for true and 0 for false.
     */
    public void setConsentTrackBehaviousAds(boolean state) {
        if(mRewardVideo != null)
        {
            mRewardVideo.setConsent(state);
        }
        else
        {
            UserValue.saveValueInt("REWARD_VIDEO_CONSENT_STATUS", state ? 1 : 0);
        }
    }

    // Resolves the ad unit id for an ads hub network (1 MoPub, 4 Unity, 6 MAX, 8 AdMob, 10 IS)
    // and ad type; ads choose 1 selects the regular ids, 0 the COPPA ids
    public static String ADS_ID(int configADSHub, int typeADS, int configFacebook)
    {
        // Returned as "" in these cases: an ads choose other than 0 or 1, an unknown hub code, an
        // unknown type, or hub 10 with any type but TYPE_ADS_INIT.
        String strAdsId = "";
        // Each branch wraps an id constant with ADS_ID.TO_ADS_ID and resolves it with
        // Android_Utils.ADS_ID. Banner and interstitial pass configFacebook as the second
        // argument, while init and reward video always pass 0. Example: choose 1, a phone, hub 8,
        // TYPE_ADS_BANNER and configFacebook 1 resolve ID_ADMOB_ADS_PHONE_BANNER_320x50 with 1.
        if (Android_Age.getAdsChoose() == 1)
        {
            // isTablet picks between the tablet and phone constant sets; the hub and type tests
            // are the same in both halves.
            if (Android_Utils.isTablet()) {
                if (configADSHub == 8) {
                    //[Admob_Tablet]
                    if (typeADS == TYPE_ADS_INIT)
                    {
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_ADMOB_ADS_TABLET_PRESTITIAL, 0));
                    }
                    else if (typeADS == TYPE_ADS_BANNER)
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_ADMOB_ADS_TABLET_BANNER_320x50, configFacebook));
                    else if (typeADS == TYPE_ADS_INTERSTITIAL)
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_ADMOB_ADS_TABLET_PRESTITIAL, configFacebook));
                    else if (typeADS == TYPE_ADS_REWARD_VIDEO)
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_ADMOB_ADS_TABLET_REWARD_VIDEO, 0));

                } else if (configADSHub == 1) {
                    //[Mopub_Tablet]
                    if (typeADS == TYPE_ADS_INIT)
                    {
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MOPUB_TABLET_PRESTITIAL, 0));
                    }
                    else if (typeADS == TYPE_ADS_BANNER)
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MOPUB_TABLET_BANNER_320x50, configFacebook));
                    else if (typeADS == TYPE_ADS_INTERSTITIAL)
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MOPUB_TABLET_PRESTITIAL, configFacebook));
                    else if (typeADS == TYPE_ADS_REWARD_VIDEO)
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MOPUB_TABLET_REWARD_VIDEO, 0));

                } else if (configADSHub == 6) {
                    //[MAX_Tablet]
                    if (typeADS == TYPE_ADS_INIT)
                    {
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MAX_TABLET_PRESTITIAL, 0));
                    }
                    else if (typeADS == TYPE_ADS_BANNER)
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MAX_TABLET_BANNER_320x50, configFacebook));
                    else if (typeADS == TYPE_ADS_INTERSTITIAL)
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MAX_TABLET_PRESTITIAL, configFacebook));
                    else if (typeADS == TYPE_ADS_REWARD_VIDEO)
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MAX_TABLET_REWARD_VIDEO, 0));

                } else if (configADSHub == 4) {
                    //[Unity_Tablet]
                    if (typeADS == TYPE_ADS_INIT)
                    {
                        // For hub 4 the init id is the plain hub id and not a prestitial id,
                        // unlike hubs 8, 1 and 6.
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_UNITY_ADS_TABLET, 0));
                    }
                    else if (typeADS == TYPE_ADS_BANNER)
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_UNITY_ADS_TABLET_BANNER_320x50, configFacebook));
                    else if (typeADS == TYPE_ADS_INTERSTITIAL)
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_UNITY_ADS_TABLET_PRESTITIAL, configFacebook));
                    else if (typeADS == TYPE_ADS_REWARD_VIDEO)
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_UNITY_ADS_TABLET_REWARD_VIDEO, 0));
                }
            } else {
                if (configADSHub == 8) {
                    //[Admob_Phone]
                    if (typeADS == TYPE_ADS_INIT)
                    {
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_ADMOB_ADS_PHONE_PRESTITIAL, 0));
                    }
                    else if (typeADS == TYPE_ADS_BANNER)
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_ADMOB_ADS_PHONE_BANNER_320x50, configFacebook));
                    else if (typeADS == TYPE_ADS_INTERSTITIAL)
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_ADMOB_ADS_PHONE_PRESTITIAL, configFacebook));
                    else if (typeADS == TYPE_ADS_REWARD_VIDEO)
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_ADMOB_ADS_PHONE_REWARD_VIDEO, 0));
                } else if (configADSHub == 1) {
                    //[Mopub_Phone]
                    if (typeADS == TYPE_ADS_INIT)
                    {
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MOPUB_PHONE_PRESTITIAL, 0));
                    }
                    else if (typeADS == TYPE_ADS_BANNER)
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MOPUB_PHONE_BANNER_320x50, configFacebook));
                    else if (typeADS == TYPE_ADS_INTERSTITIAL)
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MOPUB_PHONE_PRESTITIAL, configFacebook));
                    else if (typeADS == TYPE_ADS_REWARD_VIDEO)
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MOPUB_PHONE_REWARD_VIDEO, 0));

                } else if (configADSHub == 6) {
                    //[MAX_Phone]
                    if (typeADS == TYPE_ADS_INIT)
                    {
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MAX_PHONE_PRESTITIAL, 0));
                    }
                    else if (typeADS == TYPE_ADS_BANNER)
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MAX_PHONE_BANNER_320x50, configFacebook));
                    else if (typeADS == TYPE_ADS_INTERSTITIAL)
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MAX_PHONE_PRESTITIAL, configFacebook));
                    else if (typeADS == TYPE_ADS_REWARD_VIDEO)
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MAX_PHONE_REWARD_VIDEO, 0));

                } else if (configADSHub == 4) {
                    //[Unity_Phone]
                    if (typeADS == TYPE_ADS_INIT)
                    {
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_UNITY_ADS, 0));
                    }
                    else if (typeADS == TYPE_ADS_BANNER)
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_UNITY_ADS_PHONE_BANNER_320x50, configFacebook));
                    else if (typeADS == TYPE_ADS_INTERSTITIAL)
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_UNITY_ADS_PHONE_PRESTITIAL, configFacebook));
                    else if (typeADS == TYPE_ADS_REWARD_VIDEO)
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_UNITY_ADS_PHONE_REWARD_VIDEO, 0));
                }
            }
            // Hub 10 sits outside the tablet test, so phones and tablets share one id, and only
            // the init type gets one.
            if (configADSHub == 10)
            {
                if (typeADS == TYPE_ADS_INIT)
                {
                    strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_IS_ADS, 0));
                }
            }
        }
        else if (Android_Age.getAdsChoose() == 0)
        {
            // Mirrors the branch above with the _COPPA variant of every constant. getAdsChoose is
            // called again here, not reused from the first test.
            if (Android_Utils.isTablet()) {
                if (configADSHub == 8) {
                    //[Admob_Tablet]
                    if (typeADS == TYPE_ADS_INIT)
                    {
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_ADMOB_ADS_TABLET_PRESTITIAL_COPPA, 0));
                    }
                    else if (typeADS == TYPE_ADS_BANNER)
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_ADMOB_ADS_TABLET_BANNER_320x50_COPPA, configFacebook));
                    else if (typeADS == TYPE_ADS_INTERSTITIAL)
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_ADMOB_ADS_TABLET_PRESTITIAL_COPPA, configFacebook));
                    else if (typeADS == TYPE_ADS_REWARD_VIDEO)
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_ADMOB_ADS_TABLET_REWARD_VIDEO_COPPA, 0));

                } else if (configADSHub == 1) {
                    //[Mopub_Tablet]
                    if (typeADS == TYPE_ADS_INIT)
                    {
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MOPUB_TABLET_PRESTITIAL_COPPA, 0));
                    }
                    else if (typeADS == TYPE_ADS_BANNER)
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MOPUB_TABLET_BANNER_320x50_COPPA, configFacebook));
                    else if (typeADS == TYPE_ADS_INTERSTITIAL)
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MOPUB_TABLET_PRESTITIAL_COPPA, configFacebook));
                    else if (typeADS == TYPE_ADS_REWARD_VIDEO)
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MOPUB_TABLET_REWARD_VIDEO_COPPA, 0));

                } else if (configADSHub == 6) {
                    //[MAX_Tablet]
                    if (typeADS == TYPE_ADS_INIT)
                    {
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MAX_TABLET_PRESTITIAL_COPPA, 0));
                    }
                    else if (typeADS == TYPE_ADS_BANNER)
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MAX_TABLET_BANNER_320x50_COPPA, configFacebook));
                    else if (typeADS == TYPE_ADS_INTERSTITIAL)
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MAX_TABLET_PRESTITIAL_COPPA, configFacebook));
                    else if (typeADS == TYPE_ADS_REWARD_VIDEO)
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MAX_TABLET_REWARD_VIDEO_COPPA, 0));

                } else if (configADSHub == 4) {
                    //[Unity_Tablet]
                    if (typeADS == TYPE_ADS_INIT)
                    {
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_UNITY_ADS_TABLET_COPPA, 0));
                    }
                    else if (typeADS == TYPE_ADS_BANNER)
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_UNITY_ADS_TABLET_BANNER_320x50_COPPA, configFacebook));
                    else if (typeADS == TYPE_ADS_INTERSTITIAL)
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_UNITY_ADS_TABLET_PRESTITIAL_COPPA, configFacebook));
                    else if (typeADS == TYPE_ADS_REWARD_VIDEO)
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_UNITY_ADS_TABLET_REWARD_VIDEO_COPPA, 0));

                }
            } else {

                if (configADSHub == 8) {
                    //[Admob_Phone]
                    if (typeADS == TYPE_ADS_INIT)
                    {
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_ADMOB_ADS_PHONE_PRESTITIAL_COPPA, 0));
                    }
                    else if (typeADS == TYPE_ADS_BANNER)
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_ADMOB_ADS_PHONE_BANNER_320x50_COPPA, configFacebook));
                    else if (typeADS == TYPE_ADS_INTERSTITIAL)
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_ADMOB_ADS_PHONE_PRESTITIAL_COPPA, configFacebook));
                    else if (typeADS == TYPE_ADS_REWARD_VIDEO)
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_ADMOB_ADS_PHONE_REWARD_VIDEO_COPPA, 0));

                } else if (configADSHub == 1) {
                    //[Mopub_Phone]
                    if (typeADS == TYPE_ADS_INIT)
                    {
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MOPUB_PHONE_PRESTITIAL_COPPA, 0));
                    }
                    else if (typeADS == TYPE_ADS_BANNER)
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MOPUB_PHONE_BANNER_320x50_COPPA, configFacebook));
                    else if (typeADS == TYPE_ADS_INTERSTITIAL)
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MOPUB_PHONE_PRESTITIAL_COPPA, configFacebook));
                    else if (typeADS == TYPE_ADS_REWARD_VIDEO)
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MOPUB_PHONE_REWARD_VIDEO_COPPA, 0));

                } else if (configADSHub == 6) {
                    //[MAX_Phone]
                    if (typeADS == TYPE_ADS_INIT)
                    {
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MAX_PHONE_PRESTITIAL_COPPA, 0));
                    }
                    else if (typeADS == TYPE_ADS_BANNER)
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MAX_PHONE_BANNER_320x50_COPPA, configFacebook));
                    else if (typeADS == TYPE_ADS_INTERSTITIAL)
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MAX_PHONE_PRESTITIAL_COPPA, configFacebook));
                    else if (typeADS == TYPE_ADS_REWARD_VIDEO)
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_MAX_PHONE_REWARD_VIDEO_COPPA, 0));

                } else if (configADSHub == 4) {
                    //[Unity_Phone]
                    if (typeADS == TYPE_ADS_INIT)
                    {
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_UNITY_ADS_COPPA, 0));
                    }
                    else if (typeADS == TYPE_ADS_BANNER)
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_UNITY_ADS_PHONE_BANNER_320x50_COPPA, configFacebook));
                    else if (typeADS == TYPE_ADS_INTERSTITIAL)
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_UNITY_ADS_PHONE_PRESTITIAL_COPPA, configFacebook));
                    else if (typeADS == TYPE_ADS_REWARD_VIDEO)
                        strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_UNITY_ADS_PHONE_REWARD_VIDEO_COPPA, 0));
                }
            }
            // As in the first branch, hub 10 yields only the COPPA init id, the same for both
            // device kinds.
            if (configADSHub == 10)
            {
                if (typeADS == TYPE_ADS_INIT)
                {
                    strAdsId = Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_IS_ADS_COPPA, 0));
                }
            }
        }
        return strAdsId;
    }



    /**
     * The early return only helps once INTERNAL_init has run. If init is called twice before the
     * UI thread runs the first post, both calls queue INTERNAL_init, and its own isInitialized
     * check keeps the second run from logging again.
     */
    public void init() {
        if (this.isInitialized) {
            return;
        }
        // Sends state 2 to native code before the UI-thread work, even under NO_ADS; in that case
        // INTERNAL_init returns false and isInitialized stays false.
        F2FAndroidJNI.jni_callback_SEGA_State(2);
        Android_Utils.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                INTERNAL_init();
            }
        });
    }


    /**
     * Does nothing unless an earlier initialization finished. It clears the flag at once, so the
     * valid methods answer S_NOT_INITED until the rebuild runs on the UI thread.
     */
    public void reInit() {
        if (Android_Utils.NO_ADS) {
            return;
        }

        if (!isInitialized) {
            return;
        }

        this.isInitialized = false;

        // Teardown and rebuild share one UI-thread runnable, so the old ad objects are destroyed
        // and nulled before INTERNAL_init marks the instance initialized again. The existing grid
        // and PopJam helpers are kept, because INTERNAL_init creates them only when their fields
        // are null.
        Android_Utils.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mInterAds != null) {
                    mInterAds.onDestroy();
                    mInterAds = null;
                }
                if (mBannerAds != null) {
                    mBannerAds.onDestroy();
                    mBannerAds = null;
                }
                if (mRewardVideo != null) {
                    mRewardVideo.onDestroy();
                    mRewardVideo = null;
                }
                INTERNAL_init();
            }
        });
    }


    /**
     * Must run on the UI thread, as init and reInit arrange, because it builds views on mLayout.
     * Returns true only on the call that flips isInitialized; it returns false under NO_ADS or
     * when already initialized.
     */
    protected boolean INTERNAL_init() {
        if (Android_Utils.NO_ADS)
            return false;

        // Created once per instance. reInit and onDestroy never clear this field, so this listener
        // stays attached across re-initialization.
        if (mGridAds == null) {
            mGridAds = new Android_GridAds(Android_Utils.getActivity(), mLayout);
            mGridAds.setGridEventListener(new PTXPromo.GridPromoteEventListener() {
                @Override
                public void onButtonClick() {

                }

                @Override
                public void onButtonVisible(boolean isVisible) {
                    if (isVisible) {
                        // With remove-ads state 1 the button is hidden again instead of reporting
                        // visibility 3 to native code.
                        if (Android_IAB.stateUserRemoveAds() == 1) {
                            mGridAds.hideGridButton();
                        } else {
                            F2FAndroidJNI.callbackGridAds(3);
                        }
                    } else {
                        F2FAndroidJNI.callbackGridAds(4);
                    }
                }

                @Override
                public void onServerloadedResult(boolean result) {
                    if (result) {
                        // If a show was requested before the server answered and the button state
                        // is not 2, the button is hidden now and shown again after 1000 ms.
                        if (Android_GridAds.isPendingShowGridButton() && PTXPromo.GetGridButtonState() != 2) {
                            // new Handler() binds to the Looper of the thread running this
                            // callback, so the delayed runnable runs on that same thread.
                            final Handler handler = new Handler();
                            PTXPromo.HideGridButton();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The pending flag is read again after the delay, so clearing
                                    // it during that second cancels the show. It is cleared before
                                    // the show, so one request shows the button once.
                                    if (Android_GridAds.isPendingShowGridButton()) {
                                        Android_GridAds.setPendingShowGridButton(false);
                                        PTXPromo.ShowGridButton();
                                        Log.v("GRID BUTTON", "Show Grid Button");
                                    }
                                }
                            }, 1000L);

                        }
                        Log.v("GRID BUTTON", "Grid Button Init Success");
                    } else {
                        Log.v("GRID BUTTON", "Grid Button Init Failed");
                    }
                }

                @Override
                public void onGridPromotedVisible(boolean isVisible) {
                    // When the grid opens, native code and the activity both get 1, the PopJam
                    // button is hidden and the banner is paused. When it closes, each step is
                    // reversed: both get 0, the button is shown and the banner resumed.
                    if (isVisible) {
                        F2FAndroidJNI.callbackGridAds(1);
                        Android_Utils.getActivity().gridXpromoteState(1);

						// validPopJamButton also requires isInitialized, so until INTERNAL_init
						// finishes the PopJam button is left as it is.
						if (validPopJamButton() == RESULT.S_OK && mPopJamAds != null) {
                            mPopJamAds.setVisibleButton(false);
                        }
                        if(mBannerAds != null){
                            mBannerAds.onPause(false);
                        }
                    }
                    else  {
                        F2FAndroidJNI.callbackGridAds(0);
                        Android_Utils.getActivity().gridXpromoteState(0);
                        if(validPopJamButton()== RESULT.S_OK && mPopJamAds != null){
                            mPopJamAds.setVisibleButton(true);
                        }
                        if(mBannerAds != null){
                            mBannerAds.onResume();
                        }
                    }
                }
            });
        }
        // -2 means no PopJam position is configured
        if (mPopJamAds == null && Android_PopJam.getPosition() != Android_PopJam.POSITION_DONT_USE)
        {
            // Built at most once, and only when a position other than POSITION_DONT_USE is
            // configured. Otherwise mPopJamAds stays null and validPopJamButton answers
            // S_NULL_POINTER.
            mPopJamAds = new Android_PopJam(Android_Utils.getActivity(), mLayout);
        }

        // Checked after the helpers are created, so a repeated call can still build a helper whose
        // field is null, but it returns false without logging.
        if (this.isInitialized) {
            return false;
        }

        this.isInitialized = true;

        // Runs once per initialization, so each reInit logs the versions again.
        printfSDK();

        return true;
    }


    /**
     * Forwards only after initialization. onResume, onStop and onDestroy differ here: they rely on
     * the null checks alone.
     */
    public void onPause() {
        if (Android_Utils.NO_ADS) {
            return;
        }

        if (!isInitialized) {
            return;
        }

        if (mInterAds != null) {
            mInterAds.onPause();
        }

        if (mBannerAds != null) {
            mBannerAds.onPause(false);
        }

        if (mRewardVideo != null) {
            mRewardVideo.onPause();
        }
    }

    /**
     * Runs even before initialization; each forward depends only on its object being non-null.
     */
    public void onResume() {
        if (Android_Utils.NO_ADS) {
            return;
        }

        Log.d(TAG, "onResume");

        if (mInterAds != null) {
            mInterAds.onResume();
        }

        if (mBannerAds != null) {
            mBannerAds.onResume();
        }

        if (mRewardVideo != null) {
            mRewardVideo.onResume();
        }
    }

    public void onDestroy() {
        if (Android_Utils.NO_ADS) {
            return;
        }
        // Cleared at once on the calling thread, while the ad objects are destroyed later on the
        // UI thread.
        isInitialized = false;

        Android_Utils.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mInterAds != null) {
                    mInterAds.onDestroy();
                    mInterAds = null;
                }

                if (mBannerAds != null) {
                    mBannerAds.onDestroy();
                    mBannerAds = null;
                }

                if (mRewardVideo != null) {
                    mRewardVideo.onDestroy();
                }

                // Native code gets state 4 only after the ad objects are released in this same
                // runnable, matching the state 2 that init sends.
                F2FAndroidJNI.jni_callback_SEGA_State(4);
            }
        });
    }

    /**
     * Like onResume, forwards to each object that exists, whatever the value of isInitialized.
     */
    public void onStop(Activity activity) {
        if (Android_Utils.NO_ADS) {
            return;
        }

        if (mInterAds != null) {
            mInterAds.onStop();
        }

        if (mBannerAds != null) {
            mBannerAds.onStop();
        }

        if (mRewardVideo != null) {
            mRewardVideo.onStop();
        }
    }

    public void onStart(Activity activity) {
        if (Android_Utils.NO_ADS) {
            return;
        }
    }

    public void onClearValue() {
    }

    /**
     * Ignores NO_ADS, but under NO_ADS isInitialized never turns true, so the answer there is
     * S_NOT_INITED. validPopJamButton and validRewardVideo behave the same way.
     */
    public RESULT validGridButton() {
        if (!isInitialized) {
            return RESULT.S_NOT_INITED;
        }
        if (mGridAds == null) {
            return RESULT.S_NULL_POINTER;
        }
        return RESULT.S_OK;
    }

    public RESULT validPopJamButton() {
        if (!isInitialized) {
            return RESULT.S_NOT_INITED;
        }
        if (mPopJamAds == null) {
            return RESULT.S_NULL_POINTER;
        }
        return RESULT.S_OK;
    }


    public void setRegionAdsTrack(final int rawRegionCode) {
    }

    public RESULT validBannerAds() {
        // Under NO_ADS it answers S_OK although no banner object exists, while validInterstitial
        // answers S_ERROR in the same case. An S_OK from here does not guarantee mBannerAds is
        // set.
        if (Android_Utils.NO_ADS)
            return RESULT.S_OK;
        if (!isInitialized) {
            return RESULT.S_NOT_INITED;
        }
        if (mBannerAds == null) {
            return RESULT.S_NULL_POINTER;
        }
        return RESULT.S_OK;
    }

    /**
     * Reports the global USE_POPUP_WINDOW flag of Android_Utils; no instance state takes part.
     */
    public boolean usePopUpBanner() {
        return Android_Utils.USE_POPUP_WINDOW;
    }

    /**
     * A missing initialization is reported before a null field, so a null reward video before init
     * gives S_NOT_INITED.
     */
    protected RESULT validRewardVideo() {
        if (!isInitialized) {
            return RESULT.S_NOT_INITED;
        }
        if (mRewardVideo == null) {
            return RESULT.S_NULL_POINTER;
        }
        return RESULT.S_OK;
    }

    /**
     * Checks run in this order: NO_ADS gives S_ERROR, then S_NOT_INITED, then S_NULL_POINTER. It
     * is the only valid method here that answers S_ERROR.
     */
    protected RESULT validInterstitial() {
        if (Android_Utils.NO_ADS) {
            return RESULT.S_ERROR;
        }

        if (!isInitialized) {
            return RESULT.S_NOT_INITED;
        }
        if (mInterAds == null) {
            return RESULT.S_NULL_POINTER;
        }
        return RESULT.S_OK;
    }


    /**
     * false when no interstitial object exists; otherwise the answer comes from its isShown.
     */
    public boolean isInterstitialDisplay() {
        if (mInterAds != null) {
            return mInterAds.isShown();
        }
        return false;
    }

    /**
     * Returns the same map object it was given, with no entries added or changed.
     */
    public Map<String, Object> setChildTag(Map<String, Object> paramMap) {
        return paramMap;
    }

    /**
     * Logs the Google Play services base version under TAG_SDK_VER, then the tracking SDK
     * versions. ResourceBundle.getBundle throws MissingResourceException when the bundle is absent
     * rather than returning null, so that is caught and the version logged as UNKNOWN.
     */
    public void printfSDK(){
        // INTERNAL_init never reaches this method under NO_ADS, so this guard matters only for
        // direct callers.
        if (Android_Utils.NO_ADS) {
            return;
        }
        ResourceBundle bundle = null;
        try {
            bundle = ResourceBundle.getBundle("play-services-base");
        } catch (MissingResourceException ignored) {}
        String version = bundle != null ?
                bundle.getString("version") : "UNKNOWN";
        Log.v(TAG_SDK_VER, "Google Base sdk version :" + version);


        Android_Tracking.printVerionWithTag(TAG_SDK_VER);

    }

}
