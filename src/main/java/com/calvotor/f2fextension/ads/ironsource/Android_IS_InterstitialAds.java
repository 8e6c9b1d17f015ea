/*
 * Fits IronSource's interstitial into the slot framework. Slots are inner instances, so they share
 * the manager's mLoading and mShowing flags. onInit registers one LevelPlay listener after the
 * base setup succeeds, and that listener turns SDK events into slot delegate calls. A slot's
 * onLoad either reports an ad IronSource already holds or starts the single request. A slot's
 * onShow records itself in mShowing before posting the show to the UI thread.
 */
package com.calvotor.f2fextension.ads.ironsource;

import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.calvotor.RESULT;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.ads.Android_F2F_Interstitial;
import com.calvotor.f2fextension.ads.Android_InterstitialAds;

/**
 * Interstitial manager for IronSource; provider id 10 as for the banners. IronSource holds one
 * interstitial at a time, so all slots share it: a load result goes to every slot, and the show
 * events go to the slot that asked to show.
 */
public class Android_IS_InterstitialAds extends Android_InterstitialAds
{
    /**
     * True from the moment a slot calls IronSource.loadInterstitial until onAdReady or
     * onAdLoadFailed answers, so another slot's onLoad in between starts no second request.
     */
    protected boolean mLoading = false;
    /**
     * The slot whose onShow ran last and whose ad has not yet closed or failed to show; while it
     * is null, the opened, clicked, failed and closed events are dropped.
     */
    protected F2F_IS_Interstitial mShowing = null;

    @Override
    protected Android_F2F_Interstitial createInterstitial(String adsId, int type)
    {
        F2F_IS_Interstitial interstitial = new F2F_IS_Interstitial();
        interstitial.onInit(adsId, type, this);
        return interstitial;
    }

    @Override
    protected boolean checkAdsID() {
        // IronSource picks the placement itself, so no ID is needed.
        return false;
    }

    @Override
    protected int getAdsProvider()
    {
        return 10;
    }

    @Override
    public RESULT onInit()
    {
        RESULT result = super.onInit();
        // The listener is only set when the base setup returns S_OK, so SDK events never reach
        // slots the base failed to build.
        if (result != RESULT.S_OK) return result;

        IronSource.setLevelPlayInterstitialListener(new LevelPlayInterstitialListener() {
            @Override
            public void onAdReady(AdInfo adInfo) {
                Log.d(TAG, "Android_IS_Interstitial : onAdReady");
                mLoading = false;
                // The listener stays registered with the SDK, so events that come when no slot
                // list exists are ignored.
                if (mListInterstitials == null) return;
                for (Android_F2F_Interstitial interstitial : mListInterstitials) {
                    // Slots already reporting available are skipped, so a slot hears it loaded
                    // once per ad; with slots 0 and 1 where 0 is available, only slot 1 gets
                    // INTERNAL_DELEGATE_onLoaded.
                    if (interstitial != null && !interstitial.isAvailable()) {
                        interstitial.INTERNAL_DELEGATE_onLoaded(interstitial);
                    }
                }
            }

            @Override
            public void onAdLoadFailed(IronSourceError ironSourceError) {
                Log.d(TAG, "Android_IS_Interstitial : onAdLoadFailed " + ironSourceError.getErrorMessage());
                // Clearing the flag lets the next onLoad try again; every slot gets the failure
                // because all waited on the same request.
                mLoading = false;
                if (mListInterstitials == null) return;
                for (Android_F2F_Interstitial interstitial : mListInterstitials) {
                    if (interstitial != null) {
                        interstitial.INTERNAL_DELEGATE_onFailed(interstitial);
                    }
                }
            }

            @Override
            public void onAdOpened(AdInfo adInfo) {
                if (mShowing == null || mListInterstitials == null) return;
                mShowing.INTERNAL_DELEGATE_onShow(mShowing);
                // The shared ad is used up: the other slots wait for the next load.
                for (Android_F2F_Interstitial interstitial : mListInterstitials) {
                    if (interstitial != null && interstitial != mShowing) {
                        interstitial.onReset();
                        interstitial.onRefresh(TIME_REFRESH);
                    }
                }
            }

            @Override
            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                Log.d(TAG, "Android_IS_Interstitial : onAdShowFailed " + ironSourceError.getErrorMessage());
                if (mShowing == null) return;
                // mShowing is cleared before the slot is told, so a new onShow started from the
                // delegate keeps the mShowing it sets.
                F2F_IS_Interstitial interstitial = mShowing;
                mShowing = null;
                interstitial.INTERNAL_DELEGATE_onShowFailed(interstitial);
            }

            @Override
            public void onAdClicked(AdInfo adInfo) {
                if (mShowing == null) return;
                mShowing.INTERNAL_DELEGATE_onClicked(mShowing);
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                if (mShowing == null) return;
                F2F_IS_Interstitial interstitial = mShowing;
                mShowing = null;
                interstitial.INTERNAL_DELEGATE_onHide(interstitial);
            }
        });
        return result;
    }

    /**
     * One slot over the shared IronSource interstitial.
     */
    class F2F_IS_Interstitial extends Android_F2F_Interstitial {

        @Override
        public boolean onLoad() {
            if (super.onLoad())
            {
                // With an ad already held, the slot is marked loaded at once and no request is
                // made; a slot that already reports available is not told again.
                if (IronSource.isInterstitialReady()) {
                    if (!isAvailable()) {
                        INTERNAL_DELEGATE_onLoaded(this);
                    }
                } else if (!mLoading) {
                    // One request serves every slot.
                    mLoading = true;
                    IronSource.loadInterstitial();
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onShow() {
            if (super.onShow())
            {
                // Set before the show is posted because the opened and closed events arrive later
                // through the listener and are matched to mShowing; true here only means the show
                // was requested.
                mShowing = this;
                mState = STATE_INTENT_INTERS_SHOW;
                Android_Utils.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IronSource.showInterstitial();
                    }
                });
                return true;
            }
            return false;
        }
    }
}
