package com.calvotor.sdk.agent.handler;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.calvotor.sdk.util.SGLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SGMetricsData {
	/**
	 * Log Tag
	 */
	private static final String TAG = "SGMetricsData : ";
	/**
	 * -1 means unset. When formatted it is sent as publisher 1.
	 */
	private int publisherKey = -1;

	/**
	 * represents the latest app version
	 */

	private String appVersion = "0.0";

	/**
	 * represents the user device name
	 */
	private String deviceName = null;

	/**
	 * -1 means unset until setNetwork is called.
	 */
	private byte network = -1;
	/**
	 * android id of the device
	 */
	private String uuid = null;

	/**
	 * represents the current space utilised for the created event logs
	 */
	private int mCurrentMemSize = 0;

	/**
	 * Json object list
	 */
	private ArrayList<JSONObject> jsonObjectList = null;

	public SGMetricsData(Context ctx) {
		uuid = android.provider.Settings.Secure.getString(
				ctx.getContentResolver(),
				 android.provider.Settings.Secure.ANDROID_ID);
		deviceName = Build.MODEL;
		mCurrentMemSize = 0;
		jsonObjectList = new ArrayList<JSONObject>();
	}

	public void setNetwork(byte network) {
		this.network = network;
	}

	public String getUuid() {
		return uuid;
	}

	public void setPublisherKey(int publisherId) {
		if (publisherId >= 0) {
			this.publisherKey = publisherId;
		} else {

			throw new IllegalArgumentException(
					"invalid publisher id, please refer specs");
		}
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public int getmCurrentMemSize() {
		return mCurrentMemSize;
	}

	public void setmCurrentMemSize(int mCurrentMemSize) {
		this.mCurrentMemSize = mCurrentMemSize;
	}

	public boolean areEventLogsAvailable() {
		return jsonObjectList.size() > 0;
	}

	public void clearEventLogs() {
		if (jsonObjectList != null)
			jsonObjectList.clear();
		mCurrentMemSize = 0;
	}

	/**
	 * numEvents is capped at the list size. The size counter is clamped at 0 because sizeCleared
	 * may exceed what is tracked. For example, 100 tracked minus 150 cleared gives 0. If the
	 * sublist clear fails, everything is cleared instead.
	 */
	public void clearEventLogs(int numEvents, int sizeCleared) {
		if (numEvents >= jsonObjectList.size())
			numEvents = jsonObjectList.size();

		try {

			if (jsonObjectList != null)
				jsonObjectList.subList(0, numEvents).clear();
			mCurrentMemSize -= sizeCleared;
			if (mCurrentMemSize < 0)
				mCurrentMemSize = 0;

		} catch (Exception e) {
			SGLog.logDebug(TAG, "Failed to clear metrics logs");
			clearEventLogs();

		}
	}

	/**
	 * Adds the eventData-json object to eventList if there is sufficient memory
	 * available (at most 40960 characters in total)<br>
	 * SYNCHRONIZING ON THIS OBJECT
	 * 
	 * @param jsonObject
	 *            the object which needs to be added to list
	 */
	public synchronized void addEventObjectToList(JSONObject jsonObject) {

		if (jsonObject == null) {
			SGLog.logWarn(TAG, "Empty json object");
		} else {

			// Size is counted in characters of the serialized JSON. With 40900 already used, a
			// 100-character event is rejected.
			int jsonSize = jsonObject.toString().length();

			// check if we can fit in the json object into event memory
			if ((mCurrentMemSize + jsonSize) <= 40960) {
				jsonObjectList.add(jsonObject);
				mCurrentMemSize += jsonSize;

				Log.i(TAG, "Current mem Size" + mCurrentMemSize);

			} else {
				SGLog.logWarn(TAG,
						"Maximum event Logged. No more memory to Log");

			}
		}
	}

	/**
	 * This API would generate the json object that should be sent to the server<br>
	 * SYNCHRONIZING ON THIS OBJECT, so no event is added between the copy and the clear
	 */
	public synchronized JSONObject formatEventLogsAsJsonObject(String fbId, String matId) {

		try {
			// ArrayList->JSONArray
			JSONArray jsonArray = new JSONArray();
			for (JSONObject event : jsonObjectList)
				jsonArray.put(event);

			// for extended fields
			// extra_json={fb:fbid}
			JSONObject extraJson = new JSONObject();
			extraJson.put("fb", fbId);
			Map<String, Object> logsMap = new LinkedHashMap<String, Object>();
			logsMap.put("t", System.currentTimeMillis());
			logsMap.put("uid", this.uuid);
			logsMap.put("l", jsonArray);
			logsMap.put("mid", matId);
			logsMap.put("av", this.appVersion);
			logsMap.put("lang", "" + Locale.getDefault().getISO3Language());
			logsMap.put("dv", this.deviceName);
			logsMap.put("network", this.network);
			// Sends 1 when no publisher key was set.
			logsMap.put("publisher", (this.publisherKey) == -1 ? 1
					: this.publisherKey);
			logsMap.put("osv", "" + Build.VERSION.RELEASE);
			logsMap.put("sdkv", "2.1.7");
			logsMap.put("ex", extraJson);

			JSONObject userInfoJson = prepareUserInfo();
			if (userInfoJson != null)
				logsMap.put("usrInfo", userInfoJson);

			// Clearing here drops the queued events even if the caller later fails to send this
			// payload.
			clearEventLogs();
			return (new JSONObject(logsMap));

		} catch (Exception e) {
			SGLog.logError(TAG, e.getMessage());

			// On any error an empty object is returned, and the queued events are left in place.
			return new JSONObject();
		}
	}

	private static JSONObject prepareUserInfo() {

		try {
			// This object is never filled, so this method always returns null and "usrInfo" is
			// never added.
			JSONObject extrasJson = new JSONObject();
			if ((extrasJson.length()) > 0)
				return extrasJson;

		} catch (Exception e) {
			SGLog.logError(TAG, e.getMessage());
		}
		return null;
	}

	public int getNumEventLogs() {
		return jsonObjectList.size();
	}

}
