/* Stand-in for the BidMachine SDK (not rebuilt): an interstitial ad request. An InterstitialAd sends it when it holds no live auction
 * result; a result lives LIFETIME_MS, after which the request reports it expired. Callbacks run on the main looper. */
package io.bidmachine.interstitial;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import io.bidmachine.AdContentType;
import io.bidmachine.models.AuctionResult;
import io.bidmachine.utils.BMError;

public class InterstitialRequest {
    // how long an auction result stays valid
    static final long LIFETIME_MS = 30 * 60 * 1000L;

    public interface AdRequestListener {
        void onRequestSuccess(InterstitialRequest request, AuctionResult auctionResult);

        void onRequestFailed(InterstitialRequest request, BMError error);

        void onRequestExpired(InterstitialRequest request);
    }

    public static class Builder {
        private AdContentType mAdContentType = AdContentType.All;
        private AdRequestListener mListener;

        public Builder setAdContentType(AdContentType adContentType) {
            mAdContentType = adContentType;
            return this;
        }

        public Builder setListener(AdRequestListener listener) {
            mListener = listener;
            return this;
        }

        public InterstitialRequest build() {
            return new InterstitialRequest(mAdContentType, mListener);
        }
    }

    private final AdContentType mAdContentType;
    private final AdRequestListener mListener;
    private volatile AuctionResult mAuctionResult;
    private volatile long mExpiresAt;

    private InterstitialRequest(AdContentType adContentType, AdRequestListener listener) {
        // The content type is kept but never changes what a load returns here.
        mAdContentType = adContentType;
        mListener = listener;
    }

    public AuctionResult getAuctionResult() {
        return mAuctionResult;
    }

    public boolean isExpired() {
        return mAuctionResult != null && SystemClock.uptimeMillis() >= mExpiresAt;
    }

    boolean needsSending() {
        return mAuctionResult == null || isExpired();
    }

    long getExpiresAt() {
        return mExpiresAt;
    }

    // on the main looper: the request was sent, and won (error null) or failed
    void onSent(BMError error) {
        if (error != null) {
            mAuctionResult = null;
            if (mListener != null) mListener.onRequestFailed(this, error);
            return;
        }
        // This result carries no auction data, where the real SDK's holds the auction's outcome.
        final AuctionResult result = new AuctionResult() { };
        mAuctionResult = result;
        mExpiresAt = SystemClock.uptimeMillis() + LIFETIME_MS;
        if (mListener != null) mListener.onRequestSuccess(this, result);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (mAuctionResult == result && mListener != null) mListener.onRequestExpired(this);
        }, LIFETIME_MS);
    }
}
