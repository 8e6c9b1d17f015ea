/* Stand-in for the IronSource mediation SDK (not rebuilt): builds the SDK's errors. */
package com.ironsource.mediationsdk.utils;

import com.ironsource.mediationsdk.logger.IronSourceError;

public class ErrorBuilder {
    // the init-failed code of the stand-in (IronSource.ERROR_INIT_FAILED)
    private static final int INIT_FAILED = 508;

    public static IronSourceError buildInitFailedError(String message, String adUnit) {
        return new IronSourceError(INIT_FAILED, adUnit + " init failed: " + message);
    }
}
