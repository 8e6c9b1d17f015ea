/*
 * Connects the mediation layer to the BidMachine SDK. init reads a source id from the ad data,
 * starts the SDK and reports success or failure to the listener it is given. The consent and
 * metadata setters pass privacy flags straight into BidMachine's static settings. The interstitial
 * and rewarded classes are typed on this adapter, and the version strings it reports are fixed
 * literals.
 */
package com.ironsource.adapters.custom.bidmachine;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IntegrationData;
import com.ironsource.mediationsdk.adunit.adapter.BaseAdapter;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.logger.IronLog;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.metadata.MetaData;
import com.ironsource.mediationsdk.metadata.MetaDataUtils;
import com.ironsource.mediationsdk.utils.ErrorBuilder;

import io.bidmachine.BidMachine;
import io.bidmachine.InitializationCallback;

import java.util.List;

public class BidMachineCustomAdapter extends BaseAdapter {
    static final String TAG = "BidMachineCustomAdapter";
    private final Object mUnityAdsStorageLock = new Object();

    @Override
    public void init(AdData adData, Context context, final NetworkInitializationListener networkInitializationListener) {
        // Logging and test mode are set before the key check, so they take effect even when init
        // then fails.
        BidMachine.setLoggingEnabled(true);
        BidMachine.setTestMode(false);

        // A null or empty "App key" value stops init here. The listener gets an init-failed error,
        // and BidMachine.initialize is never called.
        String sourceId = adData.getString("App key");
        if (TextUtils.isEmpty(sourceId)){
            IronLog.INTERNAL.error("Missing param - SOURCE_ID");
            IronSourceError error = ErrorBuilder.buildInitFailedError("Missing param - SOURCE_ID", "init");
            networkInitializationListener.onInitFailed(error.getErrorCode(),error.getErrorMessage());
            return;
        }

        // The callback overrides only onInitialized, so onInitSuccess is the only result this call
        // reports to the listener.
        BidMachine.initialize(context, sourceId, new InitializationCallback() {
            @Override
            public void onInitialized() {
                IronLog.ADAPTER_CALLBACK.verbose("");
                networkInitializationListener.onInitSuccess();
            }
        });


    }

    public static IntegrationData getIntegrationData(Activity activity) {
        return new IntegrationData("BidMachine", "2.7.0");
    }


    @Override
    public String getAdapterVersion() {
        return "2.7.0.1";
    }


    @Override
    public String getNetworkSDKVersion() {
        return "2.7.0";
    }

    @Override
    public void setConsent(boolean consent) {
        IronLog.ADAPTER_API.verbose("setConsent = " + consent);
        // The consent flag is passed with an empty consent string.
        BidMachine.setConsentConfig(consent, "");
    }

    @Override
    public void setMetaData(String key, List<String> values) {
        // Only the first value is read, and an empty list changes nothing. The raw value is
        // checked as CCPA first. Only if that check fails is it formatted as a boolean and checked
        // as COPPA, so key "is_child_directed" with value "true" ends in
        // BidMachine.setCoppa(true).
        if (!values.isEmpty()) {
            String strValue = values.get(0);
            IronLog.ADAPTER_API.verbose("key = " + key + ", value = " + strValue);
            if (MetaDataUtils.isValidCCPAMetaData(key, strValue)) {
                setCCPAValue(MetaDataUtils.getMetaDataBooleanValue(strValue));
            } else {
                String formattedVal = MetaDataUtils.formatValueForType(strValue, MetaData.MetaDataValueTypes.META_DATA_VALUE_BOOLEAN);
                if (isValidCOPPAMetaData(key, formattedVal)) {
                    setCOPPAValue(MetaDataUtils.getMetaDataBooleanValue(formattedVal));
                }
            }
        }
    }

    private void setCOPPAValue(boolean value) {
        IronLog.ADAPTER_API.verbose("value = " + value);
        BidMachine.setCoppa(value);
    }

    private void setCCPAValue(boolean value) {
        IronLog.ADAPTER_API.verbose("value = " + value);
        // true maps to "1YY-" and false to "1YN-"; the two strings differ only in their third
        // character.
        BidMachine.setUSPrivacyString( value ? "1YY-" : "1YN-");
    }

    private boolean isValidCOPPAMetaData(String key, String value) {
        // The key match ignores case, and an empty formatted value is rejected.
        return key.equalsIgnoreCase("is_child_directed") && !TextUtils.isEmpty(value);
    }
}
