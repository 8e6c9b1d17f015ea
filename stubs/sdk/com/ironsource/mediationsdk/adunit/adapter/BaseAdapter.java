/* Stand-in for the IronSource mediation SDK (not rebuilt): the network part of a custom adapter. Consent and
 * metadata are passed on to it; a network that has no use for them keeps these empty defaults. */
package com.ironsource.mediationsdk.adunit.adapter;

import android.content.Context;

import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;

import java.util.List;

public abstract class BaseAdapter {
    public abstract void init(AdData adData, Context context, NetworkInitializationListener listener);

    public abstract String getAdapterVersion();

    public abstract String getNetworkSDKVersion();

    public void setConsent(boolean consent) {
    }

    public void setMetaData(String key, List<String> values) {
    }
}
