/*
 * Handles each received broadcast by asking the expansion downloader library to start
 * f2fDownloaderService when a download is still required.
 */
package com.calvotor.f2fdownloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class f2fAlarmReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    try {
      DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, f2fDownloaderService.class);
    } catch (PackageManager.NameNotFoundException e) {
      // A package lookup failure is only printed, and no service is started.
      e.printStackTrace();
    }
  }
}
