/* Stand-in for the IronSource mediation SDK (not rebuilt): a network's name and version, as an adapter
 * reports them for the integration check. */
package com.ironsource.mediationsdk;

public class IntegrationData {
    public final String name;
    public final String version;

    public IntegrationData(String name, String version) {
        this.name = name;
        this.version = version;
    }
}
