/* Stand-in for the BidMachine SDK (not rebuilt): a rewarded ad request. A RewardedAd sends it when it holds no live auction
 * result; a result lives LIFETIME_MS, after which the request reports it expired. Callbacks run on the main looper. */
package io.bidmachine.rewarded;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import io.bidmachine.models.AuctionResult;
import io.bidmachine.utils.BMError;

public class RewardedRequest {
    // how long an auction result stays valid
    static final long LIFETIME_MS = 30 * 60 * 1000L;

    public interface AdRequestListener {
        void onRequestSuccess(RewardedRequest request, AuctionResult auctionResult);

        void onRequestFailed(RewardedRequest request, BMError error);

        void onRequestExpired(RewardedRequest request);
    }

    public static class Builder {
        private AdRequestListener mListener;

        public Builder setListener(AdRequestListener listener) {
            mListener = listener;
            return this;
        }

        public RewardedRequest build() {
            return new RewardedRequest(mListener);
        }
    }

    private final AdRequestListener mListener;
    private volatile AuctionResult mAuctionResult;
    private volatile long mExpiresAt;

    private RewardedRequest(AdRequestListener listener) {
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
        // Any send without an error wins here, with an empty result and no network call; the SDK
        // holds a real auction over the network.
        final AuctionResult result = new AuctionResult() { };
        mAuctionResult = result;
        mExpiresAt = SystemClock.uptimeMillis() + LIFETIME_MS;
        if (mListener != null) mListener.onRequestSuccess(this, result);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (mAuctionResult == result && mListener != null) mListener.onRequestExpired(this);
        }, LIFETIME_MS);
    }
}
