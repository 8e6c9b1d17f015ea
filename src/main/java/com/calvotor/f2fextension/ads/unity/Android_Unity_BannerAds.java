/*
 * Supplies Unity Ads banners to the shared banner manager: createBanner builds an F2F_Unity_Banner
 * whose BannerView is sized from the requested view type. getAdsProvider reports 2, the same
 * provider number used in its ADS_ID lookups. Each banner drives its own refresh loop on mHandler:
 * a load success, a load failure or a show schedules refreshIfNeeded after TIME_REFRESH, which
 * reloads the view and so starts the next round. Loaded views are attached to mParentView when one
 * is set, and hiding detaches them but keeps them for a later show. stopRefresh, or a remove-ads
 * purchase for sizes other than 2, ends the loop.
 */
package com.calvotor.f2fextension.ads.unity;

import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;

import com.calvotor.f2fextension.Android_IAB;
import com.calvotor.f2fextension.Android_Tracking;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.f2fextension.ads.Android_Ads;
import com.calvotor.f2fextension.ads.Android_BannerAds;
import com.calvotor.f2fextension.ads.Android_F2F_Banner;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

public class Android_Unity_BannerAds extends Android_BannerAds {
    @Override
    protected Android_F2F_Banner createBanner(String adsID, int size) {
        F2F_Unity_Banner banner = new F2F_Unity_Banner();
        banner.onInit(adsID, size);
        return banner;
    }

    @Override
    protected int getAdsProvider() {
        return 2;
    }

    class F2F_Unity_Banner extends Android_F2F_Banner {
        private BannerView mBanner = null;
        private boolean mIsStopRefresh = false;

        /**
         * Builds the BannerView only after the base init succeeds. It uses 320x50 for
         * BANNER_VIEWTYPE_320X50 and BANNER_VIEWTYPE_POPJAM and 300x250 for
         * BANNER_VIEWTYPE_300X250, with the placement ID from ADS_ID for the same size index. The
         * listener set here is the only path by which banner load, click and failure events reach
         * native code, since the manager's shared listeners skip banners.
         */
        @Override
        public boolean onInit(String adsID, int size) {
            Log.v(TAG, "F2F_Unity_Banner : onInit : " + adsID + " : size : " + size);
            if (super.onInit(adsID, size)) {
                if (mTypeSize == BANNER_VIEWTYPE_320X50) {
                    mBanner = new BannerView(Android_Utils.getActivity(), Android_Ads.ADS_ID(2, Android_Ads.TYPE_ADS_BANNER, mTypeSize), new UnityBannerSize(320, 50));
                } else if (mTypeSize == BANNER_VIEWTYPE_300X250) {
                    mBanner = new BannerView(Android_Utils.getActivity(), Android_Ads.ADS_ID(2, Android_Ads.TYPE_ADS_BANNER, mTypeSize), new UnityBannerSize(300, 250));
                } else if (mTypeSize == BANNER_VIEWTYPE_POPJAM) {
                    mBanner = new BannerView(Android_Utils.getActivity(), Android_Ads.ADS_ID(2, Android_Ads.TYPE_ADS_BANNER, mTypeSize), new UnityBannerSize(320, 50));
                }

                mBanner.setGravity(Gravity.CENTER);
                if (mBanner != null) {
                    mBanner.setListener(new BannerView.IListener() {
                        @Override
                        public void onBannerLoaded(BannerView bannerAdView) {
                            Log.v(TAG, "F2F_Unity_Banner : onBannerLoaded " + bannerAdView.getPlacementId());
                            // Readiness is set before the native callback, so code reacting to
                            // BANNER_STATE_LOADED already sees the banner as ready.
                            mIsReady = true;
                            F2FAndroidJNI.callbackBannerState(mType, mTypeSize, BANNER_STATE_LOADED);
                            // The view is attached only when a show has set mType, a parent is
                            // known, and the view has no parent yet. This stops repeated refresh
                            // loads from adding it twice or counting another impression.
                            if (mType != -1) {
                                if (bannerAdView.getParent() == null) {
                                    if (mParentView != null) {
                                        mParentView.addView(bannerAdView);
                                        Android_Tracking.trackAdImpression(Android_Tracking.EAdType.banner_ads);
                                    }
                                }
                            }
                            boolean isRemvoveAds = Android_IAB.isUserRemoveAds();
                            // With remove-ads bought, every size except 2 returns here without
                            // scheduling another refresh; size 2 keeps refreshing.
                            if (isRemvoveAds && mTypeSize != 2) {
                                Log.v(TAG, "F2F_Unity_Banner : user remove ads so stop refresh with type " + mType + " & size " + getNameSize(mTypeSize));
                                return;
                            }
                            // Clearing all pending handler work first leaves at most one pending
                            // refresh per banner, even when loads and shows overlap.
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (refreshIfNeeded()) {
                                        Log.v(TAG, "F2F_Unity_Banner : refresh banner with type " + mType + " & size " + getNameSize(mTypeSize));
                                    }
                                }
                            }, TIME_REFRESH);
                        }

                        @Override
                        public void onBannerClick(BannerView bannerAdView) {
                            Log.v(TAG, "F2F_Unity_Banner : onBannerClick " + bannerAdView.getPlacementId());
                            F2FAndroidJNI.callbackBannerState(mType, mTypeSize, BANNER_STATE_CLICK);

                            Android_Tracking.trackAdClick(Android_Tracking.EAdType.banner_ads);
                        }

                        @Override
                        public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
                            Log.v(TAG, "F2F_Unity_Banner : onBannerFailedToLoad " + bannerAdView.getPlacementId() + " with error " + errorInfo.errorMessage);
                            // A failed load clears readiness but still schedules a retry after
                            // TIME_REFRESH, unless the remove-ads rule below applies.
                            mIsReady = false;
                            F2FAndroidJNI.callbackBannerState(mType, mTypeSize, BANNER_STATE_FAILED);

                            boolean isRemvoveAds = Android_IAB.isUserRemoveAds();
                            if (isRemvoveAds && mTypeSize != 2) {
                                Log.v(TAG, "F2F_Unity_Banner : user remove ads so stop refresh with type " + mType + " & size " + getNameSize(mTypeSize));
                                return;
                            }
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (refreshIfNeeded()) {
                                        Log.v(TAG, "F2F_Unity_Banner : refresh banner with type " + mType + " & size " + getNameSize(mTypeSize));
                                    }
                                }
                            }, TIME_REFRESH);
                        }

                        @Override
                        public void onBannerLeftApplication(BannerView bannerAdView) {
                            Log.v(TAG, "F2F_Unity_Banner : onBannerLeftApplication " + bannerAdView.getPlacementId());
                        }
                    });
                }

                return true;
            }
            return false;
        }

        /**
         * Hides first, so the view leaves its parent before the SDK view is destroyed. The field
         * is then cleared, so later loads return false and haveParentView reports false.
         */
        @Override
        public boolean onDestroy() {
            if (super.onDestroy()) {
                onHide();

                if (mBanner != null) {
                    mBanner.destroy();
                    mBanner = null;
                }

                return true;
            }
            return false;
        }

        /**
         * Returns true once the SDK load is requested; the outcome arrives later through the
         * listener set in onInit.
         */
        @Override
        public boolean onLoad() {
            if (super.onLoad()) {
                if (mBanner != null) {
                    mBanner.load();
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onShow(int type, ViewGroup parentView) {
            if (super.onShow(type, parentView)) {
                // the banner may have loaded before it had a parent view,
                // so attach it here if not yet attached
                if (mType != -1) {
                    if (mBanner.getParent() == null) {
                        mParentView.addView(mBanner);
                        Android_Tracking.trackAdImpression(Android_Tracking.EAdType.banner_ads);
                    }
                }
                // Readiness only changes the log line; the refresh is scheduled either way, so a
                // banner shown before its load finished is reloaded after TIME_REFRESH.
                if (mIsReady) {
                    Log.d(TAG, "F2F_Unity_Banner : onShow succeed with type : " + type);
                } else {
                    Log.d(TAG, "F2F_Unity_Banner : onShow failed with type : " + type + " , refresh now !");
                }
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshIfNeeded()) {
                            Log.v(TAG, "F2F_Unity_Banner : refresh banner with type " + mType + " & size " + getNameSize(mTypeSize));
                        }
                    }
                }, TIME_REFRESH);
                // Showing again undoes an earlier stopRefresh, so the scheduled refresh can run.
                mIsStopRefresh = false;
                return true;
            }
            return false;
        }

        /**
         * Dropping the parent reference after detaching keeps later load callbacks from attaching
         * the view while hidden.
         */
        @Override
        public boolean onHide() {
            if (super.onHide()) {
                mParentView.removeView(mBanner);
                // keep the banner for the next refresh
                mParentView = null;
                return true;
            }
            return false;
        }

        /**
         * Refuses when no show type is set or refresh was stopped. Otherwise it reloads only if
         * the base class agrees, and the load's listener callback then schedules the next round.
         */
        @Override
        public boolean refreshIfNeeded() {
            if (mType == -1) {
                return false;
            }

            if (mIsStopRefresh) {
                return false;
            }

            if (super.refreshIfNeeded()) {
                onLoad();
                return true;
            }
            return false;
        }

        /**
         * Sets the stop flag only when a view exists and the base class accepts. A refresh already
         * queued still runs, but refreshIfNeeded then returns false; onShow clears the flag.
         */
        @Override
        public boolean stopRefresh() {
            if (super.stopRefresh() && mBanner != null) {
                mIsStopRefresh = true;
                return true;
            }
            return false;
        }

        @Override
        public boolean haveParentView() {
            return mBanner != null && mBanner.getParent() != null;
        }
    }

}
