package com.calvotor.f2fdownloader;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The service that downloads the expansion (obb) file; the library does the work, this class
 * gives it the licence key, the salt and the alarm receiver.
 */
public class f2fDownloaderService extends DownloaderService {

    /** Salt for the licence data the library keeps on the device; changing it invalidates that data. */
    private static final byte[] SALT = new byte[] {
            23, -81, 56, 4, -117, 90, 12, -66, 41, 3, -99, 77, -8, 110, -35, 62, 19, -120, 7, 84
    };

    @Override
    public String getPublicKey() {
        // The key comes from the build configuration, not from source.
        return BuildConfig.PUBLIC_KEY;
    }

    @Override
    public byte[] getSALT() {
        // The array itself is returned, so a caller that writes into it changes the salt for every
        // later call.
        return SALT;
    }

    @Override
    public String getAlarmReceiverClassName() {
        return f2fAlarmReceiver.class.getName();
    }
}
