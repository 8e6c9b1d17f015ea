/* Stand-in for the Google Play APK Expansion downloader library (not rebuilt): only the members the project calls. */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/** What the download service reports to the activity. States are numbers 1..19 (5 = completed). */
public interface IDownloaderClient {
    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
