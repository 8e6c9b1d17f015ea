/* Stand-in for the Google Play APK Expansion downloader library (not rebuilt): only the members the project calls. */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The download service an app extends with its licence key, salt and alarm receiver. It downloads nothing. */
public abstract class DownloaderService extends Service {

    /** The app's base64 licensing public key. */
    public abstract String getPublicKey();

    /** Salt for the obfuscation of the licence data kept on the device. */
    public abstract byte[] getSALT();

    /** Class name of the receiver that restarts the download on an alarm. */
    public abstract String getAlarmReceiverClassName();

    @Override
    public IBinder onBind(Intent intent) {
        // Nothing can bind here; the library's service returns its messenger's binder.
        return null;
    }
}
