/*
 * Checks the reminder chain that the game sets up when the player leaves. Ending the activity
 * schedules an alarm from the engine's date. Firing the alarm runs the receiver, which posts the
 * notification and schedules the next reminder, and tapping the notification reopens
 * FoxActivity_Core. The tests supply the engine's texts and date through FoxEngine.setAnswer, and
 * they fire alarms through Robolectric's ShadowAlarmManager. No reminder is set or shown without
 * the engine texts, for an under-age player, or when reminders are switched off.
 */
package com.calvotor.sonic4episode2.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.calvotor.f2fextension.Android_AlarmReceiver;
import com.calvotor.f2fextension.Android_Age;
import com.calvotor.f2fextension.Android_Notification;
import com.calvotor.sonic4episode2.GameRun;
import com.fenrovio.fox.FoxActivity_Core;
import com.fenrovio.fox.standin.FoxEngine;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** The reminder the game sets when the player leaves: alarm, receiver, notification, tap. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h360dp-land-hdpi")
public class LocalNotificationTest {
    private static final String TEXT = "Come back and play";

    /**
     * The application and its alarm and notification shadows are fields. JUnit builds a new test
     * instance for each test, so each test gets them afresh.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

    /** Plays with the given age (saved as the age gate saves it) and leaves the game. */
    private void playAndLeave(int age) throws Exception {
        // The engine answers and the age are set after start and before end, because leaving the
        // game is what reads them to schedule the reminder.
        var game = GameRun.start();
        FoxEngine.setAnswer("isInitParam", true);
        FoxEngine.setAnswer("GetNotifyParam", TEXT);
        // The six values are year, month, day, hour, minute and second, in the order the assertion
        // below reads them back.
        FoxEngine.setAnswer("GetArrayDate", new int[] {2031, 5, 6, 18, 30, 0});
        Android_Age.setAge(age);
        GameRun.end(game);
    }

    /**
     * Fires the alarm, then idles so the receiver's work has run before the caller asserts.
     */
    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        alarms.fireAlarm(alarm);
        GameRun.idle(10);
    }

    @Test
    public void leavingSetsAReminderWhoseNotificationOpensTheGame() throws Exception {
        playAndLeave(30);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(alarm.triggerAtTime);
        // The engine's month 5 reads back as Calendar month 4. Calendar.MONTH counts from zero, so
        // the engine's month counts from one.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals("2031-4-6 18:30:0", when.get(Calendar.YEAR) + "-" + when.get(Calendar.MONTH) + "-"
                + when.get(Calendar.DAY_OF_MONTH) + " " + when.get(Calendar.HOUR_OF_DAY) + ":"
                + when.get(Calendar.MINUTE) + ":" + when.get(Calendar.SECOND));

        // the alarm fires in a new process, whose reminder manager was given no name
        GameRun.freshStatics(Android_Notification.class);
        fire(alarm);
        // The notification is read under id 10, with the title and text it was posted with.
        Notification shown = notifications.getNotification(10);
        assertEquals("Fox Game", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(TEXT, shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Firing one reminder schedules the next, and this alarm is the one the next test fires
        // repeatedly.
        assertNotNull(alarms.peekNextScheduledAlarm()); // the next reminder

        // Sending the notification's content intent starts the game activity.
        shown.contentIntent.send();
        GameRun.idle(10);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(FoxActivity_Core.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void theSevenRemindersEachTakeTheirSlotThenTheChainEnds() throws Exception {
        playAndLeave(30);
        // Leaving asks the engine once for each of seven slots, in order, so the nth
        // GetNotifyParam call carries slot n with 6 as its second argument.
        for (int slot = 0; slot < 7; slot++)
            assertEquals("GetNotifyParam(" + slot + ", 6)", FoxEngine.calls().stream()
                    .filter(c -> c.startsWith("GetNotifyParam(")).skip(slot).findFirst().get());
        // After seven alarms have fired, only one notification is held and no alarm is left, so
        // the chain stops after seven reminders.
        for (int i = 0; i < 7; i++)
            fire(alarms.peekNextScheduledAlarm());
        assertEquals(1, notifications.size());
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void noReminderBeforeTheEnginesTextsForAnUnderAgePlayerOrWithRemindersOff() throws Exception {
        // Without the engine answers set, leaving schedules nothing, even for an adult age.
        var left = GameRun.start();
        Android_Age.setAge(30);
        GameRun.end(left);
        assertNull(alarms.peekNextScheduledAlarm());

        // Broadcasts to the receiver with the same action an alarm delivers, so the receiver's
        // checks run without any alarm being scheduled.
        Intent reminder = new Intent(app, Android_AlarmReceiver.class).setAction("android.media.action.DISPLAY_NOTIFICATION");
        // At age 8, leaving schedules no alarm, and a direct broadcast posts no notification.
        playAndLeave(8);
        assertNull(alarms.peekNextScheduledAlarm());
        app.sendBroadcast(reminder);
        GameRun.idle(10);
        assertEquals(0, notifications.size());

        Android_Age.setAge(30);
        // Even with an adult age, switching reminders off keeps the receiver from posting a
        // notification or scheduling a next alarm.
        Android_Notification.setUseNotify(false);
        app.sendBroadcast(reminder);
        GameRun.idle(10);
        assertEquals(0, notifications.size());
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
