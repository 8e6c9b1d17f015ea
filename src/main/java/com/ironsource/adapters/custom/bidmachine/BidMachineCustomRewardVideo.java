/*
 * Loads and shows BidMachine rewarded ads for the mediation layer, in the same shape as the
 * interstitial class. One RewardedRequest, built in the constructor with the builder's defaults,
 * is shared by every load. Each loadAd makes a new RewardedAd, stores it for showAd and
 * isAdAvailable, and wires its listener to the mediation listener given to that call. Reward,
 * impression, click, close and failure events are forwarded, and loadAd must run before showAd can
 * succeed.
 */
package com.ironsource.adapters.custom.bidmachine;

import android.app.Activity;

import com.ironsource.mediationsdk.adunit.adapter.BaseRewardedVideo;
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.ironsource.mediationsdk.logger.IronLog;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.NetworkSettings;

import io.bidmachine.models.AuctionResult;
import io.bidmachine.rewarded.RewardedAd;
import io.bidmachine.rewarded.RewardedListener;
import io.bidmachine.rewarded.RewardedRequest;
import io.bidmachine.utils.BMError;

public class BidMachineCustomRewardVideo extends BaseRewardedVideo<BidMachineCustomAdapter> {
    RewardedAd rewardedAd;
    RewardedRequest rewardedRequest;

    public BidMachineCustomRewardVideo(NetworkSettings adapterSettings) {
        super(adapterSettings);
        IronLog.ADAPTER_API.verbose("");

        // No content type is set here, unlike the interstitial request. The listener field is
        // already set when this body runs, because field initializers run right after super().
        RewardedRequest.Builder requestBuilder = new RewardedRequest.Builder();

        requestBuilder.setListener(adRequestListener);
        rewardedRequest = requestBuilder.build();
    }

    /**
     * Request events are only logged. Results reach the mediation layer through the ad listener
     * set in loadAd.
     */
    RewardedRequest.AdRequestListener adRequestListener = new RewardedRequest.AdRequestListener() {

        @Override
        public void onRequestSuccess(RewardedRequest rewardedRequest, AuctionResult auctionResult) {
            IronLog.ADAPTER_CALLBACK.verbose("");
        }

        @Override
        public void onRequestFailed(RewardedRequest rewardedRequest, BMError bmError) {
            IronLog.ADAPTER_CALLBACK.verbose(
                    "errorCode:" + bmError.getCode() + ", errorMessage:" + bmError.getMessage());
        }

        @Override
        public void onRequestExpired(RewardedRequest rewardedRequest) {
            IronLog.ADAPTER_CALLBACK.verbose("");
        }
    };


    @Override
    public void loadAd(AdData adData, Activity activity, final RewardedVideoAdListener rewardedVideoAdListener) {
        IronLog.ADAPTER_API.verbose("");

        // Replaces any earlier ad, so showAd and isAdAvailable see only the latest one.
        rewardedAd = new RewardedAd(activity);
        rewardedAd.setListener(new RewardedListener() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                IronLog.ADAPTER_CALLBACK.verbose("");
                rewardedVideoAdListener.onAdLoadSuccess();
            }

            @Override
            public void onAdLoadFailed(RewardedAd rewardedAd, BMError bmError) {
                IronLog.ADAPTER_CALLBACK.verbose(
                        "errorCode:" + bmError.getCode() + ", errorMessage:" + bmError.getMessage());
                // All load failures are reported as internal errors carrying BidMachine's code and
                // message.
                rewardedVideoAdListener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, bmError.getCode(), bmError.getMessage());
            }

            @Override
            public void onAdImpression(RewardedAd rewardedAd) {
                // Show success is reported at impression, not when show() returns.
                IronLog.ADAPTER_CALLBACK.verbose("");
                rewardedVideoAdListener.onAdShowSuccess();
            }

            @Override
            public void onAdClicked(RewardedAd rewardedAd) {
                IronLog.ADAPTER_CALLBACK.verbose("");
                rewardedVideoAdListener.onAdClicked();
            }

            @Override
            public void onAdExpired(RewardedAd rewardedAd) {
                IronLog.ADAPTER_CALLBACK.verbose("");
            }

            @Override
            public void onAdShowFailed(RewardedAd rewardedAd, BMError bmError) {
                IronLog.ADAPTER_CALLBACK.verbose(
                        "errorCode:" + bmError.getCode() + ", errorMessage:" + bmError.getMessage());
                rewardedVideoAdListener.onAdShowFailed(bmError.getCode(), bmError.getMessage());
            }

            @Override
            public void onAdRewarded(RewardedAd rewardedAd) {
                // The reward is forwarded through the no-argument onAdRewarded, with no amount or
                // name.
                IronLog.ADAPTER_CALLBACK.verbose("");
                rewardedVideoAdListener.onAdRewarded();
            }

            @Override
            public void onAdClosed(RewardedAd rewardedAd, boolean finished) {
                // The finished flag is ignored, so a close is reported the same for either value.
                IronLog.ADAPTER_CALLBACK.verbose("");
                rewardedVideoAdListener.onAdClosed();
            }
        });

        // load sends the request when it holds no auction result yet or an expired one, and reuses
        // an unexpired one.
        if (rewardedRequest.getAuctionResult()==null) {
            rewardedAd.load(rewardedRequest);
        } else if (rewardedRequest.isExpired()) {
            IronLog.ADAPTER_API.verbose("");
            rewardedAd.load(rewardedRequest);
        } else {
            rewardedAd.load(rewardedRequest);
        }
    }

    @Override
    public void showAd(AdData adData, RewardedVideoAdListener rewardedVideoAdListener) {
        IronLog.ADAPTER_CALLBACK.verbose("");

        // A missing ad, or one that cannot show, yields a no-ads-to-show failure with "can not
        // show." instead of calling show().
        if (rewardedAd != null && rewardedAd.canShow()) {
            rewardedAd.show();
        } else {
            IronLog.ADAPTER_API.verbose("can not show.");
            rewardedVideoAdListener.onAdShowFailed(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "can not show.");
        }
    }

    @Override
    public boolean isAdAvailable(AdData adData) {
        return rewardedAd != null && rewardedAd.canShow();
    }
}
