/*
 * Supplies IronSource banners to the shared banner manager. createBanner builds an inner
 * F2F_IS_Banner for each id and size, and it wraps one IronSourceBannerLayout that is created on
 * first show. The layout's listener reports load, failure and click states to native code through
 * F2FAndroidJNI and schedules the next refresh on mHandler after TIME_REFRESH. Most overrides call
 * the base class first and act only when it returns true; onLoad requests a load only while the
 * layout is attached to a parent view.
 */
package com.calvotor.f2fextension.ads.ironsource;

import android.util.Log;
import android.view.ViewGroup;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;
import com.calvotor.f2fextension.Android_IAB;
import com.calvotor.f2fextension.Android_Tracking;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.f2fextension.ads.Android_BannerAds;
import com.calvotor.f2fextension.ads.Android_F2F_Banner;

public class Android_IS_BannerAds extends Android_BannerAds
{
    @Override
    protected Android_F2F_Banner createBanner(String id, int size)
    {
        // The result of onInit is ignored; the banner is returned either way.
        F2F_IS_Banner banner = new F2F_IS_Banner();
        banner.onInit(id, size);
        return banner;
    }

    @Override
    protected boolean checkAdsID() {
        return false;
    }

    @Override
    protected int getAdsProvider()
    {
        // Provider code 10, the same number Android_IS_Ads passes to ADS_ID for the init key.
        return 10;
    }

    class F2F_IS_Banner extends Android_F2F_Banner {
        /**
         * Null until the first onShow and again after onDestroy; onLoad, onPause, onResume and
         * stopRefresh return false while it is null.
         */
        IronSourceBannerLayout mBanner;

        @Override
        public boolean onInit(String id, int size) {
            if (super.onInit(id, size)) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected boolean checkAdsID() {
            return false;
        }

        protected void createBanner()
        {
            // BANNER_VIEWTYPE_300X250 gets the RECTANGLE size and every other size gets BANNER.
            // The listener is attached here, but no load is requested.
            if (mTypeSize == BANNER_VIEWTYPE_300X250) {
                mBanner = IronSource.createBanner(Android_Utils.getActivity(), ISBannerSize.RECTANGLE);
            } else {
                mBanner = IronSource.createBanner(Android_Utils.getActivity(), ISBannerSize.BANNER);
            }

            mBanner.setLevelPlayBannerListener(new LevelPlayBannerListener() {
                @Override
                public void onAdLoaded(AdInfo adInfo) {
                    Log.d(TAG, "Android_IS_Banner : onAdLoaded with type: "+ mType + " & size : " + getNameSize(mTypeSize));

                    // mIsReady is set before native code is notified, so a later onShow sees the
                    // banner as ready.
                    mIsReady = true;
                    F2FAndroidJNI.callbackBannerState(mType, mTypeSize, BANNER_STATE_LOADED);
                    // A refresh is scheduled only while the layout is attached. That refresh leads
                    // to onLoad and then another onAdLoaded, which keeps the cycle going as long
                    // as the banner stays shown.
                    if(mBanner != null && mBanner.getParent() != null)
                    {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(refreshIfNeeded())
                                {
                                    Log.v(TAG, "Android_IS_Banner : refresh banner with type "+ mType+ " & size "+getNameSize(mTypeSize));
                                }
                            }
                        }, TIME_REFRESH);
                        Log.v(TAG, "Android_IS_Banner : onAdLoaded and mBanner have parent so track impression type "+ mType + " & size "+getNameSize(mTypeSize));
                    } else {
                        Log.v(TAG, "Android_IS_Banner : onAdLoaded and mBanner dont have parent so dont track impression type "+ mType + " & size "+getNameSize(mTypeSize));
                        // Neither branch schedules a refresh when the layout is detached; this
                        // check only changes the log.
                        if(Android_IAB.isUserRemoveAds() && mTypeSize != 2) {
                            Log.v(TAG, "Android_IS_Banner : user remove ads so stop refresh with type "+ mType+ " & size "+getNameSize(mTypeSize));
                        }
                    }
                }

                @Override
                public void onAdLoadFailed(IronSourceError ironSourceError) {
                    Log.v(TAG, "Android_IS_Banner : onAdLoadFailed with type : "+ mType+ " & "+ "size : " + getNameSize(mTypeSize)+ " error code : "+ironSourceError.getErrorMessage());
                    mIsReady = false;
                    F2FAndroidJNI.callbackBannerState(mType, mTypeSize, BANNER_STATE_FAILED);
                    // With ads removed and a size other than 2, a failed load is not retried.
                    // Otherwise one retry is posted after TIME_REFRESH.
                    if(Android_IAB.isUserRemoveAds() && mTypeSize != 2) {
                        Log.v(TAG, "Android_IS_Banner : user remove ads so stop refresh with type "+ mType+ " & size "+getNameSize(mTypeSize));
                    } else {
                        // Clearing every pending task on mHandler, including a refresh posted by
                        // onShow, leaves only this retry queued.
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The base checks only, since this class's refreshIfNeeded also loads.
                                if(F2F_IS_Banner.super.refreshIfNeeded())
                                {
                                    // The request is counted before loading. Unlike onLoad, this
                                    // path loads even when the layout has no parent.
                                    Android_Tracking.trackAdRequest(Android_Tracking.EAdType.banner_ads);
                                    IronSource.loadBanner(mBanner);
                                    Log.v(TAG, "Android_IS_Banner : load banner with type "+ mType+ " & size "+getNameSize(mTypeSize));
                                }
                            }
                        }, TIME_REFRESH);
                    }
                }

                @Override
                public void onAdClicked(AdInfo adInfo) {
                    Log.d(TAG, "Android_IS_Banner : onAdClicked with type: "+ mType+ " & size : " + getNameSize(mTypeSize));
                    F2FAndroidJNI.callbackBannerState(mType, mTypeSize, BANNER_STATE_CLICK);
                    Android_Tracking.trackAdClick(Android_Tracking.EAdType.banner_ads);
                }

                @Override
                public void onAdScreenPresented(AdInfo adInfo) {
                    Log.d(TAG, "Android_IS_Banner : onAdDisplayed with type: "+ mType+ " & size : " + getNameSize(mTypeSize));
                    // Impressions are counted when the ad screen is presented, not when an ad
                    // loads.
                    Android_Tracking.trackAdImpression(Android_Tracking.EAdType.banner_ads);
                }

                @Override
                public void onAdScreenDismissed(AdInfo adInfo) {

                }

                @Override
                public void onAdLeftApplication(AdInfo adInfo) {

                }
            });
        }

        @Override
        public boolean onDestroy() {
            if(super.onDestroy())
            {
                // The layout is destroyed only when the base agrees. Nulling it makes the next
                // onShow create a fresh one.
                if(mBanner != null)
                {
                    IronSource.destroyBanner(mBanner);
                    mBanner = null;
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onLoad() {
            // Returns true even when the layout is detached, though no load is issued then.
            if(super.onLoad())
            {
                if(mBanner == null) return false;

                if(mBanner.getParent() != null) {
                    IronSource.loadBanner(mBanner);
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onShow(int type, int size, ViewGroup parentView) {
            if(super.onShow(type,size,parentView))
            {
                // The layout is created here on first show; createBanner itself does not load.
                if(mBanner == null) {
                    createBanner();
                }

                // addView requires mBanner to have no parent, so onHide must run before the banner
                // is shown in another view.
                parentView.addView(mBanner);
                if(mIsReady)
                {
                    Log.d(TAG, "Android_IS_Banner : onShow succeed with type : "+ type);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(refreshIfNeeded())
                            {
                                Log.v(TAG, "Android_IS_Banner : refresh banner with type "+ mType+ " & size "+getNameSize(mTypeSize));
                            }
                        }
                    }, TIME_REFRESH);
                } else {
                    Log.d(TAG, "Android_IS_Banner : onShow failed with type : "+ type +" , refresh now !");
                    // The layout is now attached, so refreshIfNeeded reaches onLoad and requests a
                    // load immediately.
                    refreshIfNeeded();
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onHide() {
            if(super.onHide())
            {
                if(mParentView != null)
                {
                    // Removing the view makes mBanner.getParent() null, so haveParentView reports
                    // false and onLoad stops loading.
                    mParentView.removeView(mBanner);
                    mParentView = null;
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onPause() {
            if(super.onPause())
            {
                // No IronSource call is made; the method returns false when the layout was never
                // created or is not shown.
                if(mBanner == null || mParentView == null) return false;

                return true;
            }
            return false;
        }

        @Override
        public boolean onResume() {
            if(super.onResume())
            {
                if(mBanner == null || mParentView == null) return false;

                return true;
            }
            return false;
        }

        @Override
        public boolean refreshIfNeeded() {
            // mType -1 is refused before the base class checks run.
            if(mType == -1) return false;

            if(super.refreshIfNeeded())
            {
                // onLoad issues the IronSource load only while the layout is attached.
                onLoad();
                return true;
            }
            return false;
        }

        @Override
        public boolean stopRefresh() {
            if(super.stopRefresh())
            {
                // The only added check is that the layout exists.
                if(mBanner == null ) return false;

                return true;
            }
            return false;
        }


        @Override
        public boolean haveParentView() {
            // Uses the layout's actual parent rather than mParentView, so it reflects views
            // attached or removed outside onShow and onHide.
            return mBanner != null && mBanner.getParent() != null;
        }


    }
}
