/*
 * Sends named behavior events with optional JSON parameters to AppsFlyer through a lazily created
 * singleton, unless Android_Utils.NO_TRACKING is set. Before sending, handleEvent adds values for
 * certain events: it starts or stops TimeHelper timers and stores their results, and for purchases
 * it adds revenue and currency. Creating the instance also compares the installed version name
 * with the one saved in preferences. When they differ, it sends an update event and stores the new
 * version. MAP_EVENT_CODE maps integer codes to three of the event names.
 */
package com.calvotor.f2fextension;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class BehaviorTracking  {


    public static final String app_update = "game_update";
    public static final String session_length = "session_length";
    public static final String session_offline = "session_without_connectivity";
    public static final String session_online = "session_with_connectivity";
    public static final String pausemenu_start = "pause_start";
    public static final String pausemenu_end = "pause_duration";
    public static final String age_gate_complete = "age_gate";
    public static final String emulation_boot = "emu_boot";
    public static final String IAP_purchase = AFInAppEventType.PURCHASE;

    public static final String ad_request = "ad_request";
    public static final String ad_impression = "ad_impression";
    public static final String ad_clicked = "ad_clicked";
    public static final String interstitial_click = "ad_interstitial_clicked";
    public static final String native_click = "ad_native_clicked";

    String TAG = "behavior tracking";

    private static final String PAST_VERSION_KEY = "past_version";


    private static BehaviorTracking instance = null;
    private BehaviorTracking() {

        // Android_Utils must already hold an activity when the instance is first created, since
        // its package manager and preferences are read here.
        final Context context = Android_Utils.getActivity();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = packageInfo.versionName;

            //if you want to check whether user has install our game updates
            if(!version.equals(context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getString(PAST_VERSION_KEY, ""))) {
                // Sends the version as a one-entry JSON object, then commit writes it
                // synchronously, so the event fires once per version change.
                trackEvent(app_update, new Gson().toJson(Collections.singletonMap("app_version", version)));
                context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit().putString(PAST_VERSION_KEY, version).commit();
            }
        } catch (PackageManager.NameNotFoundException e) {
            ExceptionHandler.getInstance().logException(e, null);
        }
    }

    /**
     * Synchronized so concurrent first calls build only one instance; the constructor may itself
     * send an event through trackEvent.
     */
    public static synchronized BehaviorTracking getInstance() {
        if(instance == null) {
            instance = new BehaviorTracking();
            return instance;
        }
        return instance;
    }

    public void trackEvent(String eventName, @Nullable String eventValues) {
        if(!Android_Utils.NO_TRACKING) {
            try {
                Map<String, Object> eventValuesMap;
                // Null or empty input gives an empty map; otherwise the text must be a JSON
                // object, and a parse failure drops into the catch below, so nothing is sent.
                if (eventValues != null && eventValues.length() > 0){
                    Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
                    eventValuesMap= new Gson().fromJson(eventValues, type);
                } else {
                    eventValuesMap = new HashMap<>();
                }

                // Runs before sending so that timer and purchase values land in the map that is
                // sent.
                handleEvent(eventValuesMap,eventName);

                // Gson can return null, for example for the JSON text null; a null map and an
                // empty map are both sent with no parameters.
                if(eventValuesMap == null || eventValuesMap.isEmpty()){
                    AppsFlyerLib.getInstance().trackEvent(Android_Utils.getActivity(),
                            eventName, null);
                } else {
                    AppsFlyerLib.getInstance().trackEvent(Android_Utils.getActivity(),
                            eventName, eventValuesMap);
                }
            } catch (Exception e) {
                ExceptionHandler.getInstance().logException(e, TAG);
            }
        }
    }

    /**
     * Read-only lookup from integer codes to event names, e.g. code 1 gives pause_duration; codes
     * 2 and 3 have no entry.
     */
    public final static Map<Integer, String> MAP_EVENT_CODE;

    static {
        Map<Integer, String> eventCodes = new HashMap<>();
        eventCodes.put(4, BehaviorTracking.emulation_boot);
        eventCodes.put(0, BehaviorTracking.pausemenu_start);
        eventCodes.put(1, BehaviorTracking.pausemenu_end);
        MAP_EVENT_CODE = Collections.unmodifiableMap(eventCodes);
    }

    private void handleEvent(Map<String, Object> eventValuesMap, String eventName){
        if(eventValuesMap == null){
            eventValuesMap = new HashMap<>();
        }

        // The branches compare references, so only the constant strings themselves, or identical
        // interned literals, select a branch; any other string adds nothing.
        if(eventName == emulation_boot){
            // Stopping the startup timer gives the value that is stored as a string under the enum
            // constant's toString name.
            String secSinceStartup = String.valueOf(TimeHelper.getInstance().stopTimer(TimeHelper.TimerName.SEC_SINCE_STARTUP));
            eventValuesMap.put(TimeHelper.TimerName.SEC_SINCE_STARTUP.toString(), secSinceStartup);

        } else if(eventName == pausemenu_start){
            // This only starts the timer; the duration is added when pause_duration is tracked
            // later, so the two events must come in that order.
            TimeHelper.getInstance().startTimer(TimeHelper.TimerName.PAUSE_DURATION);

        } else if(eventName == pausemenu_end){
            String pauseDuration = String.valueOf(TimeHelper.getInstance().stopTimer(TimeHelper.TimerName.PAUSE_DURATION));
            eventValuesMap.put(TimeHelper.TimerName.PAUSE_DURATION.toString(), pauseDuration);

        } else if(eventName == session_length){
            String sessionLength = String.valueOf(TimeHelper.getInstance().stopTimer(TimeHelper.TimerName.SESSION_LENGTH));
            eventValuesMap.put(TimeHelper.TimerName.SESSION_LENGTH.toString(), sessionLength);

        } else if(eventName == IAP_purchase){
            // Revenue is looked up from the sku value in the caller's JSON; with no sku,
            // String.valueOf turns the missing value into the text null before the lookup.
            eventValuesMap.put(AFInAppEventParameterName.REVENUE, Android_IAB.getNumberIAP(String.valueOf(eventValuesMap.get("sku"))));
            eventValuesMap.put(AFInAppEventParameterName.CURRENCY, Android_IAB.getCurrencyIAP());
        }
    }
}
