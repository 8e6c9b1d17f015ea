/* Stand-in for the IronSource mediation SDK (not rebuilt): the settings of one mediated network, given to
 * its custom adapter classes. */
package com.ironsource.mediationsdk.model;

public class NetworkSettings {
    private final String mProviderName;

    public NetworkSettings(String providerName) {
        mProviderName = providerName;
    }

    @Override
    public String toString() {
        return "NetworkSettings{" + mProviderName + "}";
    }
}
