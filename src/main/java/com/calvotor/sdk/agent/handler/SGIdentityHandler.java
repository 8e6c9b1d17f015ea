/*
 * Drives the SDK's identity screens and Facebook login state. The constructor builds a Facebook
 * session from the app id and restores any saved session. The public entry points post their work
 * to the handler from sharedVars. The identity and more-games flows first run a host check in a
 * background task, then open an SGDialog or roll back. User actions in the dialog come back
 * through WebViewEventsHandler, which updates opt-out, starts Facebook sign-on or logs out. The
 * fields originatingActivity, fbPermissions and userAction are set by the entry points and read
 * later by these async callbacks, so the entry point must run before its callbacks.
 */
package com.calvotor.sdk.agent.handler;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.calvotor.sdk.agent.handler.helper.SGIdentityHelper;
import com.calvotor.sdk.agent.handler.web.SGDialog;
import com.calvotor.sdk.agent.handler.web.SGWebViewClient;
import com.calvotor.sdk.agent.listener.SGAuthenticationListener;
import com.calvotor.sdk.agent.listener.SGEventListener;
import com.calvotor.sdk.agent.listener.SGWebLoginListener;
import com.calvotor.sdk.agent.listener.SGWebViewEventListener;
import com.calvotor.sdk.lib.fb.AsyncFacebookRunner;
import com.calvotor.sdk.lib.fb.DialogError;
import com.calvotor.sdk.lib.fb.FBSessionStore;
import com.calvotor.sdk.lib.fb.Facebook;
import com.calvotor.sdk.lib.fb.FacebookError;
import com.calvotor.sdk.util.SGLog;
import com.calvotor.sdk.util.SGSharedUtil;
import com.calvotor.sdk.util.SGSharedVars;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SGIdentityHandler {

	/**
	 * TAG used for logging purpose
	 */
	private static final String TAG = "SG_IDENTITY_HANDLER : ";

	/**
	 * Request ids that tell the shared callbacks which flow a HostAvailabilityTask or
	 * WebViewEventsHandler belongs to; they only need to be distinct.
	 */
	private static final int HOST_AVAILABILITY_SEGA = 101;
	private static final int HOST_AVAILABILITY_MORE_GAMES = 102;
	private static final int DIALOG_SEGA = 103;
	private static final int DIALOG_MORE_GAMES = 104;

	/**
	 * reference to Activity which invoked the AGENT
	 */
	private Activity originatingActivity = null;
	/**
	 * Stays null when getFbAppId throws InvalidParameterException; isFBSessionAvailable reports
	 * whether construction got this far.
	 */
	private Facebook mFacebook = null;

	private SGMetricsData metricsData = null;
	private SGSharedVars sharedVars = null;
	private SGEventListener eventListener = null;
	/**
	 * Set by checkAndShowSegaIdScreen and passed on to doSingleSignOnToFB when the identity dialog
	 * reports a login; cleared on rollback and when authorization starts.
	 */
	private String[] fbPermissions;
	/**
	 * True when the identity check was started by the user; it decides whether failure alerts
	 * appear and whether the login page reflects the current Facebook state.
	 */
	private boolean userAction;
	private SGDialog moreGamesDialog;
	/**
	 * The identity dialog; handleWebviewActions dismisses and nulls it after every handled action,
	 * whichever dialog raised it.
	 */
	private SGDialog dialogBox;

	/**
	 * Constructor
	 **/
	public SGIdentityHandler(Context ctx, SGMetricsData metricsData,
			SGSharedVars sharedVars, SGEventListener eventListener) {
		this.metricsData = metricsData;
		this.sharedVars = sharedVars;
		this.eventListener = eventListener;
		// Only InvalidParameterException is caught, so the handler is still created without a
		// Facebook session; other exceptions propagate to the caller.
		try {
			// init the FB session object
			String fbid = SGIdentityHelper.getFbAppId(ctx, sharedVars);
			mFacebook = new Facebook(fbid);
			FBSessionStore.restore(mFacebook, ctx);
		} catch (InvalidParameterException e) {
			SGLog.logDebug(TAG, "FB session not created");

		}
	}

	/**
	 * Use this to store the fb id and fetch the metrics id.
	 * 
	 * @param fbid
	 *            the fb id
	 * @param playerUid
	 *            the player uid
	 */
	public void logplayerUid(String fbid, String playerUid) {
		// Storing fb_id is what makes isLoggedinWithFB return true from now on.
		sharedVars.storeKeyValue("fb_id", fbid);
		SGIdentityHelper.getAndStoreMetricsId(fbid, null,null, metricsData.getUuid(),
				sharedVars);

	}

	/**
	 * This method would update is loggedincheck with fb based on the key
	 * present in fb_id.
	 * 
	 * @return return true if user is logged in with fb
	 */
	public boolean isLoggedinWithFB() {
		// Only the key's presence counts, not its value; logout and setOptOut remove it.
		return sharedVars.isKeyPresent("fb_id");
	}

	/**
	 * This method is triggered in the sega id check to inform whether there
	 * is user action.
	 * 
	 * @param value
	 */
	void setUserAction(boolean value) {
		userAction = value;

	}

	/**
	 * @return the userAction
	 */
	boolean getUserAction() {
		return userAction;
	}

	/**
	 * Sets the facebook permissions from check sega id callback.
	 * 
	 * @param fbAuthLevels
	 */
	void setFbPermissions(String[] fbAuthLevels) {

		fbPermissions = fbAuthLevels;
	}

	/**
	 * used to check and show the dialog box.
	 * 
	 * @param activity
	 *            the current activity to use as window context
	 */
	public void checkAndShowSegaIdScreen(final Activity activity,
			final boolean useraction, String[] fbAuthLevels) {
		// Everything below runs later on the handler's thread. The progress dialog is created
		// before the online check, so the offline path must dismiss it.
		sharedVars.getHandler().post(new Runnable() {
			@Override
			public void run() {

				SGWebViewClient.createProgressDialog(activity);

				if (!SGSharedUtil.isOnline(activity)) {
					// The alert appears only for user-started checks, but the progress dialog is
					// dismissed in both cases.
					if(useraction)
					SGIdentityHelper.showAlert(activity, "Alert!",
							"No network available, please try later.");
					SGWebViewClient.dismissProgressDialog();
					return;
				}
				// The shared fields are set only once the device is online;
				// onHostAvailabilityCheck reads them when the task finishes.
				originatingActivity = activity;
				setUserAction(useraction);
				setFbPermissions(fbAuthLevels);
				new HostAvailabilityTask(HOST_AVAILABILITY_SEGA)
						.execute("identity.example");
			}
		});
	}

	/**
	 * Clears the shared state so a later callback cannot reuse a stale activity or permissions.
	 * The alert must be shown before originatingActivity is nulled.
	 */
	private void rollbackCheckAndShowSegaIdScreenAfterNetworkCheck() {

		if (getUserAction())
			SGIdentityHelper.showAlert(originatingActivity, "Alert!",
					"Host not reachable, please try later");
		originatingActivity = null;
		fbPermissions = null;
		setUserAction(false);
		SGWebViewClient.dismissProgressDialog();
	}

	/**
	 * A check not started by the user always opens the login ("in") page, whatever the Facebook
	 * state.
	 */
	private void continueCheckAndShowSegaIdScreenAfterNetworkCheck() {

		if (getUserAction())
			startLoginPage(isLoggedinWithFB());
		else
			startLoginPage(false);

	}

	private void startLoginPage(boolean isLoggedIn) {
		// construct Server Url
		String serverUrl = SGIdentityHelper
				.constructUrlPrefixForSegaIdDialogBox(sharedVars);
		// get rest of url
		String viewUrl = serverUrl + ((isLoggedIn) ? "out" : "in");

		dialogBox = new SGDialog(originatingActivity,
				new WebViewEventsHandler(DIALOG_SEGA), viewUrl);
		dialogBox.show();

	}

	public void showMoreGames(Activity activity) {
		// Assigned at once, unlike the identity flow, because the failure branch of
		// onHostAvailabilityCheck alerts on this activity. Here the offline check comes before the
		// progress dialog, so that path has nothing to dismiss.
		originatingActivity = activity;
		sharedVars.getHandler().post(new Runnable() {

			@Override
			public void run() {
				if (!SGSharedUtil.isOnline(activity)) {
					SGIdentityHelper.showAlert(activity, "Alert!",
							"No network available, please try later.");
					return;
				}
				SGWebViewClient.createProgressDialog(activity);
				new HostAvailabilityTask(HOST_AVAILABILITY_MORE_GAMES)
						.execute("catalog.example");
			}
		});
	}

	private void displayMoreGames() {
		// onPageLoadComplete recomputes this same URL to recognise when this page has finished
		// loading.
		String mgUrl = SGIdentityHelper.getMoreGamesUrl(sharedVars,
				originatingActivity);
		moreGamesDialog = new SGDialog(originatingActivity,
				new WebViewEventsHandler(DIALOG_MORE_GAMES), mgUrl);
		moreGamesDialog.show();
	}

	/**
	 * This method allows users to login using fb and receive callbacks.
	 * 
	 * @param activity
	 *            current activity
	 * @param listener
	 *            can be used to get callbacks
	 */
	public void doSingleSignOnToFB(Activity activity,
			final SGWebLoginListener listener, String[] fbAuthLevels) {
		SGSharedUtil.validateActivity(activity);
		originatingActivity = activity;
		sharedVars.getHandler().post(new Runnable() {
			public void run() {

				// A fresh task per call, because an AsyncTask may execute only once. It runs from
				// onError or onComplete only; onFacebookError and onCancel show no page.
				final ShowAlertTask task = new ShowAlertTask();
				List<String> list = new ArrayList<String>();
				// Caller permissions are copied and "email" is appended if missing. For example,
				// {"user_likes"} becomes {"user_likes","email"}, and a null or empty array becomes
				// {"email"}.
				if (fbAuthLevels != null && fbAuthLevels.length > 0) {
					for (String permission : fbAuthLevels)
						list.add(permission);
				}
				if (!list.contains("email"))
					list.add("email");

				String[] authLevel = list
						.toArray(new String[list.size()]);
				// Clears the permissions stored by the identity check so a later call does not
				// pick them up.
				fbPermissions = null;
				// do fb login and get user data using graph api
				mFacebook.authorize(activity, authLevel,
						new Facebook.DialogListener() {

							public void onFacebookError(FacebookError e) {
								if (listener != null)
									listener.onLoginError("Login with FB failed "
											+ e.getLocalizedMessage());
							}

							public void onError(DialogError e) {

								if (listener != null)
									listener.onLoginError("Login with FB failed "
											+ e.getLocalizedMessage());
								task.execute("http://identity.example/layer/default/en/error");

							}

							public void onComplete(Bundle values) {
								// important code
								try {
									// The session is saved before the login thread starts.
									// loginWithFB then runs off the dialog callback thread and
									// reports to the listener from there.
									FBSessionStore.save(mFacebook, activity);
									new Thread(new Runnable() {
										public void run() {
											SGIdentityHelper.loginWithFB(
													mFacebook, listener, values,
													metricsData.getUuid(), sharedVars);
										}

									}).start();

								} catch (Exception e) {

								}
								// The success page is fetched even if saving or starting the
								// thread threw.
								task.execute("http://identity.example/layer/default/en/success");

							}

							public void onCancel() {

							}
						});
			}
		});

	}

	/**
	 * This method allows users to login using fb and receive callbacks.
	 * 
	 * @param activity
	 *            current activity
	 * @param listener
	 *            can be used to get callbacks
	 */
	public void doSingleSignOnToFB(Activity activity,
			final SGAuthenticationListener listener, String[] fbAuthLevels) {
		// This overload does not set originatingActivity and shows no alert page; errors reach
		// only the listener.
		SGSharedUtil.validateActivity(activity);
		sharedVars.getHandler().post(new Runnable() {
			public void run() {

				List<String> list = new ArrayList<String>();
				if (fbAuthLevels != null && fbAuthLevels.length > 0) {
					for (String permission : fbAuthLevels)
						list.add(permission);
				}
				if (!list.contains("email"))
					list.add("email");
				// Also requires "user_birthday"; a null array yields {"email","user_birthday"}.
				if (!list.contains("user_birthday"))
					list.add("user_birthday");

				String[] authLevel = list
						.toArray(new String[list.size()]);

				// do fb login and get user data using graph api
				fbPermissions = null;
				mFacebook.authorize(activity, authLevel,
						new Facebook.DialogListener() {

							public void onFacebookError(FacebookError e) {
								if (listener != null)
									listener.onError("Sega ID login with FB failed "
											+ e.getLocalizedMessage());
							}

							public void onError(DialogError e) {

								if (listener != null)
									listener.onError("Sega ID login with FB failed"
											+ e.getLocalizedMessage());

							}

							public void onComplete(Bundle values) {
								// important code
								try {
									FBSessionStore.save(mFacebook, activity);
									new Thread(new Runnable() {
										public void run() {

											SGIdentityHelper.loginSegaIdWithFB(
													mFacebook, listener, values,
													metricsData.getUuid(), sharedVars);
										}

									}).start();

								} catch (Exception e) {

								}
							}

							public void onCancel() {

							}
						});
			}
		});
	}

	public Facebook getFbInstance() {
		return mFacebook;
	}

	/**
	 * from now onwords we should not send or retrieve data
	 */
	public void setOptOut() {
		// clear the user's data from shared prefs.
		if (isLoggedinWithFB()) {
			// Removes the Facebook profile keys, token, avatar and mat_id, so isLoggedinWithFB
			// turns false and handleAnonymousUser has no stored mat_id. The optOut flag below is
			// stored whether or not the user was logged in.
			sharedVars.removeKeys(Arrays.asList("fb_id",
					"fb_email", "fb_realname",
					"fb_dob", "fb_pic_url",
					"token",

					"avatar_name", "mat_id"));
			// Update the mat id in prefs as anonymous.
			handleAnonymousUser(null);
		}
		sharedVars.storeBooleanValue("optOut", true);
	}

	public void clearOptOut() {
		sharedVars.storeBooleanValue("optOut", false);
	}

	public boolean isOptOut() {
		return sharedVars.getBooleanKeyPresent("optOut");

	}

	public void setFrequency(int frequency) {
		// Zero or negative values are ignored, keeping any previously stored frequency.
		if (frequency > 0) {
			sharedVars.storeIntValue("frequency", frequency);

		}
	}

	/**
	 * Logout using the facebook instance.
	 */
	public void logout(Context context) {
		SGIdentityHelper.segaLogout(sharedVars);
		// Checked before logoutFromFB removes fb_id. The session store is cleared here and again
		// when the asynchronous logout completes.
		if (isLoggedinWithFB()) {
			logoutFromFB(context);
			FBSessionStore.clear(context);
		}
		// Removing mat_id lets handleAnonymousUser fetch an anonymous id in its place.
		sharedVars.removeKeys(Arrays.asList("token","avatar_name",
				"mat_id"));
		handleAnonymousUser(null);
	}

	private void logoutFromFB(Context context) {
		sharedVars.removeKeys(Arrays.asList("fb_id",
				"fb_email", "fb_realname",
				"fb_dob", "fb_pic_url",
				"token",

				"avatar_name"));
		// The logout request runs asynchronously; LogoutRequestListener handles its result.
		AsyncFacebookRunner runner = new AsyncFacebookRunner(mFacebook);
		runner.logout(context, new LogoutRequestListener(context));
	}

	/**
	 * Updates the device id with mats id if possible.
	 */
	public void handleAnonymousUser(SGWebLoginListener segaListener) {
		// Fetches only when no mat_id is stored; the empty Facebook id marks the request as
		// anonymous. Failures are logged, not thrown.
		if (sharedVars.getKey("mat_id").length() == 0) {
			try {
				SGIdentityHelper.getAndStoreMetricsId("", segaListener, 
						null,
						metricsData.getUuid(), sharedVars);

			} catch (Exception e) {
				SGLog.logError(TAG, "" + e.getMessage());
			}
		}

	}

	public boolean isFBSessionAvailable() {
		return (mFacebook != null);
	}

	/**
	 * doInBackground runs on a worker thread; onPostExecute delivers the result on the UI thread
	 * to the shared dispatcher.
	 */
	private class HostAvailabilityTask extends
			AsyncTask<String, Void, Boolean> {

		private int requestId;

		public HostAvailabilityTask(int requestId) {
			this.requestId = requestId;
		}

		@Override
		protected Boolean doInBackground(String... params) {

			// Only the first parameter, the host name, is checked.
			return SGIdentityHelper.checkSegaIdHostAvailability(params[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onHostAvailabilityCheck(requestId, result);
		}
	}

	/**
	 * Unknown request ids fall through the switch and do nothing.
	 */
	private void onHostAvailabilityCheck(int requestId, boolean result) {
		switch (requestId) {
		case HOST_AVAILABILITY_SEGA:
			if (result)
				continueCheckAndShowSegaIdScreenAfterNetworkCheck();
			else
				rollbackCheckAndShowSegaIdScreenAfterNetworkCheck();
			break;

		case HOST_AVAILABILITY_MORE_GAMES:
			if (result)
				displayMoreGames();
			else {
				// More-games failure path: dismiss the progress dialog, alert on the stored
				// activity, then drop it.
				SGWebViewClient.dismissProgressDialog();
				SGIdentityHelper.showAlert(originatingActivity, "Alert!",
						"Host not reachable, please try later");
				originatingActivity = null;
			}
			break;
		}
	}

	private void onPageLoadComplete(int requestId, String url) {
		switch (requestId) {

		case DIALOG_MORE_GAMES:

			// Only an exact match with the more-games URL asks the dialog for game ids; the answer
			// comes back through onFetchGameIds.
			if (url.contentEquals(SGIdentityHelper.getMoreGamesUrl(sharedVars,
					originatingActivity))) {

				if (moreGamesDialog != null)
					moreGamesDialog.getGameIds();
			}

			break;
		}

	}

	/**
	 * Fetches the text behind a URL and shows it as a login/logout alert; a null response shows
	 * nothing.
	 */
	private class ShowAlertTask extends
			AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			return SGIdentityHelper.getResponse(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null)
				SGIdentityHelper.showAlertForLoginAndLogout(
						originatingActivity, null, result);
		}
	}

	/**
	 * Each SGDialog gets its own instance tagged with a request id. All login, cancel and logout
	 * callbacks funnel into handleWebviewActions.
	 */
	private class WebViewEventsHandler implements SGWebViewEventListener {

		private int requestId;

		public WebViewEventsHandler(int requestId) {
			this.requestId = requestId;
		}

		@Override
		public void handleLoginAndOptOut() {
			handleWebviewActions("LOGIN_Screen", "LOGIN_OptedOut", true,
					false, true, false);

		}

		@Override
		public void handleLoginAndNoOptOut() {
			handleWebviewActions("LOGIN_Screen", "LOGIN_NotOptedOut", true,
					false, false, false);

		}

		@Override
		public void handleCancelAndOptOut() {
			handleWebviewActions("LOGIN_Screen", "Cancel_OptedOut", true,
					false, true, true);

		}

		@Override
		public void handleCancelAndNoOptOut() {
			handleWebviewActions("LOGIN_Screen", "Cancel_NotOptedOut", true,
					false, false, true);

		}

		@Override
		public void handleLogout() {
			handleWebviewActions("LOGOUT_Screen", "logout", false,
					true, false,false);

		}

		@Override
		public void handleCancel() {
			handleWebviewActions("LOGOUT_Screen", "cancel", false,
					false, false,false);

		}

		/**
		 * The event data holds a single key, the label, with an empty value. On login, the opt-out
		 * choice is stored first, then sign-on starts unless the action was a cancel. Logout runs
		 * only when isLogout is set, so handleCancel only logs its event. Only dialogBox is
		 * dismissed, not moreGamesDialog.
		 */
		private void handleWebviewActions(String category, String label, boolean isLogIn,
				boolean isLogout, boolean isOptout, boolean isCancel) {
			HashMap<String, String> data = new HashMap<String, String>();
			data.put(label, "");
			if (isLogIn) {
				if (isOptout)
					setOptOut();
				else
					clearOptOut();
				if (!isCancel)
					doSingleSignOnToFB(originatingActivity, (SGWebLoginListener) null,
							fbPermissions);
			} else if (isLogout)
				logout(originatingActivity);
			
			eventListener.logEvent(category, data);
			
			if (dialogBox != null)
			{	
				dialogBox.dismiss();
				dialogBox=null;
			}

		}

		@Override
		public void onLoadComplete(String url) {
			onPageLoadComplete(requestId, url);
		}

		@Override
		public void onFetchGameIds(String data) {
			// Passes the game ids fetched by the dialog back into it to look up their status.
			if (moreGamesDialog != null)
				moreGamesDialog.getGameStatus(data);
		}

	}

	/**
	 * Keeps only the application context, so the activity is not held by the pending request.
	 * Completion clears the session store on the handler's thread; errors are only logged.
	 */
	private class LogoutRequestListener implements AsyncFacebookRunner.RequestListener {

		Context appContext = null;

		public LogoutRequestListener(Context ctx) {
			appContext = ctx.getApplicationContext();
		}

		@Override
		public void onComplete(String response, Object state) {
			sharedVars.getHandler().post(new Runnable() {
				@Override
				public void run() {
					FBSessionStore.clear(appContext);

				}
			});

		}

		@Override
		public void onIOException(IOException e, Object state) {
			SGLog.logError(TAG, "Facebook" + e.getMessage());

		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
			SGLog.logError(TAG, "Facebook" + e.getMessage());

		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			SGLog.logError(TAG, "Facebook" + e.getMessage());

		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
			SGLog.logError(TAG, "Facebook" + e.getMessage());

		}

	}
}
