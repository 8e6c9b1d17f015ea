/* Stand-in for the Google Play APK Expansion downloader library (not rebuilt): only the members the
 * project calls. No download service runs: the expansion file is never fetched from the store, so
 * startDownloadServiceIfRequired answers NO_DOWNLOAD_REQUIRED. */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.util.Log;

public class DownloaderClientMarshaller {
    private static final String TAG = "DownloaderClient";

    public static final int NO_DOWNLOAD_REQUIRED = 0;

    /** The client's end; the service's messages would arrive on its messenger. */
    public static IStub CreateStub(final IDownloaderClient itf, final Class<?> downloaderService) {
        return new IStub() {
            // This handler handles no messages, so itf is never called; in the library this
            // handler passes the service's messages on to itf.
            private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()));

            @Override
            public Messenger getMessenger() {
                return mMessenger;
            }

            @Override
            public void connect(Context c) {
                Log.i(TAG, "connect " + downloaderService.getName() + ": no download service runs");
            }

            @Override
            public void disconnect(Context c) {
                Log.i(TAG, "disconnect " + downloaderService.getName());
            }
        };
    }

    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        Log.i(TAG, "startDownloadServiceIfRequired " + serviceClass.getName() + ": no download required");
        return NO_DOWNLOAD_REQUIRED;
    }

    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        Log.i(TAG, "startDownloadServiceIfRequired " + serviceClass.getName() + ": no download required");
        return NO_DOWNLOAD_REQUIRED;
    }
}
