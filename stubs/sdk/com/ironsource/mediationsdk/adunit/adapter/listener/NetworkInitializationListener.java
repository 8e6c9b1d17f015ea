/* Stand-in for the IronSource mediation SDK (not rebuilt): how a custom adapter reports its network's init. */
package com.ironsource.mediationsdk.adunit.adapter.listener;

public interface NetworkInitializationListener {
    void onInitSuccess();

    void onInitFailed(int errorCode, String errorMessage);
}
