/*
 * Handles push registration and incoming push messages in the background. It is started through
 * runIntentInService, which holds a partial wake lock that onHandleIntent releases when it
 * finishes. Registration intents store the provider's registration id in shared preferences and
 * then send it, with the device and game identifiers, through SGPushHelper.registerPush; the
 * custom REGISTER action repeats that send with the stored id. Received messages become
 * notifications: a tap on a type 1 message sends a broadcast, while other types open SGActivity on
 * the message's cid and are also added to the stored inbox that SGActivity lists. An optional
 * static SGPushListener is told about registration results and received messages.
 */
package com.calvotor.sdk.agent.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.otherlevels.android.library.OlAndroidLibrary;
import com.calvotor.sdk.agent.SGAgent;
import com.calvotor.sdk.agent.handler.helper.SGPushHelper;
import com.calvotor.sdk.agent.listener.SGPushListener;
import com.calvotor.sdk.util.SGJsonComparator;
import com.calvotor.sdk.util.SGLog;
import com.calvotor.sdk.util.SGSharedUtil;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SEGA service class for handling registration and notifications
 *
 *
 */
public class SGPushService extends IntentService {

	private static final String TAG = "SG_PUSH_SERVICE : ";
	/**
	 * Largest number of stored inbox entries; at this count a new message replaces an entry
	 * instead of being appended.
	 */
	private static final int INBOX_LIMIT = 50;
	/**
	 * Guards the lazy creation and the release of the single static wake lock shared by all
	 * service instances.
	 */
	private static final Object LOCK = SGPushService.class;
	private static PowerManager.WakeLock sWakeLock;
	private SharedPreferences pref = null;
	private Editor editor = null;
	/**
	 * Static, so one listener gets the callbacks from every service run; null means no callbacks.
	 */
	private static SGPushListener listener;

	public SGPushService() {
		super("SG Push service");
	}

	@Override
	public void onCreate() {
		pref = getApplicationContext().getSharedPreferences(
				"com.calvotor.anlytics", Context.MODE_PRIVATE);
		editor = pref.edit();
		super.onCreate();
	}

	/**
	 * Runs the intent in the service with a wake lock.
	 *
	 * @param context
	 * @param intent
	 */
	public static void runIntentInService(Context context, Intent intent) {
		// The wake lock is created once per process. Each call acquires it once and onHandleIntent
		// releases it once per handled intent, so acquires and releases balance.
		synchronized (LOCK) {
			if (sWakeLock == null) {
				PowerManager pm = (PowerManager) context
						.getSystemService(Context.POWER_SERVICE);
				sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
			}
		}
		sWakeLock.acquire();
		// Points the given intent at this service, leaving its action and extras as they are.
		intent.setClassName(context, SGPushService.class.getName());
		context.startService(intent);
	}

	/**
	 * Set push listener to receive various call backs
	 *
	 * @param listener
	 */
	public static void setListener(SGPushListener listener) {
		SGPushService.listener = listener;
	}

	/**
	 * Dispatches registration, receive and register intents, then releases
	 * the wake lock.
	 *
	 * @param intent
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			String action = intent.getAction();

			// Each branch matches one action; any other action does nothing, and the lock is still
			// released in the finally block.
			if (action.equals("com.google.android.c2dm.intent.REGISTRATION")) {
				handleRegistration(intent);
			} else if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
				postNotification(intent);
			} else if (action.equals("com.calvotor.sdk.agent.push.REGISTER")) {
				doRegister();
			}
		} finally {
			// The release runs even if handling throws, balancing the acquire in
			// runIntentInService.
			synchronized (LOCK) {
				sWakeLock.release();
			}
		}
	}

	private void doRegister() {
		// Sends the stored registration id, the device id, "mat_id", the game id and the game key.
		boolean registered = SGPushHelper.registerPush(
				pref.getString("sg_push_regId", ""),
				SGSharedUtil.getAndroidId(getApplicationContext()),
				pref.getString("mat_id", ""),
				pref.getString("sg_gameid", ""),
				pref.getString("sg_gamekey", ""));
		if (registered) {
			SGLog.logInfo(TAG, "Push registration complete");
			// The flag is set only on success; a failure leaves it unchanged and is reported
			// through the listener.
			editor.putBoolean("sg_push_registration", true);
			editor.commit();
			if (listener != null) {
				listener.onRegistered();
			}
		} else {
			SGLog.logInfo(TAG, "Sega push registration incomplete");
			if (listener != null) {
				listener.onRegistrationError("Sega push registration incomplete. Call enablePush to re register");
			}
		}
	}

	/**
	 * Handle the registration intents. On receiving the registration id from
	 * push providers, {@link #doRegister()} is called.
	 *
	 * @param intent
	 */
	private void handleRegistration(Intent intent) {
		String registrationId = intent.getStringExtra("registration_id");
		String error = intent.getStringExtra("error");
		// One intent can carry both an id and an error; each is handled on its own.
		if (registrationId != null) {
			editor.putString("sg_push_regId", registrationId);
			editor.commit();
			doRegister();
		}
		if (error != null) {
			SGLog.logDebug(TAG, "Push Registration failed, Error " + error);
			if (listener != null) {
				listener.onRegistrationError(error);
			}
		}
	}

	private void postNotification(Intent intent) {
		Bundle params = intent.getExtras();

		try {
			// Messages with a "p" extra are also handed to OlAndroidLibrary.
			if (params.containsKey("p")) {
				SGLog.logInfo(TAG, "P-Hash " + params.getString("p"));
				OlAndroidLibrary.getInstance().registerIntent(getApplicationContext(), intent);
			}
			
			String message = params.getString("m");
			String pushType = params.getString("ty");
			
			
			// "m" (the text) and "ty" (the type) are required; a missing or empty one drops the
			// message without a notification.
			if (message == null || pushType == null || message.length() == 0 || pushType.length() == 0) {
				SGLog.logDebug(TAG, "Message or its type is null, Aborting push msg");
				return;
			} 
			
			//get custom message or use the default one
			String title = params.getString("t") == null ? ((Integer.parseInt(pushType) == 1) ? "Sega Push message" : "Sega Rich Push message") : params.getString("t");
			
			String cid = params.getString("cid");

			
			// The counter serves as both the notification id and the PendingIntent request code,
			// so each notification gets its own intent instead of overwriting an earlier one's
			// extras.
			int notId = pref.getInt("sg_push_not_id", 0);
			
			PendingIntent contentIntent;
			if (Integer.parseInt(pushType) == 1) {
				SGAgent.logEvent("sg_np_message_received");
				Intent tapIntent = new Intent("com.calvotor.sdk.agent.push.action.log");
				// Limits the broadcast to this app's own package.
				tapIntent.setPackage(getPackageName());
				contentIntent = PendingIntent.getBroadcast(
						getApplicationContext(), notId, tapIntent, PendingIntent.FLAG_IMMUTABLE);
			} else {
				SGAgent.logEvent("sg_rp_message_received");
				Intent tapIntent = new Intent(getApplicationContext(), SGActivity.class);
				// SINGLE_TOP lets an SGActivity already on top receive the new cid through
				// onNewIntent.
				tapIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				tapIntent.putExtra("action", "web");
				tapIntent.putExtra("cid", cid);
				contentIntent = PendingIntent.getActivity(getApplicationContext(), notId,
					     tapIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
			}

			
			// Construct a notification for the given message with title and
			// subject
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					getApplicationContext())
					.setSmallIcon(
							getApplicationContext().getApplicationInfo().icon)
					.setContentTitle(
							SGSharedUtil.getAppName(getApplicationContext()))
					.setContentIntent(contentIntent).setAutoCancel(true)
					.setTicker(message).setContentText(message);

			NotificationManager nm = (NotificationManager) getApplicationContext()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The notification shows the app name as its title and the message as its text; the
			// "t" or default title is used only for the stored inbox entry.
			Notification notification = builder.build();
			// update notification with sound/vibration
			if (pref.getBoolean("sg_push_sound", false)) {
				// Sound and vibration are off unless the matching preference is set.
				notification.defaults |= Notification.DEFAULT_SOUND;
			}
			if (pref.getBoolean("sg_push_vibration", false)) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}
			// The entry is saved before the notification is posted, so the inbox already holds it
			// when the user can tap.
			saveNotification(pushType, title, cid);
			// post the notification
			nm.notify(notId, notification);
			// Wraps the counter: at Integer.MAX_VALUE it becomes -1, so 0 is stored next; any
			// other n is stored as n + 1.
			notId = notId == Integer.MAX_VALUE ? -1 : notId;
			editor.putInt("sg_push_not_id", notId + 1);
			editor.commit();
			if (listener != null) {
				listener.onPushMessageReceived(params);
			}

		} catch (Exception e) {
			SGLog.logDebug(TAG, "Failed to post push notification");
			e.printStackTrace();
		}
	}

	private void saveNotification(String type, String title, String cid) {
		// Only rich messages with a non-blank cid and title go into the inbox.
		if (Integer.parseInt(type) == 1) return;
		if (cid == null || cid.length() == 0 || cid.trim().length() == 0 || title == null || title.length() == 0 || title.trim().length() == 0) return;
		
		try {
			JSONArray array;
			String messageStore = pref
					.getString("sg_push_pmsgs", "");
			// When the store is empty, a new array is started.
			if (messageStore.length() == 0) {
				array = new JSONArray();
			} else {
				array = new JSONArray(messageStore);
			}
			// enqueue new message
			JSONObject entry = new JSONObject();
			entry.put("title", title);
			entry.put("cid", cid);
			entry.put("ts", System.currentTimeMillis());

			// Example: with 50 entries stored, the list is sorted with SGJsonComparator(false) and
			// its first entry is overwritten, so the store stays at 50.
			if (array.length() >= INBOX_LIMIT) {
				// limit reached, replace the first entry after sorting
				ArrayList<JSONObject> data = new ArrayList<JSONObject>();
				for (int i = 0; i < array.length(); i++) {
					data.add(array.getJSONObject(i));

				}
				Collections.sort(data, new SGJsonComparator(false));
				data.set(0, entry);
				array = new JSONArray(data);
			} else {
				array.put(entry);
			}
			// Written under the key that SGActivity reads and rewrites.
			editor.putString("sg_push_pmsgs", array.toString());
			editor.commit();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
