/*
 * Keeps an SDK's settings, its game id and derived API key, the app's name, version and manifest
 * metadata, and the login results in one private SharedPreferences file. Every store method writes
 * through the shared editor and commits at once, so values can be read back straight after. The
 * login-response parsers save the returned metrics id, token and avatar name. They then call
 * updateMetricsId, which re-registers for push with that id, and report the outcome to the
 * caller's listener.
 */
package com.calvotor.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.calvotor.sdk.agent.handler.helper.SGPushHelper;
import com.calvotor.sdk.agent.listener.SGAuthenticationListener;
import com.calvotor.sdk.agent.listener.SGWebLoginListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SGSharedVars {

    public static final String KEY_DATE                         = "date";
    public static final String KEY_STATUS                       = "status";
    public static final String KEY_ERROR                        = "error";
    private static final String KEY_MID                         = "mid";
    private static final String KEY_TOKEN                       = "token";
    private static final String KEY_AVATAR_NAME                 = "avatar_name";

    private static final String TAG                              = "SG_AGENT : ";

    /**
     * Opened once in the constructor; the single editor below is reused by every write, so each
     * method's puts are committed together.
     */
    private SharedPreferences pref                              = null;
    private SharedPreferences.Editor editor                     = null;
    private Handler handler                                     = null;
    private Context mContext;

    private Bundle bundle                                       = null;

    private String segaAPIKey                                   = null;
    private String segaGameId                                   = null;

    private String appName                                      = null;

    public SGSharedVars(Context context, String gameSecret, String gameId){

        // The stored API key is a fixed prefix joined to the caller's secret, and is persisted
        // under "sg_gamekey" next to the game id.
        this.segaAPIKey = "YOUR_SEGA_API_KEY_PREFIX"+gameSecret;
        this.segaGameId = gameId;

        this.pref   = context.getSharedPreferences("com.calvotor.anlytics", Context.MODE_PRIVATE);
        this.editor = pref.edit();

        storeKeyValue("sg_gameid", segaGameId);
        storeKeyValue("sg_gamekey", segaAPIKey);

        ((Activity)context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                handler = new Handler();
            }
        });

        // The application context is kept rather than the Activity, so later uses such as the
        // Android id lookup do not hold on to the Activity.
        mContext = context.getApplicationContext();

        /* extract metadata values */

        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            appName = (ai != null) ? (String)pm.getApplicationLabel(ai) : "(unknown)";
            // Manifest meta-data is cached here for getBundle; if the package lookup throws,
            // bundle stays null and getBundle returns null.
            this.bundle = ai.metaData;

            String versionName = pm.getPackageInfo(mContext.getPackageName(),
                    0).versionName;
            SGSharedUtil.setAppVersion(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            SGLog.logDebug(TAG, "Application package not found");
        }
    }

    public String getAppName() {
        return appName;
    }

    public boolean isKeyPresent(String key){
        // A null default lets a missing key be told apart from one stored as an empty string,
        // which getKey cannot do.
        return !(pref.getString(key, null) == null);
    }

    public boolean getBooleanKeyPresent(String key){
        return pref.getBoolean(key, false);
    }

    public void storeKeyValue(String key, String value){
        editor.putString(key, value);
        editor.commit();
    }

    public void storeBooleanValue(String key, Boolean value){
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void storeIntValue(String key, int value){
        editor.putInt(key, value);
        editor.commit();
    }

    public void storeLongValue(String key, long value){
        editor.putLong(key, value);
        editor.commit();
    }

    public void storeKeyValues(HashMap<String, String> values){
        // All entries are put first and committed once, so the map is written in a single step.
        Iterator<String> iter = values.keySet().iterator();
        while(iter.hasNext()){
            String key = iter.next();
            editor.putString(key, values.get(key));
        }
        editor.commit();
    }

    public Object getBundle(String key){
        if(bundle != null){
            return bundle.get(key);
        }else{
            return null;
        }
    }

    public String getKey(String key){
        // Returns an empty string, not null, for a missing key.
        return pref.getString(key, "");
    }

    public int getIntKey(String key){
        return pref.getInt(key, 0);
    }

    public long getLongKey(String key){
        return pref.getLong(key, 0);
    }

    public void clearKeys(List<String> keys){
        Iterator<String> iter = keys.iterator();
        while(iter.hasNext()){
            // In SharedPreferences, putting a null string removes the key, so this has the same
            // effect as removeKeys.
            editor.putString(iter.next(), null);
        }
        editor.commit();
    }

    public void removeKeys(List<String> keys){
        Iterator<String> iter = keys.iterator();
        while(iter.hasNext()){
            editor.remove(iter.next());
        }
        editor.commit();
    }

    public void removeKey(String key){
        editor.remove(key);
        editor.commit();
    }

    /* counts calls and returns true once every "frequency" calls (always when frequency is 0) */
    public boolean isFrequencyMatched() {
        int frequency = pref.getInt("frequency", 0);
        int ssCount = pref.getInt("ssCount", 0);

        // With frequency 3 the counter moves 0→1 (true), 1→2 (false), 2→3 (false), 3→1 (true).
        // Calls therefore return true, false, false, true, false, false and so on.
        if (pref.getInt("frequency", 0) == 0) {
            return true;
        } else if (frequency > 0 && ssCount == 0) {
            storeIntValue("ssCount", 1);
            return true;
        } else if (!(frequency == ssCount)) {
            storeIntValue("ssCount", ssCount+1);
            return false;
        } else {
            storeIntValue("ssCount", 1);
            return true;
        }
    }

    public void checkAndStoreMetricsId(Bundle values, String jsonResponse, SGWebLoginListener listener){
        try {
            JSONObject response = new JSONObject(jsonResponse);
            // optInt yields 0 when "status" is missing, so such a response counts as a failure.
            int status = response.optInt(KEY_STATUS);
            // Any status other than 1 is a failed login and is reported to the listener.
            if(status == 1){
                editor.putString("mat_id", response.optString(KEY_MID));
                SGLog.logDebug(TAG, "Obtained metrics ID "+response.optString(KEY_MID));
                editor.commit();
                // Must follow the commit, because updateMetricsId reads "mat_id" back from the
                // preferences.
                updateMetricsId();
                if(listener != null){
                    listener.onLoginComplete(values);
                }
            }else if(listener != null){
                listener.onLoginError("Failed to fetch player ID");
            }
        } catch (JSONException e) {
            SGLog.logDebug(TAG, "Failed to fetch player ID");
            e.printStackTrace();
            if(listener != null){
                listener.onLoginError("Failed to fetch player ID");
            }
        }
    }

    public void checkAndStoreFBMetricsId(Bundle values, String jsonResponse, SGAuthenticationListener listener){
        try {
            JSONObject response = new JSONObject(jsonResponse);
            // optString returns an empty string when "error" is absent, so an absent error and an
            // empty one both count as no error.
            String error = response.optString(KEY_ERROR);
            int status = response.optInt(KEY_STATUS);
            // Success needs status 1 and no error text. A status other than 0 or 1, or status 1
            // with error text, reaches neither branch and the listener is not called.
            if(status == 1 && error.length() == 0){
                editor.putString("mat_id", response.optString(KEY_MID));
                String token = response.optString(KEY_TOKEN);
                String avatarName = response.optString(KEY_AVATAR_NAME);
                // Token and avatar name are saved under the same keys they arrive with, so later
                // reads can use "token" and "avatar_name".
                editor.putString(KEY_TOKEN, token);
                editor.putString(KEY_AVATAR_NAME, avatarName);
                editor.commit();

                SGLog.logDebug(TAG, "Obtained FB metrics ID "+response.optString(KEY_MID));
                updateMetricsId();

                if(listener != null){
                    listener.onloginSegaIdWithFB(values, token, avatarName);
                }
            }else if(status == 0){
                if(listener!=null) {
                    if (error.length() == 0) {
                        // A status-0 response without error text gets this default, so the
                        // listener always receives a message.
                        error = "Sega ID login with FB incomplete. Failed to fetch player ID ";
                    }
                    listener.onError(error);
                }
            }
        } catch (JSONException e) {
            SGLog.logDebug(TAG, "Sega ID login with email incomplete. Failed to fetch player ID");
            e.printStackTrace();
            if(listener != null){
                listener.onError("Sega ID login with FB incomplete. Failed to fetch player ID");
            }
        }
    }

    public void checkAndStoreSegaMetricsId(String jsonResponse, SGAuthenticationListener listener){
        try {
            JSONObject response = new JSONObject(jsonResponse);
            String error = response.optString(KEY_ERROR);
            int status = response.optInt(KEY_STATUS);
            // Uses the same success test as the FB path. Only the success callback differs: it
            // receives no Bundle.
            if(status == 1 && error.length() == 0){
                editor.putString("mat_id", response.optString(KEY_MID));
                String token = response.optString(KEY_TOKEN);
                String avatarName = response.optString(KEY_AVATAR_NAME);
                editor.putString(KEY_TOKEN, token);
                editor.putString(KEY_AVATAR_NAME, avatarName);
                editor.commit();

                SGLog.logDebug(TAG, "Obtained Sega metrics ID "+response.optString(KEY_MID));
                updateMetricsId();

                if(listener != null){
                    listener.onloginSegaIdWithEmail(token, avatarName);
                }
            }else if(status == 0 && listener != null){
                if(error.length() == 0){
                    error = "Sega ID login/register with email incomplete. Failed to fetch player ID ";
                }
                listener.onError(error);
            }
        } catch (JSONException e) {
            SGLog.logDebug(TAG, "Sega ID login/register with email incomplete. Failed to fetch player ID");
            e.printStackTrace();
            if(listener != null){
                listener.onError("Sega ID login/register with email incomplete. Failed to fetch player ID");
            }
        }
    }

    private void updateMetricsId(){
        // Pushes the registration id stored under "sg_push_regId" ("" if none), the device's
        // Android id, the new metrics id and the game id and key. This ties push delivery to the
        // logged-in player.
        SGPushHelper.registerPush(
                getKey("sg_push_regId"),
                SGSharedUtil.getAndroidId(mContext),
                getKey("mat_id"),
                segaGameId,
                segaAPIKey);
    }

    /**
     * May be null if read before the UI-thread runnable from the constructor has run.
     */
    public Handler getHandler(){
        return handler;
    }

    public String getSegaAPIKey() {
        return segaAPIKey;
    }

    public String getSegaGameId() {
        return segaGameId;
    }

    public Context getAppContext(){
        return mContext;
    }
}
