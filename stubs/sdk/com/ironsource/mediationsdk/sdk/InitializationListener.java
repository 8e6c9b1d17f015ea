/* Stand-in for the IronSource mediation SDK (not rebuilt): the listener IronSource.init reports to. */
package com.ironsource.mediationsdk.sdk;

public interface InitializationListener {
    void onInitializationComplete();
}
