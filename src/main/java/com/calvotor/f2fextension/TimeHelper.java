/*
 * Keeps one shared table of running timers keyed by TimerName, each holding its start time in
 * epoch milliseconds. startTimer records a start, and stopTimer removes that entry and returns the
 * elapsed whole seconds, so a timer must be started before it is stopped to get a nonzero result.
 */
package com.calvotor.f2fextension;

import android.os.Build;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class TimeHelper {
    public enum TimerName {
        SEC_SINCE_STARTUP,
        PAUSE_DURATION,
        SESSION_LENGTH
    }

    private static TimeHelper instance;

    String TAG = "timer";
    /**
     * Holds only running timers: an entry exists from startTimer until the matching stopTimer.
     */
    Map<TimerName, Long> TimerList = new HashMap<>();

    private TimeHelper() {
    }

    public static synchronized TimeHelper getInstance() {
        if (instance == null)
            instance = new TimeHelper();
        return instance;
    }

    public void startTimer(TimerName timerName) {
        try {
            // On API 24 and up, a second start while running keeps the earlier time; below that,
            // the timer is stopped and restarted, so its start time is reset.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                TimerList.putIfAbsent(timerName, System.currentTimeMillis());
            } else {
                if (TimerList.containsKey(timerName)) {
                    Log.d(TAG, "timer started before stopped");
                    stopTimer(timerName);
                    startTimer(timerName);
                } else {
                    TimerList.put(timerName, System.currentTimeMillis());
                }
            }
        } catch (Exception e) {
            ExceptionHandler.getInstance().logException(e, TAG);
        }
    }

    public long stopTimer(TimerName timerName) {
        long time = System.currentTimeMillis();
        try {
            if (TimerList.containsKey(timerName)) {
                long initTime = TimerList.get(timerName);
                TimerList.remove(timerName);
                // Integer division truncates to whole seconds, e.g. 2999 ms elapsed gives 2.
                return (time - initTime) / 1000;
            } else {
                Log.e(TAG, "Cannot found channel " + timerName.toString());
                return 0;
            }
        } catch (Exception e) {
            ExceptionHandler.getInstance().logException(e, TAG);
        }
        return 0;
    }
}
