/* Stand-in for the IronSource (LevelPlay) mediation SDK (not rebuilt): a plain ad network. init reports to its
 * InitializationListener; a banner is a placeholder view (IronSourceBannerLayout); interstitial and rewarded video
 * load and "show" without opening anything, reporting opened/closed (and, for rewarded video, the reward of a
 * Placement) to their listeners. Rewarded video loads by itself after init and after each show, as the SDK does.
 * Every callback is posted on the main looper.
 * Test hooks: setFailNextLoad, setReward, setCustomNetwork, getConsent, getMetaData. */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.adunit.adapter.BaseAdapter;
import com.ironsource.mediationsdk.adunit.adapter.BaseInterstitial;
import com.ironsource.mediationsdk.adunit.adapter.BaseRewardedVideo;
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.NetworkSettings;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class IronSource {
    public enum AD_UNIT {
        REWARDED_VIDEO,
        INTERSTITIAL,
        BANNER
    }

    private static final String TAG = "IronSource";
    private static final int ERROR_INIT_FAILED = 508;
    private static final int ERROR_NO_ADS_TO_SHOW = 509;
    // after a failed load, rewarded video is loaded again after this delay
    private static final long REWARDED_VIDEO_RETRY_MS = 30000;

    private static volatile Activity sActivity;
    private static volatile boolean sInitialized;
    private static volatile Boolean sConsent;
    private static final Map<String, String> sMetaData = new LinkedHashMap<>();
    private static volatile boolean sFailNextLoad;
    /**
     * The reward is one fixed placement here, changed only by setReward, unlike the real SDK,
     * where each placement's reward comes from the app's server-side ad settings.
     */
    private static volatile Placement sRewardPlacement = new Placement("Reward", 1);
    private static volatile CustomNetwork sCustomNetwork;

    private static volatile LevelPlayInterstitialListener sInterstitialListener;
    private static volatile boolean sInterstitialReady;

    private static volatile RewardedVideoListener sRewardedVideoListener;
    private static boolean sRewardedVideoAutoLoad;
    private static boolean sRewardedVideoLoading;
    private static volatile boolean sRewardedVideoAvailable;
    // the availability last given to the current listener (null: none yet)
    private static Boolean sRewardedVideoReported;

    // ---------------------------------------------------------------- init, consent, lifecycle

    public static void init(Activity activity, String appKey, InitializationListener listener, AD_UNIT... adUnits) {
        Log.i(TAG, "init appKey=" + appKey + " adUnits=" + Arrays.toString(adUnits));
        sActivity = activity;
        CustomNetwork custom = sCustomNetwork;
        if (custom != null) custom.init(activity);
        final boolean rewardedVideo = Arrays.asList(adUnits).contains(AD_UNIT.REWARDED_VIDEO);
        post(() -> {
            sInitialized = true;
            if (listener != null) listener.onInitializationComplete();
            if (rewardedVideo) {
                sRewardedVideoAutoLoad = true;
                loadRewardedVideo();
            }
        });
    }

    public static void setConsent(boolean consent) {
        Log.d(TAG, "setConsent " + consent);
        sConsent = consent;
        CustomNetwork custom = sCustomNetwork;
        if (custom != null && custom.mAdapter != null) custom.mAdapter.setConsent(consent);
    }

    public static void setMetaData(String key, String value) {
        Log.d(TAG, "setMetaData " + key + "=" + value);
        synchronized (sMetaData) {
            sMetaData.put(key, value);
        }
        CustomNetwork custom = sCustomNetwork;
        if (custom != null && custom.mAdapter != null) {
            custom.mAdapter.setMetaData(key, Collections.singletonList(value));
        }
    }

    /**
     * Only logs in this stub, as does onResume; in the real SDK the app makes these calls so the
     * SDK can follow the activity's lifecycle.
     */
    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause " + activity);
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume " + activity);
    }

    // ---------------------------------------------------------------- banner

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        post(() -> {
            if (banner.isDestroyed()) {
                Log.w(TAG, "loadBanner: the banner was destroyed");
                return;
            }
            IronSourceError error = nextLoadError("Banner");
            LevelPlayBannerListener listener = banner.getLevelPlayBannerListener();
            if (error != null) {
                Log.d(TAG, "banner load failed: " + error);
                if (listener != null) listener.onAdLoadFailed(error);
                return;
            }
            banner.fill();
            if (listener != null) listener.onAdLoaded(new AdInfo("banner"));
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        banner.destroy();
    }

    // ---------------------------------------------------------------- interstitial

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        sInterstitialListener = listener;
    }

    public static void loadInterstitial() {
        post(() -> {
            CustomNetwork custom = sCustomNetwork;
            if (custom != null) {
                custom.loadInterstitial();
                return;
            }
            IronSourceError error = nextLoadError("Interstitial");
            if (error != null) {
                INTERSTITIAL_EVENTS.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL,
                        error.getErrorCode(), error.getErrorMessage());
            } else {
                INTERSTITIAL_EVENTS.onAdLoadSuccess();
            }
        });
    }

    public static boolean isInterstitialReady() {
        CustomNetwork custom = sCustomNetwork;
        return sInterstitialReady && (custom == null || custom.interstitialAvailable());
    }

    public static void showInterstitial() {
        post(() -> {
            if (!isInterstitialReady()) {
                INTERSTITIAL_EVENTS.onAdShowFailed(ERROR_NO_ADS_TO_SHOW, "Interstitial: no ads to show");
                return;
            }
            sInterstitialReady = false;
            CustomNetwork custom = sCustomNetwork;
            if (custom != null) {
                custom.mInterstitial.showAd(custom.mAdData, INTERSTITIAL_EVENTS);
                return;
            }
            // The placeholder reports opened and closed at once with nothing on screen, whereas a
            // real interstitial stays up until the user dismisses it.
            INTERSTITIAL_EVENTS.onAdShowSuccess();
            INTERSTITIAL_EVENTS.onAdClosed();
        });
    }

    // the interstitial events of the placeholder or of a custom adapter, passed on to the app's listener
    private static final InterstitialAdListener INTERSTITIAL_EVENTS = new InterstitialAdListener() {
        @Override
        public void onAdLoadSuccess() {
            sInterstitialReady = true;
            LevelPlayInterstitialListener listener = sInterstitialListener;
            if (listener != null) listener.onAdReady(new AdInfo("interstitial"));
        }

        @Override
        public void onAdLoadFailed(AdapterErrorType adapterErrorType, int errorCode, String errorMessage) {
            Log.d(TAG, "interstitial load failed: " + errorCode + " " + errorMessage);
            sInterstitialReady = false;
            LevelPlayInterstitialListener listener = sInterstitialListener;
            if (listener != null) listener.onAdLoadFailed(new IronSourceError(errorCode, errorMessage));
        }

        @Override
        public void onAdShowSuccess() {
            LevelPlayInterstitialListener listener = sInterstitialListener;
            if (listener != null) listener.onAdOpened(new AdInfo("interstitial"));
        }

        @Override
        public void onAdShowFailed(int errorCode, String errorMessage) {
            LevelPlayInterstitialListener listener = sInterstitialListener;
            if (listener != null) {
                listener.onAdShowFailed(new IronSourceError(errorCode, errorMessage), new AdInfo("interstitial"));
            }
        }

        @Override
        public void onAdClicked() {
            LevelPlayInterstitialListener listener = sInterstitialListener;
            if (listener != null) listener.onAdClicked(new AdInfo("interstitial"));
        }

        @Override
        public void onAdClosed() {
            sInterstitialReady = false;
            LevelPlayInterstitialListener listener = sInterstitialListener;
            if (listener != null) listener.onAdClosed(new AdInfo("interstitial"));
        }
    };

    // ---------------------------------------------------------------- rewarded video

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        sRewardedVideoListener = listener;
        sRewardedVideoReported = null;
    }

    public static boolean isRewardedVideoAvailable() {
        CustomNetwork custom = sCustomNetwork;
        return sRewardedVideoAvailable && (custom == null || custom.rewardedVideoAvailable());
    }

    public static void showRewardedVideo() {
        post(() -> {
            if (!isRewardedVideoAvailable()) {
                REWARDED_VIDEO_EVENTS.onAdShowFailed(ERROR_NO_ADS_TO_SHOW, "Rewarded video: no ads to show");
                return;
            }
            CustomNetwork custom = sCustomNetwork;
            if (custom != null) {
                custom.mRewardedVideo.showAd(custom.mAdData, REWARDED_VIDEO_EVENTS);
                return;
            }
            // The placeholder opens, rewards and closes in one step with no video shown; the real
            // SDK grants the reward only after the user has watched the video.
            REWARDED_VIDEO_EVENTS.onAdShowSuccess();
            REWARDED_VIDEO_EVENTS.onAdRewarded();
            REWARDED_VIDEO_EVENTS.onAdClosed();
        });
    }

    // runs on the main looper: after init, after a show, and again after a failed load
    private static void loadRewardedVideo() {
        if (!sRewardedVideoAutoLoad || sRewardedVideoLoading || sRewardedVideoAvailable) return;
        sRewardedVideoLoading = true;
        CustomNetwork custom = sCustomNetwork;
        if (custom != null) {
            custom.loadRewardedVideo();
            return;
        }
        IronSourceError error = nextLoadError("Rewarded video");
        if (error != null) {
            REWARDED_VIDEO_EVENTS.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL,
                    error.getErrorCode(), error.getErrorMessage());
        } else {
            REWARDED_VIDEO_EVENTS.onAdLoadSuccess();
        }
    }

    private static void setRewardedVideoAvailable(boolean available) {
        sRewardedVideoAvailable = available;
        RewardedVideoListener listener = sRewardedVideoListener;
        if (listener == null || Boolean.valueOf(available).equals(sRewardedVideoReported)) return;
        sRewardedVideoReported = available;
        listener.onRewardedVideoAvailabilityChanged(available);
    }

    // the rewarded video events of the placeholder or of a custom adapter, passed on to the app's listener
    private static final RewardedVideoAdListener REWARDED_VIDEO_EVENTS = new RewardedVideoAdListener() {
        @Override
        public void onAdLoadSuccess() {
            sRewardedVideoLoading = false;
            setRewardedVideoAvailable(true);
        }

        @Override
        public void onAdLoadFailed(AdapterErrorType adapterErrorType, int errorCode, String errorMessage) {
            Log.d(TAG, "rewarded video load failed: " + errorCode + " " + errorMessage);
            sRewardedVideoLoading = false;
            setRewardedVideoAvailable(false);
            postDelayed(IronSource::loadRewardedVideo, REWARDED_VIDEO_RETRY_MS);
        }

        @Override
        public void onAdShowSuccess() {
            RewardedVideoListener listener = sRewardedVideoListener;
            if (listener != null) listener.onRewardedVideoAdOpened();
            setRewardedVideoAvailable(false);
            if (listener != null) listener.onRewardedVideoAdStarted();
        }

        @Override
        public void onAdShowFailed(int errorCode, String errorMessage) {
            RewardedVideoListener listener = sRewardedVideoListener;
            if (listener != null) listener.onRewardedVideoAdShowFailed(new IronSourceError(errorCode, errorMessage));
        }

        @Override
        public void onAdClicked() {
            RewardedVideoListener listener = sRewardedVideoListener;
            if (listener != null) listener.onRewardedVideoAdClicked(sRewardPlacement);
        }

        @Override
        public void onAdRewarded() {
            RewardedVideoListener listener = sRewardedVideoListener;
            if (listener == null) return;
            listener.onRewardedVideoAdEnded();
            listener.onRewardedVideoAdRewarded(sRewardPlacement);
        }

        @Override
        public void onAdClosed() {
            setRewardedVideoAvailable(false);
            RewardedVideoListener listener = sRewardedVideoListener;
            if (listener != null) listener.onRewardedVideoAdClosed();
            loadRewardedVideo();
        }
    };

    // ---------------------------------------------------------------- test hooks

    /** Test hook: the next placeholder load (banner, interstitial or rewarded video) fails with no fill. */
    public static void setFailNextLoad(boolean fail) {
        sFailNextLoad = fail;
    }

    /** Test hook: the reward that the rewarded video placement grants (default "Reward", 1). */
    public static void setReward(String rewardName, int rewardAmount) {
        sRewardPlacement = new Placement(rewardName, rewardAmount);
    }

    /**
     * Test hook: serve interstitial and rewarded video through a network's custom adapter classes,
     * com.ironsource.adapters.custom.&lt;name in lower case&gt;.&lt;name&gt;Custom{Adapter,Interstitial,RewardVideo},
     * loaded by name as the SDK loads custom adapters (e.g. name "BidMachine"). config holds the network's
     * fields (e.g. "App key"). Call it before init (or it initialises the network at once). What the earlier
     * network loaded is dropped; null goes back to the placeholder ads.
     */
    public static void setCustomNetwork(String name, Map<String, Object> config) {
        CustomNetwork custom = name != null ? new CustomNetwork(name, config) : null;
        sCustomNetwork = custom;
        sInterstitialReady = false;
        sRewardedVideoLoading = false;
        sRewardedVideoAvailable = false;
        sRewardedVideoReported = null;
        Activity activity = sActivity;
        if (custom != null && activity != null) custom.init(activity);
    }

    /** Test hook: the last consent given to setConsent, or null. */
    public static Boolean getConsent() {
        return sConsent;
    }

    /** Test hook: the metadata given to setMetaData. */
    public static Map<String, String> getMetaData() {
        synchronized (sMetaData) {
            return Collections.unmodifiableMap(new LinkedHashMap<>(sMetaData));
        }
    }

    // ---------------------------------------------------------------- internals

    // the error of the next placeholder load, or null when it fills
    private static IronSourceError nextLoadError(String adUnit) {
        if (!sInitialized) return new IronSourceError(ERROR_INIT_FAILED, adUnit + ": IronSource.init was not called");
        if (sFailNextLoad) {
            sFailNextLoad = false;
            return new IronSourceError(ERROR_NO_ADS_TO_SHOW, adUnit + ": no fill");
        }
        return null;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void postDelayed(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    // one network served through its custom adapter classes
    private static final class CustomNetwork {
        final String mName;
        final String mClassPrefix;
        final AdData mAdData;
        volatile BaseAdapter mAdapter;
        volatile boolean mReady;
        BaseInterstitial<?> mInterstitial;
        BaseRewardedVideo<?> mRewardedVideo;

        CustomNetwork(String name, Map<String, Object> config) {
            mName = name;
            mClassPrefix = "com.ironsource.adapters.custom." + name.toLowerCase(Locale.ROOT) + "." + name + "Custom";
            mAdData = new AdData(config);
        }

        void init(Activity activity) {
            BaseAdapter adapter = (BaseAdapter) create("Adapter");
            if (adapter == null) return;
            Boolean consent = sConsent;
            if (consent != null) adapter.setConsent(consent);
            synchronized (sMetaData) {
                for (Map.Entry<String, String> entry : sMetaData.entrySet()) {
                    adapter.setMetaData(entry.getKey(), Collections.singletonList(entry.getValue()));
                }
            }
            mAdapter = adapter;
            adapter.init(mAdData, activity, new NetworkInitializationListener() {
                @Override
                public void onInitSuccess() {
                    Log.i(TAG, mName + ": network initialised");
                    mReady = true;
                }

                @Override
                public void onInitFailed(int errorCode, String errorMessage) {
                    Log.e(TAG, mName + ": network init failed: " + errorCode + " " + errorMessage);
                    mReady = false;
                }
            });
        }

        void loadInterstitial() {
            if (mReady && mInterstitial == null) mInterstitial = (BaseInterstitial<?>) create("Interstitial");
            if (!mReady || mInterstitial == null) {
                INTERSTITIAL_EVENTS.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL,
                        ERROR_INIT_FAILED, mName + ": network not initialised");
                return;
            }
            mInterstitial.loadAd(mAdData, sActivity, INTERSTITIAL_EVENTS);
        }

        boolean interstitialAvailable() {
            return mInterstitial != null && mInterstitial.isAdAvailable(mAdData);
        }

        void loadRewardedVideo() {
            if (mReady && mRewardedVideo == null) mRewardedVideo = (BaseRewardedVideo<?>) create("RewardVideo");
            if (!mReady || mRewardedVideo == null) {
                REWARDED_VIDEO_EVENTS.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL,
                        ERROR_INIT_FAILED, mName + ": network not initialised");
                return;
            }
            mRewardedVideo.loadAd(mAdData, sActivity, REWARDED_VIDEO_EVENTS);
        }

        boolean rewardedVideoAvailable() {
            return mRewardedVideo != null && mRewardedVideo.isAdAvailable(mAdData);
        }

        // an instance of <prefix><kind>, or null when the class is missing
        private Object create(String kind) {
            String className = mClassPrefix + kind;
            try {
                Class<?> c = Class.forName(className);
                if (kind.equals("Adapter")) return c.getDeclaredConstructor().newInstance();
                return c.getDeclaredConstructor(NetworkSettings.class).newInstance(new NetworkSettings(mName));
            } catch (ReflectiveOperationException e) {
                Log.e(TAG, mName + ": custom adapter " + className + " not loaded: " + e);
                return null;
            }
        }
    }
}
