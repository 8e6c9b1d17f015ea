/*
 * Holds one banner ad view with its ready flag and type, and schedules delayed reloads of that
 * view on a shared handler. pauseAdsRefresh and resumeAdsRefresh form a pair: the first remembers
 * whether auto-refresh was on and turns it off, and the second restores the remembered setting.
 */
package com.calvotor.f2fextension;

import android.os.Handler;
import android.view.View;

import com.mopub.mobileads.MoPubView;

class BannerState {
    public MoPubView moPubView;
    public View viewBanner;
    public boolean isReady;
    public int type;

    boolean isAutoRefresh 							= false;
    Handler mHandler;
    Runnable mRunnableLoadAds;

    public BannerState(Handler handler){

        isAutoRefresh = false;
        mHandler = handler;
        mRunnableLoadAds = new Runnable() {
            @Override
            public void run() {
                if(moPubView != null){
                    moPubView.loadAd();
                    AnalyticManager.trackAdRequest(AnalyticManager.EAdType.banner_ads);
                }
            }
        };
    }

    /**
     * Removing first leaves at most one pending reload, so repeated calls restart the 3000 ms
     * delay instead of stacking loads.
     */
    public void postDelayLoadAds(){
        mHandler.removeCallbacks(mRunnableLoadAds);
        mHandler.postDelayed(mRunnableLoadAds,3000);
    }

    public void pauseAdsRefresh(){
        if(isAutoRefresh == false) {
            isAutoRefresh = moPubView.getAutorefreshEnabled();
        }

        moPubView.setAutorefreshEnabled(false);
    }

    public void resumeAdsRefresh() {
        moPubView.setAutorefreshEnabled(isAutoRefresh);
    }


}
