/* Stand-in for the AppsFlyer SDK (not rebuilt): sends nothing; it keeps each tracked event (its name and
 * values) in a list. Test hooks: getTrackedEvents, clearTrackedEvents. */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private final List<Map.Entry<String, Map<String, Object>>> mTrackedEvents = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public String getSdkVersion() {
        // A fixed string here; the library returns its own version.
        return "stand-in";
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Map<String, Object> values = eventValues != null
                ? Collections.unmodifiableMap(new HashMap<>(eventValues)) : null;
        Log.i(TAG, "trackEvent " + eventName + " " + values);
        synchronized (mTrackedEvents) {
            mTrackedEvents.add(new AbstractMap.SimpleImmutableEntry<>(eventName, values));
        }
    }

    /** Test hook: the tracked events in order, each as (event name, values or null). */
    public List<Map.Entry<String, Map<String, Object>>> getTrackedEvents() {
        synchronized (mTrackedEvents) {
            return new ArrayList<>(mTrackedEvents);
        }
    }

    /** Test hook: forgets the tracked events. */
    public void clearTrackedEvents() {
        synchronized (mTrackedEvents) {
            mTrackedEvents.clear();
        }
    }
}
