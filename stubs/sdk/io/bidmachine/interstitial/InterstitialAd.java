/* Stand-in for the BidMachine SDK (not rebuilt): an interstitial ad. load sends the request when it holds no live auction
 * result and reports the outcome; show opens nothing and reports impression and close. Callbacks run on the main looper.
 * Test hook: setFailNextLoad. */
package io.bidmachine.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import io.bidmachine.BidMachine;
import io.bidmachine.utils.BMError;

/**
 * Fakes load and show with no network or screen: load succeeds unless BidMachine is uninitialised
 * or the fail-next flag is set, and a successful show fires onAdImpression and then
 * onAdClosed(true) at once, never onAdClicked, whereas the real SDK opens a full-screen ad the
 * user can watch and tap.
 */
public class InterstitialAd {
    private static final int ERROR_NOT_INITIALIZED = 1;
    private static final int ERROR_NO_FILL = 2;
    private static final int ERROR_CANNOT_SHOW = 3;

    private static volatile boolean sFailNextLoad;

    private final Context mContext;
    private volatile InterstitialListener mListener;
    private volatile InterstitialRequest mRequest;
    private volatile boolean mLoaded;
    private volatile boolean mShown;

    public InterstitialAd(Context context) {
        mContext = context;
    }

    public void setListener(InterstitialListener listener) {
        mListener = listener;
    }

    public void load(final InterstitialRequest request) {
        mRequest = request;
        mLoaded = false;
        mShown = false;
        post(() -> {
            BMError error = null;
            if (!BidMachine.isInitialized()) {
                error = new BMError(ERROR_NOT_INITIALIZED, "BidMachine is not initialized");
            } else if (sFailNextLoad) {
                sFailNextLoad = false;
                error = new BMError(ERROR_NO_FILL, "No fill");
            }
            if (request.needsSending()) request.onSent(error);
            InterstitialListener listener = mListener;
            if (error != null) {
                if (listener != null) listener.onAdLoadFailed(this, error);
                return;
            }
            mLoaded = true;
            if (listener != null) listener.onAdLoaded(this);
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                InterstitialListener l = mListener;
                if (mRequest == request && mLoaded && !mShown && request.isExpired() && l != null) l.onAdExpired(this);
            }, Math.max(0, request.getExpiresAt() - SystemClock.uptimeMillis()));
        });
    }

    public boolean canShow() {
        InterstitialRequest request = mRequest;
        return mLoaded && !mShown && request != null && !request.isExpired();
    }

    public void show() {
        post(() -> {
            InterstitialListener listener = mListener;
            if (!canShow()) {
                if (listener != null) listener.onAdShowFailed(this, new BMError(ERROR_CANNOT_SHOW, "The ad can't be shown"));
                return;
            }
            mShown = true;
            if (listener == null) return;
            listener.onAdImpression(this);
            listener.onAdClosed(this, true);
        });
    }

    /** Test hook: the next load fails with no fill. */
    public static void setFailNextLoad(boolean fail) {
        sFailNextLoad = fail;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
