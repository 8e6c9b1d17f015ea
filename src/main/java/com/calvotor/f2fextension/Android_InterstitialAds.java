/*
 * Tracks up to four interstitial slots, each holding a hide, show or intent-to-show state in an
 * int array, and reports whether any slot is on screen. Initialization creates a Handler and
 * reports an ad request to tracking, and cross promotion uses slot 3. Showing is gated only by the
 * remove-ads purchase state, and isInterstitialLoaded returns S_OK unconditionally.
 */
package com.calvotor.f2fextension;

import android.os.Handler;

import com.calvotor.RESULT;

public class Android_InterstitialAds
{
    public static final String TAG = "f2f Interstitial Ads";

    public static final int INTERS_LOADED  = 0;
    public static final int INTERS_SHOWN    = 1;
    public static final int INTERS_CLICKED  = 2;
    public static final int INTERS_DISMISSED   = 3;

    public static final int INTERS_FAILED   = -1;
    public static final int INTERS_INIT_FAILED   = -2;

    public static final int INTERS_HIDE = 0;
    public static final int INTERS_SHOW = 1;
    public static final int INTENT_INTERS_SHOW = 2;

    public static final int TIME_REFRESH = 10000; //ms

    /**
     * Holds one state per slot, indexed 0 to 3. Entries start at 0, which equals INTERS_HIDE.
     */
    protected int[] interstitalStates               = new int[4];
    protected Handler mHandlerLoad                  = null;

    /**
     * An out-of-range index such as -1 or 4 returns false instead of throwing.
     */
    public boolean isIntentShowInters(int index)
    {
        boolean isShow = false;
        if(index >= 0 && index < interstitalStates.length)
        {
            if(interstitalStates[index] == INTENT_INTERS_SHOW)
            {
                isShow = true;
            }
        }
        return isShow;
    }

    public boolean isShownInters(int index)
    {
        boolean isShow = false;
        if(index >= 0 && index < interstitalStates.length)
        {
            if(interstitalStates[index] == INTERS_SHOW)
            {
                isShow = true;
            }
        }
        return isShow;
    }

    public void initInterstitial()
    {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the UI thread.
        mHandlerLoad = new Handler();
        Android_Tracking.trackAdRequest(Android_Tracking.EAdType.interstitial);
    }

    /**
     * Init Interstitial Cross
     */
    public void initInterstitialXPromotion()
    {
        // Slot 3 holds the cross-promotion interstitial and is reset to hidden here.
        interstitalStates[3] = INTERS_HIDE;
        Android_Tracking.trackAdRequest(Android_Tracking.EAdType.cross_ads);
    }

    /**
     * Show Interstitial
     * pass index to support other interstitial like Cross Promotion
     * @return S_FAILED if the user removed ads, otherwise S_OK
     */
    public RESULT showInterstitial(int index)
    {
        // A value of 1 from the remove-ads check blocks every slot. The index is not consulted.
        if (Android_IAB.stateUserRemoveAds() == 1)
            return RESULT.S_FAILED;

        return RESULT.S_OK;
    }

    /**
     * Check state Interstitial
     * @return Success if interstitial ready to show (means loaded)
     */
    public RESULT isInterstitialLoaded(int index)
    {
       return RESULT.S_OK;
    }

    /**
     * Check state Interstitial
     * @return true if interstitial is showing
     */
    public boolean isInterstitialDisplay()
    {
        // INTERS_SHOWN and INTERS_SHOW share the value 1, so a slot at 1 or at 2 (intent to show)
        // counts as displayed. For example, states {0,0,2,0} return true.
        for(int i = 0; i< interstitalStates.length; ++i )
        {
            if(interstitalStates[i] == INTERS_SHOWN || interstitalStates[i] == INTENT_INTERS_SHOW)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Interstitial destroy
     */
    public void onDestroy()
    {
    }

    public void onStop()
    {
    }

    protected String getInterstitialAdsId(int idx, boolean isFirstTime)
    {
        return "";
    }
}
