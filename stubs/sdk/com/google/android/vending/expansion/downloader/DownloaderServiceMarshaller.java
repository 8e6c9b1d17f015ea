/* Stand-in for the Google Play APK Expansion downloader library (not rebuilt): only the members the project calls. */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;
import android.util.Log;

public class DownloaderServiceMarshaller {
    private static final String TAG = "DownloaderService";

    /** The service's end as the activity sees it; the requests are only logged, no service runs. */
    public static IDownloaderService CreateProxy(Messenger msg) {
        // msg goes unused; the library's proxy sends each request through it.
        return new IDownloaderService() {
            @Override
            public void requestPauseDownload() {
                Log.i(TAG, "requestPauseDownload");
            }

            @Override
            public void requestContinueDownload() {
                Log.i(TAG, "requestContinueDownload");
            }

            @Override
            public void setDownloadFlags(int flags) {
                Log.i(TAG, "setDownloadFlags " + flags);
            }

            @Override
            public void onClientUpdated(Messenger clientMessenger) {
                Log.i(TAG, "onClientUpdated");
            }
        };
    }
}
