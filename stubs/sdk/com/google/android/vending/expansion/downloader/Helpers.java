/* Stand-in for the Google Play APK Expansion downloader library (not rebuilt): only the members the
 * project calls. The file and format helpers do their plain work. */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers {

    /** getFileStatus answers */
    private static final int FS_READABLE = 0;
    private static final int FS_DOES_NOT_EXIST = 1;
    private static final int FS_CANNOT_READ = 2;

    /** "main.<version>.<package>.obb" or "patch.<version>.<package>.obb" */
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /** The app's expansion-file folder: <shared storage>/Android/obb/<package>. */
    public static String getSaveFilePath(Context c) {
        File obbDir = c.getObbDir();
        if (obbDir != null)
            return obbDir.toString();
        // no shared storage mounted: the folder it would have
        return Environment.getExternalStorageDirectory().toString() + "/Android/obb/" + c.getPackageName();
    }

    public static String generateSaveFileName(Context c, String fileName) {
        return getSaveFilePath(c) + File.separator + fileName;
    }

    /** True if the file is there with exactly fileSize bytes; a file of another size is deleted if asked. */
    public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        File file = new File(generateSaveFileName(c, fileName));
        if (file.exists()) {
            if (file.length() == fileSize)
                return true;
            if (deleteFileOnMismatch)
                file.delete();
        }
        return false;
    }

    /** 0 readable, 1 not there, 2 there but not readable. */
    public static int getFileStatus(Context c, String fileName) {
        File file = new File(generateSaveFileName(c, fileName));
        if (!file.exists())
            return FS_DOES_NOT_EXIST;
        return file.canRead() ? FS_READABLE : FS_CANNOT_READ;
    }

    /** Kilobytes per second, two decimals, from bytes per millisecond. */
    public static String getSpeedString(float bytesPerMillisecond) {
        return String.format("%.2f", bytesPerMillisecond * 1000 / 1024);
    }

    /** "m:ss", or "h:mm:ss" from an hour on. */
    public static String getTimeRemaining(long durationInMilliseconds) {
        long seconds = durationInMilliseconds / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds / 60) % 60;
        if (hours > 0)
            return String.format("%d:%02d:%02d", hours, minutes, seconds % 60);
        return String.format("%d:%02d", minutes, seconds % 60);
    }

    /** "1.50MB / 3.00MB" */
    public static String getDownloadProgressString(long overallProgress, long overallTotal) {
        return String.format("%.2fMB / %.2fMB", overallProgress / (1024.0f * 1024.0f), overallTotal / (1024.0f * 1024.0f));
    }

    /** The text of a download state (IDownloaderClient numbers 1..19). */
    public static int getDownloaderStringResourceIDFromState(int state) {
        switch (state) {
            case 1:
                return R.string.state_idle;
            case 2:
                return R.string.state_fetching_url;
            case 3:
                return R.string.state_connecting;
            case 4:
                return R.string.state_downloading;
            case 5:
                return R.string.state_completed;
            case 6:
                return R.string.state_paused_network_unavailable;
            case 7:
                return R.string.state_paused_by_request;
            case 8:
                return R.string.state_paused_wifi_disabled_need_cellular;
            case 9:
                return R.string.state_paused_need_cellular;
            case 10:
                return R.string.state_paused_wifi_disabled;
            case 11:
                return R.string.state_paused_need_wifi;
            case 12:
                return R.string.state_paused_roaming;
            case 13:
                return R.string.state_paused_network_setup_failure;
            case 14:
                return R.string.state_paused_sdcard_unavailable;
            case 15:
                return R.string.state_failed_unlicensed;
            case 16:
                return R.string.state_failed_fetching_url;
            case 17:
                return R.string.state_failed_sdcard_full;
            case 18:
                return R.string.state_failed_cancelled;
            case 19:
                return R.string.state_failed;
            default:
                return R.string.state_unknown;
        }
    }
}
