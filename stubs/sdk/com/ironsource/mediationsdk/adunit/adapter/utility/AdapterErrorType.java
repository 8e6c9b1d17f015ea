/* Stand-in for the IronSource mediation SDK (not rebuilt): the kind of a custom adapter's load failure. */
package com.ironsource.mediationsdk.adunit.adapter.utility;

public enum AdapterErrorType {
    ADAPTER_ERROR_TYPE_INTERNAL
}
