/* Stand-in for the Google Play APK Expansion downloader library (not rebuilt): only the members the project calls. */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/** What the activity asks of the download service. */
public interface IDownloaderService {
    int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

    void requestPauseDownload();

    void requestContinueDownload();

    void setDownloadFlags(int flags);

    void onClientUpdated(Messenger clientMessenger);
}
