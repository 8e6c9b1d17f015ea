/*
 * Runs when the alarm broadcast arrives: if notifications are enabled, the notification manager
 * handles the alarm, then setAlarm schedules the next one; otherwise nothing is re-armed.
 */
package com.calvotor.f2fextension;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Android_AlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) {
        if(Android_Notification.useNotify() == false) return;

        Android_Notification.getNotifyMgr().onAlarm(context);
        Android_Notification.getNotifyMgr().setAlarm(context);
    }
}
