package com.calvotor.f2fextension;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saved values of the extension, kept in the "MyPreferences" shared preferences (the file the
 * older IABManager wrote NO_AD_SAVE to as a boolean, which is why readers catch
 * ClassCastException).
 */
public class UserValue {
	private static final String PREFERENCES_NAME = "MyPreferences";

	/** Context used to reach the preferences; when null the current activity is used. */
	public static Context context = null;

	/**
	 * With no context set and no activity yet, ctx is null and this throws NullPointerException.
	 * Reads and writes therefore need one of the two.
	 */
	private static SharedPreferences getPreferences() {
		Context ctx = context != null ? context : Android_Utils.getActivity();
		return ctx.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static int getValueDataInt(String key, int defaultValue) {
		return getPreferences().getInt(key, defaultValue);
	}

	public static boolean getValueDataBool(String key, boolean defaultValue) {
		return getPreferences().getBoolean(key, defaultValue);
	}

	public static void saveValueInt(String key, int value) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putInt(key, value);
		// apply writes to disk in the background, but later reads through these preferences see
		// the new value at once.
		editor.apply();
	}
}
