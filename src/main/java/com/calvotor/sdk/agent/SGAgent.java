package com.calvotor.sdk.agent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.AndroidException;

import com.calvotor.sdk.agent.handler.SGIdentityHandler;
import com.calvotor.sdk.agent.handler.SGMetricsData;
import com.calvotor.sdk.agent.handler.SGMetricsHandler;
import com.calvotor.sdk.agent.handler.SGPushHandler;
import com.calvotor.sdk.agent.handler.helper.SGFlurryHelper;
import com.calvotor.sdk.agent.handler.helper.SGIdentityHelper;
import com.calvotor.sdk.agent.handler.helper.SGLeaderboardHelper;
import com.calvotor.sdk.agent.leaderboard.SGLBCriteria;
import com.calvotor.sdk.agent.listener.SGAuthenticationListener;
import com.calvotor.sdk.agent.listener.SGFlurryClipsRewardsListener;
import com.calvotor.sdk.agent.listener.SGLeaderboardListener;
import com.calvotor.sdk.agent.listener.SGPushListener;
import com.calvotor.sdk.agent.listener.SGWebLoginListener;
import com.calvotor.sdk.agent.push.SGActivity;
import com.calvotor.sdk.agent.push.SGPushService;
import com.calvotor.sdk.lib.fb.Facebook;
import com.calvotor.sdk.util.SGLog;
import com.calvotor.sdk.util.SGNetworkMonitor;
import com.calvotor.sdk.util.SGSharedUtil;
import com.calvotor.sdk.util.SGSharedVars;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.json.JSONObject;

/**
 * Static facade over the agent SDK. All state lives in static fields that init fills once, so
 * every API that reads those fields without its own metricsData check will throw
 * NullPointerException when called before init.
 */
public final class SGAgent {

	private static final String TAG = "SG_AGENT : ";

	private static SGIdentityHandler identityHandler;

	private static SGMetricsHandler metricsHandler;

	private static SGMetricsData metricsData;

	private static SGPushHandler pushHandler;

	private static SGSharedVars sharedVars;

	/**
	 * Initialise Agent SDK with game key, game id and an activity context. Only the first call with valid
	 * parameters initialises the SDK.
	 * 
	 * @param context activity context
	 * @param gameKey game key given to the game partner
	 * @param gameId game id given by game partner
	 */
	public static void init(final Context context, final String gameKey, final String gameId) {
		if (context == null) {
			throw new NullPointerException("Context cannot be null");
		}

		if (!(context instanceof Activity)) {
			throw new IllegalArgumentException("Invalid context parameter. Use an activity instead of application context");
		}

		if ((gameKey == null) || (gameKey.length() == 0) || (gameKey.trim().length() == 0)) {
			throw new IllegalArgumentException("game key cannot be null or empty");
		}

		if ((gameId == null) || (gameId.length() == 0) || (gameId.trim().length() == 0)) {
			throw new IllegalArgumentException("game id cannot be null or empty");
		}

		// metricsData doubles as the "initialised" flag, so it is tested here and in other public
		// methods. Any later call to init, even with a different key or id, is ignored. Because
		// metricsData is assigned first, an exception in the constructors below would leave the
		// SDK marked as initialised with the other fields still null.
		if (SGAgent.metricsData == null) {
			SGAgent.metricsData = new SGMetricsData(context);

			// sharedVars must exist before the handlers, because both handlers and the network
			// monitor take it as a dependency.
			SGAgent.sharedVars = new SGSharedVars(context, gameKey, gameId);

			SGAgent.metricsHandler = new SGMetricsHandler(context, SGAgent.metricsData, SGAgent.sharedVars);

			// The identity handler is built after metricsHandler because it receives that
			// instance. Reordering these lines would pass it null.
			SGAgent.identityHandler = new SGIdentityHandler(context, SGAgent.metricsData, SGAgent.sharedVars,
					SGAgent.metricsHandler);

			// The receiver is registered on the application context rather than the activity, so
			// it outlives the activity that called init. It is never unregistered here, and the
			// metricsData guard keeps this to one registration per process.
			context.getApplicationContext().registerReceiver(new SGNetworkMonitor(SGAgent.sharedVars),
					new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

			// This must come last, because it dereferences identityHandler. Every init therefore
			// requests an anonymous UID with no listener.
			SGAgent.handleAnonymousUser(null);
		}
	}

	/**
	 * Enable push AGENT SDK from scratch. Agent SDK will be registered with the Google push notification server to receive push
	 * notifications
	 * 
	 * @param activity activity - entry point of the game
	 * @param senderId sender id - given to game partner by Google
	 * @param otherLevelsAppkey app key given to the game partner
	 */

	public static void enablePush(final Activity activity, final String senderId, final String otherLevelsAppkey) {
		// Push needs sharedVars from init, so the init check comes before argument validation.
		if (SGAgent.metricsData == null) {
			throw new IllegalStateException("SGAgent not initialised. Initialise SGAgent with init API");
		}

		// Push is refused below API level 8 (FROYO); getApiLevel returns Build.VERSION.SDK_INT.
		if (getApiLevel() < Build.VERSION_CODES.FROYO) {
			throw new UnsupportedOperationException(
					"Your device OS version is lower than Android 2.2.Push Message Service is not available ");
		}

		if (activity == null) {
			throw new NullPointerException("Activity cannot be null");
		}

		// Blank input is rejected as well as empty input. For example, "   " has length 3 but
		// trims to length 0.
		if (senderId == null || senderId.length() == 0 || senderId.trim().length() == 0) {
			throw new IllegalArgumentException("Sender ID cannot be null or empty");
		}

		if (otherLevelsAppkey == null || otherLevelsAppkey.length() == 0 || otherLevelsAppkey.trim().length() == 0) {
			throw new IllegalArgumentException("Other levels app key cannot be empty or null");
		}

		// The first call builds the handler with all arguments. Later calls only re-register with
		// the new sender id, so a changed activity or otherLevelsAppkey is ignored after the first
		// call.
		if (SGAgent.pushHandler == null) {
			SGAgent.pushHandler = new SGPushHandler(activity, senderId, otherLevelsAppkey, SGAgent.sharedVars);
		} else {
			SGAgent.pushHandler.register(senderId);
		}

	}

	/**
	 * 
	 * Enable push AGENT SDK from scratch. Agent SDK will be registered with the Google push notification server to receive push
	 * notifications To be used by Unity partners
	 * 
	 * @param activity activity - entry point of the game
	 * @param senderId sender id - given to game partner by Google
	 * @param otherLevelsAppkey app key given to the game partner
	 * @param gameObject for callback , unity gameobject to be invoked
	 * @param onSuccessMethod method to be invoked on success of push registration
	 * @param onFailureMethod method to be invoked on failure of push registration
	 */
	public static void enablePush(final Activity activity, final String senderId, final String otherLevelsAppkey,
			final String gameObject, final String onSuccessMethod, final String onFailureMethod) {

		// The listener is installed before registration starts, so callbacks produced during
		// enablePush reach Unity. It replaces any listener set earlier via setPushListener.
		SGAgent.setPushListener(new SGPushListener() {

			/**
			 * Invoked when push registration fails
			 */
			@Override
			public void onRegistrationError(final String error) {
				// Callbacks are posted to the activity's UI thread before messaging Unity. The
				// activity captured here is the one passed to this call.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						SGLog.logDebug(TAG, "Unity - Push registration failed " + error);
						// A null gameObject or method name silently drops the callback, and only
						// the debug log remains.
						if (gameObject != null && onFailureMethod != null) {
							UnityPlayer.UnitySendMessage(gameObject, onFailureMethod, error);
						}
					}
				});

			}

			/**
			 * Invoked when push registration success
			 */
			@Override
			public void onRegistered() {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						SGLog.logDebug(TAG, "Unity - Push registration success ");
						if (gameObject != null && onSuccessMethod != null) {
							UnityPlayer.UnitySendMessage(gameObject, onSuccessMethod, "Push registration success");
						}
					}
				});

			}

			/**
			 * Not applicable for unity
			 */
			@Override
			public void onPushMessageReceived(final Bundle message) {
			}
		});

		// Validation runs only here, after the listener has already been replaced. An invalid call
		// therefore still swaps the listener before throwing.
		SGAgent.enablePush(activity, senderId, otherLevelsAppkey);
	}

	/**
	 * 
	 * Method to disable the push sound notification.
	 * 
	 * @param flag
	 *            set 'true' to enable sound
	 */
	public static void setPushSoundEnabled(final boolean flag) {
		// Before init this is a silent no-op and the preference is not saved.
		if (sharedVars != null) {
			sharedVars.storeBooleanValue("sg_push_sound", flag);
		}
	}

	/**
	 * 
	 * Method to disable the push vibrator notification.
	 * 
	 * @param flag
	 *            set 'true' to enable vibration
	 */
	public static void setPushVibrationEnabled(final boolean flag) {
		// Before init this is a silent no-op and the preference is not saved.
		if (sharedVars != null) {
			sharedVars.storeBooleanValue("sg_push_vibration", flag);
		}
	}

	/**
	 * Launch the push inbox.
	 * 
	 * @param activity activity - entry point of the game
	 */
	public static void showPushMessages(final Activity activity) {
		if (SGAgent.metricsData == null) {
			throw new IllegalStateException("SGAgent not initialised. Initialise SGAgent with init API");
		}

		if (activity == null) {
			throw new NullPointerException("Activity cannot be null");
		}

		try {
			final Intent intent = new Intent(activity, SGActivity.class);
			// NEW_TASK lets the inbox start even if the caller's task state differs, and
			// SINGLE_TOP reuses an inbox already on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("action", "load");
			activity.startActivity(intent);
		} catch (Exception e) {
			SGLog.logDebug(TAG, "Unable to load push inbox");
		}
	}

	/**
	 * Listener to get all push notification related callbacks
	 * 
	 * @param listener
	 */
	public static void setPushListener(final SGPushListener listener) {
		SGPushService.setListener(listener);
	}

	/**
	 * Records the score obtained by the player.
	 * 
	 * @param leaderboardName - Unique identifier of the leaderboard
	 * @param score - Score of the player
	 * @param desiredScore - should record only if the score is the best score (only if new score is greater than old score)
	 * @param extraParams - extra parameters the developers may want to store along with the record
	 * @param listener - Listener for the leaderboard submission related callbacks
	 * @throws AndroidException - in case of invalid parameters
	 */
	public static void recordScore(final String leaderboardName, final long score, final boolean desiredScore,
			final Map<String, String> extraParams, final SGLeaderboardListener listener) throws AndroidException {
		// Leaderboard APIs report every precondition failure as a checked AndroidException rather
		// than as runtime exceptions.
		if (SGAgent.metricsData == null) {
			throw new AndroidException("SGAgent not initialised. Initialise SGAgent with init API");
		}

		if ((leaderboardName == null) || (leaderboardName.length() == 0) || (leaderboardName.trim().length() == 0)) {
			throw new AndroidException("Event cannot be null or empty");
		}

		// A zero score is accepted and only negative scores are rejected. A listener is not
		// required here and is forwarded even if null.
		if (score < 0) {
			throw new AndroidException("Invalid score. Score cannot be negative");
		}

		// Recording requires a Facebook login, and the check goes through identityHandler.
		if (!SGAgent.isPlayerLoggedIn()) {
			throw new AndroidException("Record score failed. Player not logged in with FB.");
		}

		SGLeaderboardHelper.recordScore(SGAgent.sharedVars, leaderboardName, score, desiredScore, extraParams, listener);
	}

	/**
	 * Fetch all the leaderboards for the player
	 * 
	 * @param leaderboardName - Unique identifier of the leaderboard
	 * @param criteria - criteria for the leaderboards to fetch, each with a leaderboard name
	 * @param top - To fetch the top Players
	 * @param listener - Listener for the leaderboard available
	 * @throws AndroidException - in case of invalid parameters
	 */

	public static void getLeaderboards(final String leaderboardName, final SGLBCriteria[] criteria, final boolean top,
			final SGLeaderboardListener listener) throws AndroidException {
		if (SGAgent.metricsData == null) {
			throw new AndroidException("SGAgent not initialised. Initialise SGAgent with init API");
		}

		if ((leaderboardName == null) || (leaderboardName.length() == 0) || (leaderboardName.trim().length() == 0)) {
			throw new AndroidException("Event cannot be null or empty");
		}

		if (criteria == null || criteria.length == 0) {
			throw new AndroidException("Invalid criteria, at least one criteria should be defined");
		}

		// A null element in criteria throws NullPointerException here rather than
		// AndroidException.
		for (SGLBCriteria eachCriteria : criteria) {
			if (eachCriteria.getLeaderboardName() == null || eachCriteria.getLeaderboardName().length() == 0
					|| eachCriteria.getLeaderboardName().trim().length() == 0) {
				throw new AndroidException("Invalid criteria, one or more criteria have invalid leaderboard name");
			}
		}

		// When the listener is null the request is skipped entirely after validation, since
		// results can only be delivered through it.
		if (listener != null) {
			SGLeaderboardHelper.getLeaderboards(SGAgent.sharedVars, leaderboardName, criteria, top, listener);
		}
	}

	/**
	 * Fetches the scores of the player's friends who have played the game.
	 * 
	 * @param activity - entry point of the game
	 * @param leaderboardName - Unique identifier of the leaderboard
	 * @param desiredScore - To fetch own or other friends score
	 * @param start - To select the starting row of fetching the data
	 * @param limit - number of rows to fetch
	 * @param extraParams - extra parameters the developers may want to retrieve with the result
	 * @param friendParams - parameters of friends
	 * @param listener - Listener for fetching the leaderboards
	 * @throws AndroidException
	 */
	public static void getFriendsScore(final Activity activity, final String leaderboardName, final boolean desiredScore,
			final int start, final int limit, final Map<String, String> extraParams, final Map<String, String> friendParams,
			final SGLeaderboardListener listener) throws AndroidException {

		if (SGAgent.metricsData == null) {
			throw new AndroidException("SGAgent not initialised. Initialise SGAgent with init API");
		}

		if (activity == null) {
			throw new AndroidException("Activity cannot be null");
		}

		if ((leaderboardName == null) || (leaderboardName.length() == 0) || (leaderboardName.trim().length() == 0)) {
			throw new AndroidException("Event cannot be null or empty");
		}

		if (!SGAgent.isPlayerLoggedIn()) {
			throw new AndroidException("Get friends score failed. Player not logged in with FB.");
		}

		// start and limit are forwarded without any range check.
		if (listener != null) {
			SGLeaderboardHelper.getFriendsScore(activity, SGAgent.identityHandler.getFbInstance(), SGAgent.sharedVars,
					leaderboardName, desiredScore, start, limit, extraParams, friendParams, listener);
		}
	}

	/**
	 * Gets the Picture from the facebook for player selected size
	 * 
	 * @param activity - entry point of the game
	 * @param fid - facebook id of the picture owner
	 * @param widthpixel
	 * @param heightpixel
	 * @param listener - gives the bitmap image or error message to display for the player
	 * @throws AndroidException
	 */
	public static void getFacebookPicture(final Activity activity, final String fid, final int widthpixel, final int heightpixel,
			final SGLeaderboardListener listener) throws AndroidException {
		if (SGAgent.metricsData == null) {
			throw new AndroidException("SGAgent not initialised. Initialise SGAgent with init API");
		}

		if (activity == null) {
			throw new AndroidException("Activity cannot be null");
		}

		if (!SGAgent.isPlayerLoggedIn()) {
			throw new AndroidException("Get facebook picture failed. Player not logged in with FB.");
		}

		if (listener != null) {
			// fid and the pixel sizes are forwarded without validation.
			SGLeaderboardHelper.getFacebookPicture(activity, fid, SGAgent.identityHandler.getFbInstance(), SGAgent.sharedVars,
					widthpixel, heightpixel, listener);
		}
	}

	/**
	 * API to generate UID for anonymous players and is called internally on init
	 * 
	 * @param listener webview listener
	 */
	public static void handleAnonymousUser(final SGWebLoginListener listener) {
		// This has no init guard and throws NullPointerException if identityHandler is unset. init
		// calls it with a null listener.
		SGAgent.identityHandler.handleAnonymousUser(listener);
	}

	/**
	 * Check if player is logged in with FB.
	 * 
	 * @return true if player is logged in with FB
	 */
	public static boolean isPlayerLoggedIn() {
		return SGAgent.identityHandler.isLoggedinWithFB();
	}

	/**
	 * Check if facebook operations are supported by the Agent.
	 * 
	 * @return true if operation is supported
	 */
	public static boolean isFBOperationSupported() {
		return SGAgent.identityHandler.isFBSessionAvailable();
	}

	/**
	 * API to login with Facebook. Triggers Facebook SSO.
	 * 
	 * @param activity - entry point of the game
	 * @param listener webview listener
	 */
	public static void loginWithFB(final Activity activity, final SGWebLoginListener listener) {
		loginWithFB(activity, listener, null);
	}

	/**
	 * API to login with Facebook. Triggers Facebook SSO.
	 * 
	 * @param activity - entry point of the game
	 * @param listener {@link SGWebLoginListener} to be invoked on success or failure
	 * @param permissions - additional permission list required from the game. Example. ["publish_actions",
	 *            "publish_stream", "basic_info"];
	 */
	public static void loginWithFB(final Activity activity, final SGWebLoginListener listener, final String[] permissions) {

		// This is checked before any use of the activity. FB support depends on identityHandler's
		// session availability, which the message links to an fbappId in app metadata.
		if (SGAgent.isFBOperationSupported() == false) {
			throw new UnsupportedOperationException(
					"FB operations not supported. To enable, include fbappId in app metadata and call init");
		}

		SGAgent.identityHandler.doSingleSignOnToFB(activity, listener, permissions);
	}

	/**
	 * To be used by partners using Unity
	 * 
	 * @param activity entry point of the game
	 * @param gameObject for callback , unity gameobject to be invoked
	 * @param onSuccessMethod method to be invoked on success of FB login
	 * @param onFailureMethod method to be invoked on failure of FB login
	 */
	public static void loginWithFB(final Activity activity, final String gameObject, final String onSuccessMethod,
			final String onFailureMethod) {

		// This adapts Unity callbacks to SGWebLoginListener, and the permissions passed are null.
		SGAgent.loginWithFB(activity, new SGWebLoginListener() {

			@Override
			public void onLoginError(final String error) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						SGLog.logDebug(TAG, "Unity - FB login failed " + error);
						if (gameObject != null && onFailureMethod != null) {
							UnityPlayer.UnitySendMessage(gameObject, onFailureMethod, error);
						}
					}
				});

			}

			@Override
			public void onLoginComplete(final Bundle values) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						SGLog.logDebug(TAG, "Unity - FB login success");
						if (gameObject != null && onSuccessMethod != null) {
							UnityPlayer.UnitySendMessage(gameObject, onSuccessMethod, "FB Login success");
						}
					}
				});

			}
		});
	}

	/**
	 * Use this method to prompt the player for login. Triggers login if frequency matches, the player is not logged in
	 * and the player has not opted out.
	 * 
	 * @param activity - entry point of the game
	 * @param showDefault show the screen without checking login, opt-out and frequency
	 */

	public static void checkAndShowSegaIdScreen(final Activity activity, final boolean showDefault) {
		SGAgent.checkAndShowSegaIdScreen(activity, showDefault, null);
	}

	/**
	 * Use this method to prompt the player for login. Triggers login if frequency matches, the player is not logged in
	 * and the player has not opted out.
	 * 
	 * @param activity - entry point of the game
	 * @param showDefault show the screen without checking login, opt-out and frequency
	 * @param permissions - additional Facebook permission list required from the game. Example. ["publish_actions",
	 *            "publish_stream", "basic_info"];
	 */
	public static void checkAndShowSegaIdScreen(final Activity activity, final boolean showDefault, final String[] permissions) {
		if (SGAgent.isFBOperationSupported() == false) {
			throw new UnsupportedOperationException(
					"FB operations not supported. To enable, include fbappId in app metadata and call init");
		}
		if (showDefault) {
			SGAgent.identityHandler.checkAndShowSegaIdScreen(activity, true, permissions);
		} else if ((!SGAgent.isPlayerLoggedIn()) && (!SGAgent.isPlayerOptOut()) && SGAgent.isFrequencyReached()) {
			SGAgent.identityHandler.checkAndShowSegaIdScreen(activity, false, permissions);
		}
	}

	/**
	 * Logs out of the facebook and identity SDK.
	 * 
	 * @param context context invoking the method
	 */
	public static void logout(final Context context) {
		SGAgent.identityHandler.logout(context);
	}

	/**
	 * Launches the more games activity
	 * 
	 * @param activity entry point of the activity
	 */
	public static void showMoreGames(final Activity activity) {
		// This method has a null check for the activity but no init check, so before init it fails
		// on identityHandler.
		if (activity == null) {
			throw new NullPointerException("Activity cannot be null");
		}

		SGAgent.identityHandler.showMoreGames(activity);
	}

	/**
	 * To fetch the list of flurry rewards earned by the player
	 * 
	 * @param listener rewards listener
	 */
	public static void getFlurryClipsRewards(final SGFlurryClipsRewardsListener listener) {
		// metricsData is dereferenced with no init guard, as it is in the other identity helper
		// calls below.
		SGFlurryHelper.fetchRewards(SGAgent.metricsData.getUuid(), listener, SGAgent.sharedVars);
	}

	/**
	 * To update the avatar name of the player on Sega platform
	 * 
	 * @param avatarName avatarname to be updated
	 * @param listener {@link SGAuthenticationListener} for onsuccess or onerror
	 */
	public static void updateProfile(final String avatarName, final SGAuthenticationListener listener) {
		// The avatar name is validated before the uuid lookup, so bad input throws
		// IllegalArgumentException even before init.
		if (avatarName == null || avatarName.length() == 0 || avatarName.trim().length() == 0) {
			throw new IllegalArgumentException("Avatar name cannot be null OR empty");
		}
		SGIdentityHelper.updateSegaProfile(avatarName, SGAgent.metricsData.getUuid(), SGAgent.sharedVars, listener);
	}

	/**
	 * To get the date when the device was seen first on Sega platform
	 * 
	 * @param listener {@link SGAuthenticationListener} for onsuccess or onerror
	 * 
	 */
	public static void getDeviceFirstSeenDate(final SGAuthenticationListener listener) {
		SGIdentityHelper.getDeviceFirstSeenDate(SGAgent.metricsData.getUuid(), SGAgent.sharedVars, listener);

	}

	/**
	 * To resend the verification email
	 * 
	 * @param email of the registered user
	 * @param listener {@link SGAuthenticationListener} for onsuccess or onerror
	 * 
	 */
	public static void resendVerificationEmail(final String email, final SGAuthenticationListener listener) {
		SGSharedUtil.validateEmailID(email);
		SGIdentityHelper.resendVerificationEmail(email, SGAgent.metricsData.getUuid(), SGAgent.sharedVars, listener);
	}

	/**
	 * To request the password to be sent on the email
	 * 
	 * @param email of the registered user
	 * @param listener {@link SGAuthenticationListener} for onsuccess or onerror
	 * 
	 */
	public static void forgotPassword(final String email, final SGAuthenticationListener listener) {
		// Unlike the other identity calls, this one sends no uuid, so it uses only sharedVars.
		SGSharedUtil.validateEmailID(email);
		SGIdentityHelper.forgotPassword(email, SGAgent.sharedVars, listener);
	}

	/**
	 * Logs in to sega id with facebook
	 * 
	 * @param activity entry point of the game
	 * @param listener listener for success and error callbacks
	 */
	public static void loginSegaIdWithFB(final Activity activity, final SGAuthenticationListener listener) {
		loginSegaIdWithFB(activity, listener, null);
	}

	/**
	 * Logs in to sega id with facebook
	 * 
	 * @param activity entry point of the game
	 * @param listener listener for success and error callbacks
	 * @param permissions - additional Facebook permission list required from the game. Example. ["publish_actions",
	 *            "publish_stream", "basic_info"];
	 */
	public static void loginSegaIdWithFB(final Activity activity, final SGAuthenticationListener listener,
			final String[] permissions) {
		if (SGAgent.isFBOperationSupported() == false) {
			throw new UnsupportedOperationException(
					"FB operations not supported. To enable, include fbappId in app metadata and call init");
		}

		// This shares the FB sign-on path with loginWithFB but passes an SGAuthenticationListener
		// instead.
		SGAgent.identityHandler.doSingleSignOnToFB(activity, listener, permissions);

	}

	/**
	 * Login to sega id using email address and password
	 * 
	 * @param email email of the registered user
	 * @param password password of the registered user
	 * @param listener {@link SGAuthenticationListener} for onsuccess or onerror
	 */

	public static void loginSegaIdWithEmail(final String email, final String password, final SGAuthenticationListener listener) {
		// Parameters are validated before metricsData is touched.
		SGSharedUtil.validateSegaIDParams(email, password);
		SGIdentityHelper.segaLogin(email, password, listener, SGAgent.metricsData.getUuid(), SGAgent.sharedVars);
	}

	/**
	 * Register to sega id using email address
	 * 
	 * @param user registration values, validated before sending
	 * @param listener {@link SGAuthenticationListener} for onsuccess or onerror
	 */

	public static void registerSegaIdWithEmail(final JSONObject user, final SGAuthenticationListener listener) {
		SGSharedUtil.validateSegaRegistrationParams(user);
		SGIdentityHelper.segaRegister(user, SGAgent.metricsData.getUuid(), listener, SGAgent.sharedVars);
	}

	/**
	 * 
	 * @return Facebook instance
	 */
	public static Facebook getFacebookInstance() {
		return SGAgent.identityHandler.getFbInstance();
	}

	/** Stop the login pop up */
	public static void setPlayerOptOut() {
		SGAgent.identityHandler.setOptOut();
	}

	public static void clearPlayerOptOut() {
		SGAgent.identityHandler.clearOptOut();
	}

	/**
	 * @return true If the user has opt-out
	 */
	public static boolean isPlayerOptOut() {
		return SGAgent.identityHandler.isOptOut();
	}

	/**
	 * @param frequency - how often the sega id pop up is shown
	 */
	public static void setSegaIdPopUpFrequency(final int frequency) {
		SGAgent.identityHandler.setFrequency(frequency);
	}

	/**
	 * 
	 * @param uid - uid to be logged
	 * @param msg - message string to be logged
	 */
	public static void logPlayerIdentity(final String uid, final String msg) {
		// The uid is written to the info log before it is forwarded to the identity handler.
		SGLog.logInfo(TAG, msg + " : " + uid);
		SGAgent.identityHandler.logplayerUid(uid, msg);
	}

	/**
	 * set market place
	 * 
	 * @param key - publisher key of the market place
	 */
	public static void setMarketPlace(final int key) {
		// This has no init guard and throws NullPointerException on metricsData before init.
		SGAgent.metricsData.setPublisherKey(key);
	}

	/**
	 * Starts the session. Should match with an {@link #endSession(Context)}
	 */
	public static void startSession(final Context context) {
		// Sessions are expected to be paired with endSession, and no pairing is enforced here.
		SGAgent.metricsHandler.startSession(context);
	}

	/**
	 * Ends the session. Should match with a {@link #startSession(Context)}
	 */
	public static void endSession(final Context context) {
		SGAgent.metricsHandler.endSession(context);
	}

	/**
	 * 
	 * @param key - event key to be logged
	 */
	public static void logEvent(final String key) {
		SGAgent.metricsHandler.logEvent(key);
	}

	/**
	 * 
	 * @param key - event key to be logged
	 * @param msg - event value
	 */
	public static void logEvent(final String key, final String msg) {
		SGAgent.metricsHandler.logEvent(key, msg);
	}

	/**
	 * 
	 * @param eventKey - key to be identify the event
	 * @param eventValue - value of the event
	 * @param extraArgs - extra arguments of the event
	 */
	public static void logEvent(final String eventKey, final String eventValue, final String[] extraArgs) {
		SGAgent.metricsHandler.logEvent(eventKey, eventValue, extraArgs);
	}

	/**
	 * @param eventKey - unique name for the event
	 * @param map - event parameters
	 */
	public static void logEvent(final String eventKey, final Map<String, String> map) {
		SGAgent.metricsHandler.logEvent(eventKey, map);
	}

	/**
	 * 
	 * @param eventKey - unique name for the event
	 * @param keys - parameter names
	 * @param values - parameter values
	 */
	public static void logEventMap(final String eventKey, final String[] keys, final String[] values) {
		SGAgent.metricsHandler.logEvent(eventKey, keys, values);
	}

	/**
	 * To send error logs
	 * 
	 * @param event error event
	 */
	public static void logError(final Throwable event) {
		// Both logError variants log under the fixed category "uncatch".
		SGAgent.metricsHandler.logCaught("uncatch", event);
	}

	/**
	 * To send error logs
	 * 
	 */
	public static void logError(final String tag, final String throwable) {
		SGAgent.metricsHandler.logCaught("uncatch", tag, throwable);
	}

	/**
	 * This is package-private and only forwards to the metrics handler, so it needs init first.
	 */
	static void setmSessionContinueTime(final long continueInterval) {
		SGAgent.metricsHandler.setmSessionContinueTime(continueInterval);
	}

	/**
	 * This reads sharedVars directly, and it is only reached after isFBOperationSupported has
	 * already used identityHandler.
	 */
	private static boolean isFrequencyReached() {
		return SGAgent.sharedVars.isFrequencyMatched();
	}

	public static int getApiLevel() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Key names for the registration JSON and subtopic list. The short forms must match what the
	 * backend and SGSharedUtil validation expect.
	 */
	public static final String KEY_SUBTOPICS = "subTopicList";

	public static final String KEY_PASSWORD = "pd";

	public static final String KEY_EMAIL = "email";

	public static final String KEY_DOB = "dob";

	public static final String KEY_AVATARNAME = "an";

	public static final String KEY_REALNAME = "un";

}
