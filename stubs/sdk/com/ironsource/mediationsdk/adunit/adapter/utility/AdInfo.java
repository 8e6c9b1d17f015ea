/* Stand-in for the IronSource mediation SDK (not rebuilt): the ad information passed to the LevelPlay
 * listeners; it names the ad unit it belongs to. */
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
    private final String mAdUnit;

    public AdInfo(String adUnit) {
        mAdUnit = adUnit;
    }

    @Override
    public String toString() {
        return "AdInfo{adUnit=" + mAdUnit + "}";
    }
}
