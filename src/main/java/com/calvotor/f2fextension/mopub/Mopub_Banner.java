/*
 * Holds one MoPub banner view with its type and a handler used to delay loads; postDelayLoadAds
 * coalesces load requests, and the refresh methods pause and restore the view's autorefresh.
 */
package com.calvotor.f2fextension.mopub;

import android.os.Handler;
import android.view.View;

import com.mopub.mobileads.MoPubView;
import com.calvotor.f2fextension.Android_Tracking;

class Mopub_Banner {
    int type;
    MoPubView moPubView;
    boolean isReady;
    boolean isAutoRefresh = false;
    Handler mHandler;
    Runnable mRunnableLoadAds;
    View viewBanner;
    public Mopub_Banner(Handler handler){
        mHandler = handler;
        mRunnableLoadAds = new Runnable() {
            @Override
            public void run() {
                if (moPubView != null){
                    moPubView.loadAd();
                    Android_Tracking.trackAdRequest(Android_Tracking.EAdType.banner_ads);
                }
            }
        };

    }

    public void postDelayLoadAds(){
        // Removing first keeps at most one pending load, which runs 3 seconds after the latest
        // call.
        mHandler.removeCallbacks(mRunnableLoadAds);
        mHandler.postDelayed(mRunnableLoadAds,3000);
    }

    /**
     * Saves the view's autorefresh setting only while the saved value is false, then disables it;
     * moPubView must already be set.
     */
    public void pauseAdsRefresh(){
        if (!isAutoRefresh){
            isAutoRefresh = moPubView.getAutorefreshEnabled();
        }
        moPubView.setAutorefreshEnabled(false);
    }

    public void resumeAdsRefresh(){
        moPubView.setAutorefreshEnabled(isAutoRefresh);
    }

    int getType(){
        return type;
    }

}
