/* Stand-in for Google Play services advertising ID (play-services-ads-identifier, not rebuilt):
 * only the members the project calls. It answers as for a user who opted out of ad
 * personalisation: the all-zero ID. */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public final class AdvertisingIdClient {

    public static final class Info {
        private final String mId;

        Info(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }
    }

    private AdvertisingIdClient() {
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        // Never throws here, even on the main thread; the library may throw.
        return new Info("00000000-0000-0000-0000-000000000000");
    }
}
