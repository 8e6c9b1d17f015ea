/*
 * Schedules the game's local reminders with AlarmManager and shows them when the alarm fires.
 * setNotifyResourceToSave copies number_notify reminder texts and times from the engine into
 * shared preferences once per process, under keys "0", "1" and so on and "PAD0", "PAD1" and so on.
 * A saved counter picks the slot that is next. setAlarm schedules an alarm at that slot's saved
 * time, and onAlarm shows that slot's text and advances the counter. Both do nothing for a user
 * below the age DEVICE_isEnoughAge checks, or when notifications are switched off.
 */
package com.calvotor.f2fextension;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Android_Notification {
    private static String NOTIFY_TAG = "LocalNotification";
    /**
     * Read by setAlarm and onAlarm; static, so it holds for the whole process.
     */
    private static boolean mUseNotification = true;
    private static final String PAD = "PAD";
    /**
     * Set after the first successful save, so texts and times are written at most once per process
     * and later onStop calls keep the first ones.
     */
    private static boolean mNotifyResourceSaved = false;

    /**
     * Made by getNotifyMgr with the activity Android_Utils holds at the first call, and kept after
     * that.
     */
    static Android_Notification notify_mgr = null;


    public static Android_Notification getNotifyMgr(){
        if(notify_mgr == null){
            notify_mgr = new Android_Notification(Android_Utils.getActivity());
        }
        return notify_mgr;
    }

    public static Boolean useNotify() {
        return mUseNotification;
    }

    public static void setUseNotify(Boolean use) {
        mUseNotification = use;
    }

    String appName;
    Context context;
    /**
     * Number of reminder slots, 7 by default; it bounds both the save loop and setAlarm's counter
     * check.
     */
    int number_notify = 7;

    public Android_Notification(Context  context) {
        Log.e(NOTIFY_TAG,"Android_Notification");
        this.context = context;
    }

    public void setAppName(String name){
        this.appName = name;
    }

    public void setNumberNotify(int num) {
        this.number_notify = num;
    }

    public void ResetNotify(Context context) {
        // Back to slot 0, so the next alarm set is for the first reminder.
        setNotifyCounterToSave(context, 0);
    }

    int getNotifyCounterFromSave(Context context) {
        // A null context, or a counter never stored, reads as 0.
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.share_preference_file),
                    Context.MODE_PRIVATE);
            // Falls back to 0 when no counter has been stored yet.
            return prefs.getInt(context.getString(R.string.save_notification), 0);
        } else {
            return 0;
        }
    }

    void setNotifyCounterToSave(Context context, int counter) {
        if (context == null) {
            return;
        } else {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.share_preference_file),
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(context.getString(R.string.save_notification), counter);
            // commit writes synchronously, so the new counter is on disk before this returns.
            editor.commit();
        }
    }

    String getNotifyDisplayStringFromSave(Context context, int counter) {
        if (context == null) {
            return "";
        }
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.share_preference_file),
                Context.MODE_PRIVATE);
        // Text is stored under the bare slot number, e.g. "3", and reads as empty when missing.
        return prefs.getString(Integer.toString(counter), "");
    }

    long getNotifyDisplayTimeFromSave(Context context, int counter) {
        if (context == null) {
            return 0;
        }
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.share_preference_file),
                Context.MODE_PRIVATE);
        // Time is stored under "PAD" plus the slot, e.g. "PAD3", in epoch milliseconds, and reads
        // as 0 when missing.
        return prefs.getLong(PAD + (Integer.toString(counter)), 0);
    }


    public void setNotifyResourceToSave(Context context) {
        if (context == null) {
            return;
        }
        if (Android_Utils.getActivity() == null) {
            return;
        }
        if (mNotifyResourceSaved) {
            return;
        }
        // Needs an activity and an initialised engine, since the texts and dates come from
        // F2FAndroidJNI.
        if (!F2FAndroidJNI.isInitParam()) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.share_preference_file), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = 0; i < number_notify; i++) {
            // Slot i gets the engine's text for (i, 6) and the time that getNotifyDisplayTime
            // builds from the engine's date.
            String value = F2FAndroidJNI.GetNotifyParam(i, 6);
            editor.putString(Integer.toString(i), value);
            Calendar calendar = getNotifyDisplayTime(i);
            editor.putLong(PAD + (Integer.toString(i)), calendar.getTimeInMillis());
        }
        editor.commit();
        mNotifyResourceSaved = true;
    }


    public void setAlarm(Context context) {
        if (context == null) {
            return;
        }
        if (!Android_Age.DEVICE_isEnoughAge(context)) {
            return;
        }
        if (!mUseNotification) {
            return;
        }
        int counter = getNotifyCounterFromSave(context);
        // Only counters 0 to number_notify - 1 schedule anything; e.g. with 7 slots, a counter of
        // 7 sets no alarm.
        if (counter < number_notify) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            //Create Intent for BroadCastReceiver,with desired action.
            Intent receiverIntent = new Intent(context, Android_AlarmReceiver.class);
            receiverIntent.addCategory("android.intent.category.DEFAULT");
            receiverIntent.setAction("android.media.action.DISPLAY_NOTIFICATION");
            //Generate pending intent which will be used to call receiver.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 101, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            long time = getNotifyDisplayTimeFromSave(context, counter);

            // The formatted time is used only for the log.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH-mm-ss");
            final String dateTime = simpleDateFormat.format(time);
            Log.e(NOTIFY_TAG, "Time Actual is : " + dateTime);
            // RTC_WAKEUP fires at that wall-clock time even if the device sleeps. The pending
            // intent always has request code 101, so a new set replaces any earlier alarm.
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, alarmIntent);
        }
    }


    public void onAlarm(Context context) {
        Log.e(NOTIFY_TAG, "onReceive Alarm Receiver : ");
        if (context == null) {
            return;
        }
        if (!Android_Age.DEVICE_isEnoughAge(context)){
            Log.e(NOTIFY_TAG, "user not enought age so dont trigger notification");
            return;
        }
        if (!mUseNotification) {
            return;
        }
        int counter = getNotifyCounterFromSave(context);
        Log.e(NOTIFY_TAG,"onReceive Alarm Receiver : "+counter);

        String text = getNotifyDisplayStringFromSave(context, counter);
        Log.e(NOTIFY_TAG, "onReceive TEXT : " + text);
        // A reminder that fires in a new process was given no name: the app's own is used.
        if (appName == null)
            appName = context.getString(R.string.app_name);
        // Increase counter.
        setNotifyCounterToSave(context, counter + 1);
        //Get notification object from notification manager.
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Earlier reminders of the app are cleared, so only the newest stays on screen.
        notificationManager.cancelAll();

        Intent intent = new Intent();
        Class<?> cls = null;
        try {
            // The activity to open is loaded by name. If loading fails, the method returns without
            // showing anything, with the counter already advanced.
            cls = Class.forName("com.fenrovio.fox.FoxActivity_Core");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cls == null) {
            return;
        }
        intent.setClass(context, cls);

        // With SINGLE_TOP, an instance already on top receives the intent instead of a new one
        // being started.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The request code comes from the current time cut to int, so each tap intent gets its own
        // pending intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle
                .setBigContentTitle(appName)
                .bigText(text);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.icon_sega)
                .setContentTitle(appName)
                .setLargeIcon(icon)
                .setTicker(text)
                .setContentText(text);
        builder.setStyle(bigTextStyle);
        builder.setContentIntent(contentIntent);

        // Channels are required from Android 8 (API 26); creating one that already exists leaves
        // it in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "YOUR_CHANNEL_ID";
            String channelName = "Channel human readable title";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }

        // The fixed id 10 means a new reminder replaces the one shown.
        notificationManager.notify(10, builder.build());
    }

    private Calendar getNotifyDisplayTime(int pos) {
        Calendar calendar = Calendar.getInstance();
        // The engine's date array is year, month from 1, day, hour, minute, second. Calendar
        // months start at 0, so month 3 becomes 2 (March). The milliseconds stay as they were when
        // getInstance was called.
        int[] date = F2FAndroidJNI.GetArrayDate();
        calendar.set(Calendar.YEAR, date[0]);
        calendar.set(Calendar.MONTH, date[1] - 1);
        calendar.set(Calendar.DAY_OF_MONTH, date[2]);
        calendar.set(Calendar.HOUR_OF_DAY, date[3]);
        calendar.set(Calendar.MINUTE, date[4]);
        calendar.set(Calendar.SECOND, date[5]);
        Log.e(NOTIFY_TAG, "Time correct is : " + date[0] + "-" + date[1] + "-" + date[2] + " " + date[3] + "-" + date[4] + "-" + date[5]);
        return calendar;
    }
}
