/*
 * Loads and shows BidMachine interstitials for the mediation layer. One InterstitialRequest, built
 * in the constructor with all content types, is kept for the object's life and passed to every
 * load. Each loadAd call makes a fresh InterstitialAd and stores it in the field that showAd and
 * isAdAvailable check. That ad's listener turns BidMachine events into calls on the mediation
 * listener given to loadAd, so loadAd must run before showAd can succeed.
 */
package com.ironsource.adapters.custom.bidmachine;

import android.app.Activity;

import com.ironsource.mediationsdk.adunit.adapter.BaseInterstitial;
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.ironsource.mediationsdk.logger.IronLog;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.NetworkSettings;

import io.bidmachine.AdContentType;
import io.bidmachine.interstitial.InterstitialAd;
import io.bidmachine.interstitial.InterstitialListener;
import io.bidmachine.interstitial.InterstitialRequest;
import io.bidmachine.models.AuctionResult;
import io.bidmachine.utils.BMError;

public class BidMachineCustomInterstitial extends BaseInterstitial<BidMachineCustomAdapter> {
    InterstitialAd interstitialAd;
    /**
     * Built once in the constructor and shared by every loadAd call.
     */
    InterstitialRequest interstitialRequest;

    public BidMachineCustomInterstitial(NetworkSettings adapterSettings) {
        super(adapterSettings);
        IronLog.ADAPTER_API.verbose("");
        
        // adRequestListener is set by a field initializer, which runs right after super() and
        // before this body, so it is already non-null when handed to the builder.
        InterstitialRequest.Builder requestBuilder = new InterstitialRequest.Builder()
                .setAdContentType(AdContentType.All);

        // Transfer listeners to the request
        requestBuilder.setListener(adRequestListener);
        interstitialRequest = requestBuilder.build();
    }


    /**
     * Request-level events are only logged. Load outcomes reach the mediation layer through the ad
     * listener set in loadAd instead.
     */
    InterstitialRequest.AdRequestListener adRequestListener = new InterstitialRequest.AdRequestListener() {

        @Override
        public void onRequestSuccess(InterstitialRequest interstitialRequest,
                                     AuctionResult auctionResult) {
            IronLog.ADAPTER_CALLBACK.verbose("");
        }

        @Override
        public void onRequestFailed(InterstitialRequest interstitialRequest,
                                    BMError bmError) {
            IronLog.ADAPTER_CALLBACK.verbose(
                    "errorCode:" + bmError.getCode() + ", errorMessage:" + bmError.getMessage());
        }

        @Override
        public void onRequestExpired(InterstitialRequest interstitialRequest) {
            IronLog.ADAPTER_CALLBACK.verbose("");
        }
    };



    @Override
    public void showAd(AdData adData, InterstitialAdListener interstitialAdListener) {
        IronLog.ADAPTER_API.verbose("");

        // Uses the same test as isAdAvailable. With no loaded ad, or one BidMachine reports cannot
        // show, the listener gets a no-ads-to-show failure instead of a show.
        if (interstitialAd != null && interstitialAd.canShow()) {
            interstitialAd.show();
        } else {
            IronLog.ADAPTER_API.verbose("canShow:false");
            interstitialAdListener.onAdShowFailed(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "canShow:false");
        }
    }

    @Override
    public boolean isAdAvailable(AdData adData) {
        return interstitialAd != null && interstitialAd.canShow();
    }


    @Override
    public void loadAd(AdData adData, Activity activity, final InterstitialAdListener interstitialAdListener) {
        IronLog.ADAPTER_API.verbose("");

        // Each load replaces the stored ad, so a later showAd or isAdAvailable sees only the ad
        // from the most recent load.
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setListener(new InterstitialListener() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                IronLog.ADAPTER_CALLBACK.verbose("");
                interstitialAdListener.onAdLoadSuccess();
            }

            @Override
            public void onAdLoadFailed(InterstitialAd interstitialAd, BMError bmError) {
                IronLog.ADAPTER_CALLBACK.verbose(
                        "errorCode:" + bmError.getCode() + ", errorMessage:" + bmError.getMessage());
                // Every load failure is tagged as an internal error and carries BidMachine's code
                // and message.
                interstitialAdListener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, bmError.getCode(),
                        bmError.getMessage());
            }

            @Override
            public void onAdShowFailed(InterstitialAd interstitialAd, BMError bmError) {
                IronLog.ADAPTER_CALLBACK.verbose("");
                interstitialAdListener.onAdShowFailed(bmError.getCode(), bmError.getMessage());
            }

            @Override
            public void onAdImpression(InterstitialAd interstitialAd) {
                IronLog.ADAPTER_CALLBACK.verbose("");
                interstitialAdListener.onAdShowSuccess();
            }

            @Override
            public void onAdClicked(InterstitialAd interstitialAd) {
                IronLog.ADAPTER_CALLBACK.verbose("");
                interstitialAdListener.onAdClicked();
            }

            @Override
            public void onAdExpired(InterstitialAd interstitialAd) {
                IronLog.ADAPTER_CALLBACK.verbose("");
            }

            @Override
            public void onAdClosed(InterstitialAd interstitialAd, boolean finished) {
                // The finished flag is ignored, so every close is reported the same way.
                IronLog.ADAPTER_CALLBACK.verbose("");
                interstitialAdListener.onAdClosed();
            }
        });
        // load sends the request when it holds no auction result yet or an expired one, and reuses
        // one that has not expired.
        if (interstitialRequest.getAuctionResult() == null) {
            interstitialAd.load(interstitialRequest);
        } else if (interstitialRequest.isExpired()) {
            IronLog.ADAPTER_CALLBACK.verbose("");
            interstitialAd.load(interstitialRequest);
        } else {
            interstitialAd.load(interstitialRequest);
        }
    }

}
