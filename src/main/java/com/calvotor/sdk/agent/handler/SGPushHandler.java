/*
 * Checks at construction that the host app's manifest and permissions support GCM push, then
 * starts device registration and listens for notification-viewed broadcasts. The constructor
 * stores the app key and enables sound and vibration flags in the shared variables, then runs
 * checkManifest, which throws IllegalStateException at the first missing piece, so register only
 * runs for a valid setup. register either sends a GCM registration request, when no registration
 * ID is stored yet, or asks SGPushService to register with the server again. NotificationHandler
 * turns each INTENT_ACTION_LOG broadcast into a "sg_np_viewed" event through SGAgent.
 */
package com.calvotor.sdk.agent.handler;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.calvotor.sdk.agent.SGAgent;
import com.calvotor.sdk.agent.push.SGPushService;
import com.calvotor.sdk.util.SGLog;
import com.calvotor.sdk.util.SGSharedVars;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

	public class SGPushHandler
	{
		/***
		 * @description : permission GCM uses to send intents to the app's receivers
		 */
		public static final String PERMISSION_GCM_INTENTS = "com.google.android.c2dm.permission.SEND";
		/***
		 * broadcast action used to log that a notification was viewed
		 */
		public static final String INTENT_ACTION_LOG = "com.calvotor.sdk.agent.push.action.log";
		/**
		 * Action handed to SGPushService when a GCM registration ID already exists but the server
		 * registration flag is missing.
		 */
		public static final String SG_REGISTER = "com.calvotor.sdk.agent.push.REGISTER";
		private Context appContext;
		private SGSharedVars sharedVars;
		private final String TAG = "SG_PUSH_HANDLER : ";
		public static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
		public static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";

		/**
		 * sharedVars must be assigned before the two setters, because both write through it. The
		 * application context is kept rather than the activity.
		 */
		public SGPushHandler(Activity activity, String senderId, String appKey, SGSharedVars sharedVars)
			{
				// appContext must be set here, before checkManifest, because its permission loop
				// calls checkCallingOrSelfPermission on appContext.
				appContext = activity.getApplicationContext();
				this.sharedVars = sharedVars;
				sharedVars.storeKeyValue("sg_ol_appkey", appKey);
				/***
				 * enabling default sound & vibration , could be disabled later if
				 * needed
				 */
				setSoundEnabled(true);
				setVibrationEnabled(true);
				checkManifest(activity);
				/***
				 * registering the device with gcm
				 */
				register(senderId);
				/***
				 * listening for notification-viewed broadcasts to log them as events
				 */
				BroadcastReceiver receiver = new NotificationHandler();
				activity.getApplicationContext().registerReceiver(receiver, new IntentFilter(INTENT_ACTION_LOG));
			}
		
		/**
		 * Runs its checks in a fixed order: the app defines its own C2D_MESSAGE permission, holds
		 * all five listed permissions, declares SGActivity and SGPushService, has at least one
		 * receiver guarded by the GCM send permission, and every receiver of the two GCM actions
		 * is one of those guarded receivers.
		 */
		private void checkManifest(Context context) {

		    PackageManager packageManager = context.getPackageManager();
		    String packageName = context.getPackageName();
		    String[] requiredPermissions = {"com.google.android.c2dm.permission.RECEIVE", "android.permission.INTERNET",
		        "android.permission.GET_ACCOUNTS", "android.permission.WAKE_LOCK", "android.permission.VIBRATE"};

		      try {
		        // getPermissionInfo succeeds only if the permission is defined; for a package
		        // "com.example.app" it looks up "com.example.app.permission.C2D_MESSAGE".
		        packageManager.getPermissionInfo(packageName + ".permission.C2D_MESSAGE",PackageManager.GET_PERMISSIONS);
		      } catch (PackageManager.NameNotFoundException e) {
		        throw new IllegalStateException(
		"Application does not define permission " + packageName + ".permission.C2D_MESSAGE");
		      }

		    // check permissions
		    for (String permission : requiredPermissions) {
		      // Each permission must be granted; the loop stops at the first one that isn't.
		      if (appContext.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
		        throw new IllegalStateException("Application does not define permission " + permission);
		      }
		    }

		    // check activities
		    PackageInfo activitiesInfo;
		    try {
		      activitiesInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		    } catch (PackageManager.NameNotFoundException e) {
		      throw new IllegalStateException("Could not get activities for package " + packageName);
		    }
		    ActivityInfo[] activities = activitiesInfo.activities;
		    if (activities == null || activities.length == 0) {
		      throw new IllegalStateException("No activities declared for package " + packageName);
		    }
		    boolean activityFound = false;
		    for (ActivityInfo activity : activities) {
		      // Matching is by the fully qualified class name as written in the manifest entry.
		      if (activity.name.contentEquals("com.calvotor.sdk.agent.push.SGActivity")) {
		        activityFound = true;
		        break;
		      }
		    }
		    if (!activityFound) {
		      throw new IllegalStateException("com.calvotor.sdk.agent.push.SGActivity not declared in manifest");
		    }

		    // check services
		    PackageInfo servicesInfo;
		    try {
		      servicesInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SERVICES);
		    } catch (PackageManager.NameNotFoundException e) {
		      throw new IllegalStateException("Could not get services for package " + packageName);
		    }
		    ServiceInfo[] services = servicesInfo.services;
		    if (services == null || services.length == 0) {
		      throw new IllegalStateException("com.calvotor.sdk.agent.push.SGPushService not declared in manifest");
		    }
		    boolean serviceFound = false;
		    for (ServiceInfo service : services) {
		      if (service.name.contentEquals("com.calvotor.sdk.agent.push.SGPushService")) {
		        serviceFound = true;
		        break;
		      }
		    }
		    if (!serviceFound) {
		      throw new IllegalStateException("com.calvotor.sdk.agent.push.SGPushService not declared in manifest");
		    }

		    // check receivers
		    PackageInfo receiversInfo;
		    try {
		      receiversInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_RECEIVERS);
		    } catch (PackageManager.NameNotFoundException e) {
		      throw new IllegalStateException("Could not get receivers for package " + packageName);
		    }
		    ActivityInfo[] receivers = receiversInfo.receivers;
		    if (receivers == null || receivers.length == 0) {
		      throw new IllegalStateException("No receiver for package " + packageName);
		      }

		    // Calling equals on the constant keeps a receiver with no declared permission (null)
		    // from matching rather than failing.
		    Set<String> allowedReceivers = new HashSet<String>();
		    for (ActivityInfo receiver : receivers) {
		      if (PERMISSION_GCM_INTENTS .equals(receiver.permission)) {
		        allowedReceivers.add(receiver.name);
		      }
		    }
		    if (allowedReceivers.isEmpty()) {
		      throw new IllegalStateException("No receiver allowed to receive " + PERMISSION_GCM_INTENTS);
		    }
		    checkReceiver(context, allowedReceivers, INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		    checkReceiver(context, allowedReceivers, INTENT_FROM_GCM_MESSAGE);
		  }

		/**
		 * Resolves which of this app's receivers handle the action. It throws if none do, or if
		 * any of them lacks the GCM send permission. For example, if two receivers handle RECEIVE
		 * and only one is in allowedReceivers, the other one's name is reported.
		 */
		private static void checkReceiver(Context context, Set<String> allowedReceivers, String action) {
		    PackageManager pm = context.getPackageManager();
		    String packageName = context.getPackageName();
		    Intent intent = new Intent(action);
		    // Restricting the query to this package ignores receivers of other apps that handle
		    // the same GCM action.
		    intent.setPackage(packageName);
		    List<ResolveInfo>receivers = pm.queryBroadcastReceivers(intent, PackageManager.GET_INTENT_FILTERS);
		    
		    if (receivers.isEmpty()) {
		      throw new IllegalStateException("No receivers for action " + action);
		      }
		    for (ResolveInfo receiver : receivers) {
		      String name = receiver.activityInfo.name;
		      if (!allowedReceivers.contains(name)) {
		        throw new IllegalStateException("Receiver " + name + " is not set with permission " + PERMISSION_GCM_INTENTS);
		      }
		    }
		  }

		  /**
		   * The stored flag is only a setting in the shared variables; the constructor turns it
		   * on.
		   */
		  private void setSoundEnabled(boolean enabled) {

		    sharedVars.storeBooleanValue("sg_push_sound", enabled);
		  }

		  private void setVibrationEnabled(boolean enabled) {     

		    sharedVars.storeBooleanValue("sg_push_vibration", enabled);
		  }
		  
		  /**
		   * An empty stored ID means the device has no GCM registration yet. The length check
		   * relies on getKey returning a non-null string.
		   */
		  public void register(String senderId) {
			    String regId = sharedVars.getKey("sg_push_regId");
			    if (regId.length() == 0) {
			      Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
			      // Service intents must be explicit, so the request goes to the GCM package.
			      intent.setPackage("com.google.android.gsf");
			      // The pending broadcast identifies the calling app to GCM. FLAG_IMMUTABLE stops
			      // the holder from filling in or changing its intent.
			      intent.putExtra("app", PendingIntent.getBroadcast(appContext, 0, new Intent().setPackage(appContext.getPackageName()), PendingIntent.FLAG_IMMUTABLE)); // So the app is mapped to its reg ID.
			      intent.putExtra("sender", senderId);
			      appContext.startService(intent);
			    } 
			    else 
			    {
			      SGLog.logInfo(TAG, "Device already registered with GCM");
			      // A known registration ID without the server registration flag means the ID
			      // still has to be sent to the server, so the service is asked to do that instead
			      // of contacting GCM again.
			      if (!sharedVars.getBooleanKeyPresent("sg_push_registration")) 
			      {
			        SGLog.logInfo(TAG, "Re-registering device with sega server");			        
			        Intent intent = new Intent(SG_REGISTER);
			        SGPushService.runIntentInService(appContext, intent);
			      }
			    }
			  }
		  
		  
		  /**
		   * Registered on the application context in the constructor with a filter for
		   * INTENT_ACTION_LOG only.
		   */
		  class NotificationHandler extends android.content.BroadcastReceiver
		  {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// The filter already limits delivery to this action; the check keeps any other
				// action from being counted as a view.
				if(action.contentEquals(INTENT_ACTION_LOG))
					{
						SGAgent.logEvent("sg_np_viewed");
					}
				
			}
			  
		  }
	}
