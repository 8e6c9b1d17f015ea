/*
 * Builds and sends the account requests for an in-game identity service: email login,
 * registration, profile update, password reset, verification mail, device first-seen date and
 * logout, plus login through a Facebook session. Each request method builds a URL-encoded form
 * body on the calling thread, then posts it from a new background thread. Results come back
 * through listener callbacks invoked on that worker thread. Login results are handed to
 * SGSharedVars, which is also the shared store the Facebook paths write to and then read back. The
 * remaining helpers build page URLs, read the Facebook app id, show simple alert dialogs and probe
 * whether a host accepts connections.
 */
package com.calvotor.sdk.agent.handler.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;

import com.calvotor.sdk.agent.listener.SGAuthenticationListener;
import com.calvotor.sdk.agent.listener.SGWebLoginListener;
import com.calvotor.sdk.lib.fb.Facebook;
import com.calvotor.sdk.lib.fb.FacebookError;
import com.calvotor.sdk.lib.fb.Util;
import com.calvotor.sdk.util.SGHttpUtil;
import com.calvotor.sdk.util.SGLog;
import com.calvotor.sdk.util.SGSharedUtil;
import com.calvotor.sdk.util.SGSharedVars;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URLEncoder;
import java.security.InvalidParameterException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for Login related functionality
 */
public class SGIdentityHelper {

	/**
	 * Prefix placed in front of every log line this class writes through SGLog.
	 */
	private static final String TAG = "SG_IDENTITY_HELPER : ";

	/**
	 * Percent-encodes one form field as UTF-8, for example "a b&c" becomes "a+b%26c". The catch
	 * returns an empty string, but the Java platform must support UTF-8, so that branch is not
	 * expected to run.
	 */
	private static String formEncode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * Reads the manifest value under the fb_id key and requires it in the form "fbappid-<id>". It
	 * returns only the id part and throws InvalidParameterException when the value is blank, lacks
	 * the prefix, or is nothing but the prefix.
	 */
	public static String getFbAppId(Context context, SGSharedVars sharedVars) {
		// get fbAppId from manifest
		String fbAppID = "" + sharedVars.getBundle("com.calvotor.sdk.agent.fb_id");
		if (fbAppID == null || fbAppID.trim().length() == 0) {
			throw new InvalidParameterException("No fb_app_id in manifest");
		} else if (!fbAppID.startsWith("fbappid-")) {
			throw new InvalidParameterException(
					"fb_app_id key have to start with \"fbappid-\" ");
		} else {
			// replace removes every occurrence of the prefix, not only the leading one. For
			// example "fbappid-12345" yields "12345", and a bare "fbappid-" yields "" and is
			// rejected below.
			fbAppID = fbAppID.replace("fbappid-", "");
			if (fbAppID.length() == 0)
				throw new InvalidParameterException("invalid fbappid in manifest");
		}
		return fbAppID;
	}

	/**
	 * Uses the JVM default locale's language code, so with app name "game" and an English default
	 * it returns ".../layer/game/en/" including the trailing slash that callers append to.
	 */
	public static String constructUrlPrefixForSegaIdDialogBox(
			SGSharedVars sharedVars) {
		String lang = Locale.getDefault().getLanguage();
		return "http://pages.example/layer/" + sharedVars.getAppName()
				+ "/" + lang + "/";
	}

	/**
	 * Builds a GET-style path URL from key/value segments: game id after g, orientation after v
	 * and language after l. The language comes from the activity's configuration locale rather
	 * than Locale.getDefault.
	 */
	public static String getMoreGamesUrl(SGSharedVars sharedVars, Activity activity) {
		int orientation ;
		// Portrait maps to 2; landscape and any other orientation value map to 1.
		if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			orientation = 2;
		}else{
			orientation =1;
		}
		
		// For game id 7 in portrait with language "fr" the path ends in
		// ".../g/7/p/1/d/0/v/2/l/fr".
		return "http://mmp.example/"+ "api"+"/"+"get"+"/"+"ctype"+"/"+"1"+"/"+"g"+"/"
					+ sharedVars.getSegaGameId() + "/"+"p"+"/"+"1"+"/"+"d"+"/"+"0"+"/"+"v"+"/"+orientation+"/"+"l"+"/"
				+ activity.getResources().getConfiguration().locale.getLanguage();
	}

	/**
	 * Gets details for login with FB from Facebook via Facebook Android API and
	 * does Login
	 *
	 * @param facebook
	 * @param listener
	 * @param res       bundle passed on to the metrics id handling
	 * @param tag       device code
	 * @param sharedVars
	 */
	public static void loginSegaIdWithFB(final Facebook facebook,
			final SGAuthenticationListener listener, final Bundle res,
			final String tag, SGSharedVars sharedVars) {
		JSONObject json;
		try {
			// facebook.request performs the Graph "me" call synchronously, so this method blocks
			// its caller until the Facebook reply arrives. Only the follow-up player-id request is
			// moved to a background thread.
			json = Util.parseJson(facebook.request("me"));
			final HashMap<String, String> fbPlayerInfoMap = new HashMap<String, String>();
			// optString yields "" for any field Facebook omits, such as email or birthday when the
			// permission was not granted, so every key is still written.
			fbPlayerInfoMap.put("fb_realname", json
					.optString("name"));
			fbPlayerInfoMap.put("fb_email", json
					.optString("email"));
			fbPlayerInfoMap.put("fb_id", json
					.optString("id"));
			fbPlayerInfoMap.put("fb_dob", json
					.optString("birthday"));

			// Must run before getAndStoreFBMetricsId, which reads fb_id, fb_email, fb_realname and
			// fb_dob back from sharedVars to build its request.
			sharedVars.storeKeyValues(fbPlayerInfoMap);

			SGLog.logInfo(TAG, "fb_id"
					+ json.optString("id"));

			// Returns as soon as the worker thread starts. Success or failure of the player-id
			// fetch is reported later through the listener.
			getAndStoreFBMetricsId(listener, res, tag, sharedVars,
					facebook.getAccessToken());

		} catch (MalformedURLException e) {
			// Each Facebook or parse failure is logged and then reported with the same message, so
			// the listener cannot tell which stage failed.
			SGLog.logError(TAG, "Malformed URL: " + e.getMessage());
			if (listener != null)
				listener
						.onError("Sega ID login with FB failed, error parsing FB user info");
		} catch (final IOException e) {
			SGLog.logError(TAG, e.getMessage());
			if (listener != null)
				listener
						.onError("Sega ID login with FB failed, error parsing FB user info");
		} catch (JSONException e) {
			SGLog.logError(TAG, e.getMessage());
			if (listener != null)
				listener
						.onError("Sega ID login with FB failed, error parsing FB user info");

		} catch (FacebookError e) {
			SGLog.logError(TAG, e.getMessage());
			if (listener != null)
				listener
						.onError("Sega ID login with FB failed, error parsing FB user info");
		}

	}

	/**
	 * Same Facebook lookup as the method above, but for the web-login listener. It stores no
	 * birthday and passes the Facebook id straight to getAndStoreMetricsId instead of sending the
	 * access token.
	 */
	public static void loginWithFB(final Facebook facebook,
			final SGWebLoginListener listener, final Bundle res,
			final String tag, SGSharedVars sharedVars) {
		JSONObject json;
		try {
			json = Util.parseJson(facebook.request("me"));
			final HashMap<String, String> fbPlayerInfoMap = new HashMap<String, String>();
			fbPlayerInfoMap.put("fb_email", json
					.optString("email"));
			fbPlayerInfoMap.put("fb_realname", json
					.optString("name"));
			fbPlayerInfoMap.put("fb_id", json
					.optString("id"));
			// fb_email must be stored here because getAndStoreMetricsId reads it from sharedVars
			// for the email field of its body.
			sharedVars.storeKeyValues(fbPlayerInfoMap);

			SGLog.logInfo(TAG, "fb_id"
					+ json.optString("id"));

			// do metrics id
			getAndStoreMetricsId(json.optString("id"), listener,
					res, tag, sharedVars);

		} catch (MalformedURLException e) {
			SGLog.logError(TAG, "Malformed URL: " + e.getMessage());
			if (listener != null)
				listener
						.onLoginError("Login with FB failed,error parsing FB user info");
		} catch (final IOException e) {
			SGLog.logError(TAG, e.getMessage());
			if (listener != null)
				listener
						.onLoginError("Login with FB failed, error parsing FB user info");
		} catch (JSONException e) {
			SGLog.logError(TAG, e.getMessage());
			if (listener != null)
				listener
						.onLoginError("Login with FB failed, error parsing FB user info");
		} catch (FacebookError e) {
			SGLog.logError(TAG, e.getMessage());
			if (listener != null)
				listener
						.onLoginError("Login with FB failed, error parsing FB user info");
		}
	}

	/**
	 * Exchanges the stored Facebook profile and access token for a player id. The form body is
	 * built from sharedVars on the calling thread, so values stored after this call are not
	 * included.
	 */
	public static void getAndStoreFBMetricsId(
			final SGAuthenticationListener listener, final Bundle res,
			final String tag, final SGSharedVars sharedVars, final String fbToken) {
		// The tag field is the SHA-1 of "<gameId>:android:1.0:<fb_email>:<apiKey>". The API key
		// itself is never sent, so the server can recompute the digest to check the request.
		final String hash = String.format("%s:android:1.0:%s:%s", sharedVars
				.getSegaGameId(), sharedVars.getKey("fb_email"),
				sharedVars.getSegaAPIKey());

		// The digest goes in the tag parameter, while the caller's tag argument is sent as
		// deviceCode. gameId is inserted without encoding, while every other user value passes
		// through formEncode.
		final String body = String
				.format(
						"gameId=%s&fb_id=%s&fb_token=%s&tag=%s&real_name=%s&dob=%s&deviceCode=%s&platform=android&version=1.0&email=%s",
						sharedVars.getSegaGameId(), formEncode(sharedVars
								.getKey("fb_id")), formEncode(fbToken), SGSharedUtil
								.getSHA1(hash), formEncode(sharedVars
								.getKey("fb_realname")), formEncode(sharedVars
								.getKey("fb_dob")), formEncode(tag),
								formEncode(sharedVars.getKey("fb_email")));

		// Network work runs off the calling thread. Listener callbacks and
		// checkAndStoreFBMetricsId therefore run on this worker thread, and UI code in the
		// listener must switch threads itself.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String uri = "https://im.example/xli";
				final HttpPost request = new HttpPost(uri);
				request.setHeader("Content-Type",
						"application/x-www-form-urlencoded");
				try {
					request.setEntity(new StringEntity(body));
					final HttpResponse response = SGHttpUtil.execute(request);
					// Only HTTP 200 is passed on for parsing. Any other status is reported as an
					// invalid server response without reading the body.
					if (response.getStatusLine().getStatusCode() == 200) {
						final HttpEntity entity = response.getEntity();
						if (entity != null) {
							// Parsing the JSON reply, storing the id and notifying the listener
							// are all delegated to sharedVars together with the res bundle.
							sharedVars.checkAndStoreFBMetricsId(res,
									SGSharedUtil.getResponseBody(entity),
									listener);
						}
					} else {
						if (listener != null) {
							listener
									.onError("Sega ID login with FB incomplete. Failed to fetch player ID. Invalid server response");
						}
					}
				} catch (final Exception e) {
					// Catches every exception, including encoding, network and anything thrown
					// inside checkAndStoreFBMetricsId, and turns it into a single onError message.
					SGLog
							.logInfo(TAG,
									"Sega ID login with FB incomplete. Failed to fetch player ID");
					e.printStackTrace();
					if (listener != null) {
						listener
								.onError("Sega ID login with FB incomplete. Failed to fetch player ID");
					}
				}
			}
		}).start();
	}

	/**
	 * Player-id request for an external account. The hash here omits the "1.0" version segment
	 * that the other requests include.
	 */
	public static void getAndStoreMetricsId(final String fbId,
			final SGWebLoginListener listener, final Bundle res,
			final String tag, final SGSharedVars sharedVars) {
		// For game 42 and Facebook id 99 the digest input is "42:android:99:<apiKey>".
		final String hash = String.format(
				"%s:android:%s:%s",
				sharedVars.getSegaGameId(),
				fbId,
				sharedVars.getSegaAPIKey());
		// idType is the literal 1, and extID carries the Facebook id. The email comes from the
		// fb_email value stored by loginWithFB.
		final String body = String
				.format(
						"gameId=%s&idType=%s&extID=%s&tag=%s&deviceCode=%s&platformCode=android&version=1.0&email=%s",
						sharedVars.getSegaGameId(), 1, formEncode(fbId), SGSharedUtil
								.getSHA1(hash), formEncode(tag),
								formEncode(sharedVars.getKey("fb_email")));

		new Thread(new Runnable() {

			@Override
			public void run() {
				final String uri = "https://im.example/i2";
				final HttpPost request = new HttpPost(uri);
				request.setHeader("Content-Type",
						"application/x-www-form-urlencoded");
				try {
					request.setEntity(new StringEntity(body));
					final HttpResponse response = SGHttpUtil.execute(request);
					if (response.getStatusLine().getStatusCode() == 200) {
						final HttpEntity entity = response.getEntity();
						if (entity != null) {
							sharedVars.checkAndStoreMetricsId(res,
									SGSharedUtil.getResponseBody(entity),
									listener);
						}
					} else {
						if (listener != null) {
							listener
									.onLoginError("Failed to fetch player ID, Invalid server response");
						}
					}
				} catch (final Exception e) {
					SGLog.logInfo(TAG, "Failed to fetch player ID");
					e.printStackTrace();
					if (listener != null) {
						listener.onLoginError("Failed to fetch player ID");
					}
				}
			}
		}).start();
	}

	/**
	 * Email and password login. The password is sent as the pd field, and the reply is handed to
	 * checkAndStoreSegaMetricsId on the worker thread.
	 */
	public static void segaLogin(final String email, final String password,
			final SGAuthenticationListener listener, final String tag,
			final SGSharedVars sharedVars) {
		// The digest covers game id, caller tag, email and API key in that order, so the server
		// must see the same email and deviceCode values to match it.
		final String hash = String.format("%s:android:1.0:%s:%s:%s", sharedVars
				.getSegaGameId(), tag, email, sharedVars.getSegaAPIKey());
		final String body = String
				.format(
						"gameId=%s&email=%s&pd=%s&tag=%s&deviceCode=%s&platformCode=android&version=1.0",
						sharedVars.getSegaGameId(), formEncode(email),
						formEncode(password), SGSharedUtil
								.getSHA1(hash), formEncode(tag));
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String uri = "https://im.example/li";
				final HttpPost request = new HttpPost(uri);
				request.setHeader("Content-Type",
						"application/x-www-form-urlencoded");
				try {
					request.setEntity(new StringEntity(body));
					final HttpResponse response = SGHttpUtil.execute(request);
					if (response.getStatusLine().getStatusCode() == 200) {
						final HttpEntity entity = response.getEntity();
						if (entity != null) {
							sharedVars.checkAndStoreSegaMetricsId(SGSharedUtil
									.getResponseBody(entity), listener);
						}
					} else {
						if (listener != null) {
							listener
									.onError("Sega ID login with email failed. Failed to fetch player ID. Invalid server response");
						}
					}
				} catch (final Exception e) {
					SGLog
							.logInfo(TAG,
									"Sega ID login with email failed. Failed to fetch player ID");
					e.printStackTrace();
					if (listener != null) {
						listener
								.onError("Sega ID login with email failed. Failed to fetch player ID");
					}
				}
			}
		}).start();
	}

	/**
	 * Registers an account from a JSON object whose keys email, pd, un, an and dob map to email,
	 * password, real_name, avatar_name and dob. Missing keys are sent as empty values because
	 * optString returns "".
	 */
	public static void segaRegister(final JSONObject info, final String tag,
			final SGAuthenticationListener listener,
			final SGSharedVars sharedVars) {

		final String hash = String.format("%s:android:1.0:%s:%s", 
				sharedVars.getSegaGameId(), info.optString("email")
				, sharedVars.getSegaAPIKey());

		final String body = String.format(
				"gameId=%s&email=%s&pd=%s&tag=%s&real_name=%s&avatar_name=%s&dob=%s&deviceCode=%s&platform=android&version=1.0",
				sharedVars.getSegaGameId(), formEncode(info.optString("email")),
				formEncode(info.optString("pd")), SGSharedUtil.getSHA1(hash),
				formEncode(info.optString("un")), formEncode(info.optString("an")),
				formEncode(info.optString("dob")), formEncode(tag));
		// subTopicList is an optional comma-separated string. An absent or empty value adds no
		// topic parameters.
		String optin = info.optString("subTopicList");
		String optionalUrl = body;
		if (optin.length() > 0) {
			// Each topic becomes its own repeated parameter, so "news,offers" appends
			// "&subTopicList=news&subTopicList=offers". Trailing empty entries are dropped by
			// split, and spaces are kept and encoded.
			String[] topics = optin.split(",");
			for (String topic : topics) {
				optionalUrl = optionalUrl.concat("&subTopicList=" + formEncode(topic));
			}
		}
		// The anonymous Runnable may capture only final locals, and optionalUrl is reassigned in
		// the loop, hence this final copy.
		final String uriBody = optionalUrl;

		final String uri = "https://im.example/rg3";
		new Thread(new Runnable() {
			@Override
			public void run() {
				final HttpPost request = new HttpPost(uri);
				request.setHeader("Content-Type",
						"application/x-www-form-urlencoded");
				try {
					request.setEntity(new StringEntity(uriBody));
					final HttpResponse response = SGHttpUtil.execute(request);
					if (response.getStatusLine().getStatusCode() == 200) {
						final HttpEntity entity = response.getEntity();
						if (entity != null) {
							sharedVars.checkAndStoreSegaMetricsId(SGSharedUtil
									.getResponseBody(entity), listener);
						}
					} else {
						if (listener != null) {
							listener
									.onError("Sega ID register with email failed. Invalid server response");
						}
					}
				} catch (final Exception e) {
					SGLog.logInfo(TAG, "Sega ID register with email");
					e.printStackTrace();
					if (listener != null) {
						listener
								.onError("Sega ID register with email");
					}
				}
			}
		}).start();
	}

	/**
	 * Changes the avatar name of the account identified by the stored mat_id. On status 1 the
	 * listener's onUpdateProfile is called, otherwise onError is called.
	 */
	public static void updateSegaProfile(final String avatarName,
			final String tag, final SGSharedVars sharedVars,
			final SGAuthenticationListener listener) {
		// mat_id is read from sharedVars at call time, so a login that stores it must have
		// completed before this runs.
		final String tagHash = String.format("%s:android:1.0:%s:%s:%s",
				sharedVars.getSegaGameId(), tag, sharedVars
				.getKey("mat_id"), sharedVars
				.getSegaAPIKey());
		final String body = String
				.format(
						"gameId=%s&mid=%s&avatar_name=%s&tag=%s&deviceCode=%s&platform=android&version=1.0",
						sharedVars.getSegaGameId(),
						formEncode(sharedVars.getKey("mat_id")), formEncode(avatarName),
						SGSharedUtil.getSHA1(tagHash), formEncode(tag));
		final String uri = "https://im.example/up";
		new Thread(new Runnable() {
			@Override
			public void run() {
				final HttpPost request = new HttpPost(uri);
				request.setHeader("Content-Type",
						"application/x-www-form-urlencoded");
				try {
					request.setEntity(new StringEntity(body));
					final HttpResponse response = SGHttpUtil.execute(request);
					if (response.getStatusLine().getStatusCode() == 200) {
						final HttpEntity entity = response.getEntity();
						if (entity != null) {
							// With no listener the body is not read or parsed at all, since
							// nothing would receive the result.
							if (listener != null) {
								final JSONObject jsonResponse = new JSONObject(
										SGSharedUtil.getResponseBody(entity));
								// Success is signalled by a JSON status of exactly 1. A missing or
								// non-numeric status reads as 0 through optInt and takes the error
								// branch.
								if (jsonResponse
										.optInt("status") == 1) {
									listener.onUpdateProfile();
								} else {
									final String errorMsg = jsonResponse
											.optString("error");
									// The server's error text is preferred, and the generic
									// message is used only when the error field is absent or
									// empty.
									listener
											.onError(errorMsg.length() > 0 ? errorMsg
													: "Failed to update profile");
								}
							}
						}
					} else {
						if (listener != null) {
							listener
									.onError("Failed to update profile; Invalid server response.");
						}
					}
				} catch (final Exception e) {
					SGLog.logInfo(TAG, "Failed to update profile");
					e.printStackTrace();
					if (listener != null) {
						listener.onError("Failed to update profile");
					}
				}
			}
		}).start();
	}

	/**
	 * Asks the server when this device tag was first seen for the game and passes the date to
	 * onDeviceFirstSeen on the worker thread.
	 */
	public static void getDeviceFirstSeenDate(final String tag,
			final SGSharedVars sharedVars,
			final SGAuthenticationListener listener) {
		final String tagHash = String.format("%s:android:1.0:%s:%s",
				sharedVars.getSegaGameId(), tag, sharedVars.getSegaAPIKey());
		final String body = String
				.format(
						"gameId=%s&tag=%s&deviceCode=%s&platformCode=android&version=1.0",
						sharedVars.getSegaGameId(),
						SGSharedUtil.getSHA1(tagHash), formEncode(tag));
		final String uri = "https://im.example/drd";
		new Thread(new Runnable() {

			@Override
			public void run() {
				final HttpPost request = new HttpPost(uri);
				request.setHeader("Content-Type",
						"application/x-www-form-urlencoded");
				try {
					request.setEntity(new StringEntity(body));
					final HttpResponse response = SGHttpUtil.execute(request);
					if (response.getStatusLine().getStatusCode() == 200) {
						final HttpEntity entity = response.getEntity();
						if (entity != null) {
							if (listener != null) {
								final JSONObject jsonResponse = new JSONObject(
										SGSharedUtil.getResponseBody(entity));
								if (jsonResponse
										.optInt("status") == 1) {
									// The date must be in month/day/year form such as
									// "03/15/2014". A missing or differently formatted date throws
									// ParseException, which the catch below reports through
									// onError.
									final Date date = new SimpleDateFormat(
											"MM/dd/yyyy")
											.parse(jsonResponse.optString("date"));
									listener.onDeviceFirstSeen(date);
								} else {
									final String errorMsg = jsonResponse
											.optString("error");
									listener
											.onError(errorMsg.length() > 0 ? errorMsg
													: "Failed to fetch device first seen date");
								}
							}
						}
					} else {
						if (listener != null) {
							listener
									.onError("Failed to fetch device first seen date; Invalid server response.");
						}
					}
				} catch (final Exception e) {
					SGLog.logInfo(TAG, "Failed to fetch device first seen date");
					e.printStackTrace();
					if (listener != null) {
						listener
								.onError("Failed to fetch device first seen date");
					}
				}
			}
		}).start();
	}

	/**
	 * Asks the server to resend the verification mail for an email address. It uses the same
	 * digest layout as the email login: game id, tag, email, API key.
	 */
	public static void resendVerificationEmail(final String email,
			final String tag, final SGSharedVars sharedVars,
			final SGAuthenticationListener listener) {
		final String tagHash = String.format("%s:android:1.0:%s:%s:%s",
				sharedVars.getSegaGameId(), tag, email, sharedVars
						.getSegaAPIKey());
		final String body = String
				.format(
						"gameId=%s&email=%s&tag=%s&deviceCode=%s&platformCode=android&version=1.0",
						sharedVars.getSegaGameId(), formEncode(email), SGSharedUtil
								.getSHA1(tagHash), formEncode(tag));
		final String uri = "https://im.example/rve";
		new Thread(new Runnable() {

			@Override
			public void run() {
				final HttpPost request = new HttpPost(uri);
				request.setHeader("Content-Type",
						"application/x-www-form-urlencoded");
				try {
					request.setEntity(new StringEntity(body));
					final HttpResponse response = SGHttpUtil.execute(request);
					if (response.getStatusLine().getStatusCode() == 200) {
						final HttpEntity entity = response.getEntity();
						if (entity != null) {
							if (listener != null) {
								final JSONObject jsonResponse = new JSONObject(
										SGSharedUtil.getResponseBody(entity));
								if (jsonResponse
										.optInt("status") == 1) {
									listener.onResendVerificationEmail();
								} else {
									final String errorMsg = jsonResponse
											.optString("error");
									listener
											.onError(errorMsg.length() > 0 ? errorMsg
													: "Failed to request verification mail resend");
								}
							}
						}
					} else {
						if (listener != null) {
							listener
									.onError("Failed to request verification mail resend; Invalid server response.");
						}
					}
				} catch (final Exception e) {
					SGLog.logInfo(TAG,
							"Failed to request verification mail resend");
					e.printStackTrace();
					if (listener != null) {
						listener
								.onError("Failed to request verification mail resend");
					}
				}
			}
		}).start();
	}

	/**
	 * Requests a password reset by email. Unlike the other calls it takes no device tag, so the
	 * digest covers only game id, email and API key, and no deviceCode is sent.
	 */
	public static void forgotPassword(final String email,
			final SGSharedVars sharedVars,
			final SGAuthenticationListener listener) {
		final String tagHash = String.format("%s:android:1.0:%s:%s", sharedVars
				.getSegaGameId(), email, sharedVars.getSegaAPIKey());
		final String body = String
				.format(
						"gameId=%s&email=%s&tag=%s&platform=android&version=1.0",
						sharedVars.getSegaGameId(), formEncode(email), SGSharedUtil
								.getSHA1(tagHash));
		final String uri = "https://im.example/fp";
		new Thread(new Runnable() {

			@Override
			public void run() {
				final HttpPost request = new HttpPost(uri);
				request.setHeader("Content-Type",
						"application/x-www-form-urlencoded");
				try {
					request.setEntity(new StringEntity(body));
					final HttpResponse response = SGHttpUtil.execute(request);
					if (response.getStatusLine().getStatusCode() == 200) {
						final HttpEntity entity = response.getEntity();
						if (entity != null) {
							if (listener != null) {
								final JSONObject jsonResponse = new JSONObject(
										SGSharedUtil.getResponseBody(entity));
								if (jsonResponse
										.optInt("status") == 1) {
									listener.onResetPassword();
								} else {
									final String errorMsg = jsonResponse
											.optString("error");
									listener
											.onError(errorMsg.length() > 0 ? errorMsg
													: "Failed to request password reset");
								}
							}
						}
					} else {
						if (listener != null) {
							listener
									.onError("Failed to request password reset; Invalid server response.");
						}
					}
				} catch (final Exception e) {
					SGLog.logInfo(TAG, "Failed to request password reset");
					e.printStackTrace();
					if (listener != null) {
						listener.onError("Failed to request password reset");
					}
				}
			}
		}).start();
	}

	/**
	 * Ends the server session for the stored token and mat_id. It is fire-and-forget: the caller
	 * gets no callback, and failures are only logged.
	 */
	public static void segaLogout(final SGSharedVars sharedVars) {
		// With no stored token there is no session to end, so no thread or request is created.
		if (sharedVars.getKey("token").length() == 0)
			return;
		final String hash = String.format("%s:android:1.0:%s:%s:%s", sharedVars
				.getSegaGameId(), sharedVars.getKey("token"),
				sharedVars.getKey("mat_id"), sharedVars
						.getSegaAPIKey());
		final String body = String.format(
				"gameId=%s&mid=%s&token=%s&tag=%s&platformCode=android&version=1.0",
				sharedVars.getSegaGameId(), formEncode(sharedVars
						.getKey("mat_id")), formEncode(sharedVars
						.getKey("token")), SGSharedUtil.getSHA1(hash));
		new Thread(new Runnable() {

			@Override
			public void run() {
				final String uri = "https://im.example/lo";
				final HttpPost request = new HttpPost(uri);
				request.setHeader("Content-Type",
						"application/x-www-form-urlencoded");
				try {
					request.setEntity(new StringEntity(body));
					final HttpResponse response = SGHttpUtil.execute(request);
					// Any non-200 status is only logged, and nothing is cleared or reported here.
					if (response.getStatusLine().getStatusCode() != 200) {
						SGLog.logInfo(TAG, "Sega logout failed, "
								+ "HTTP status code "
								+ response.getStatusLine().getStatusCode());
					}
				} catch (final Exception e) {
					SGLog.logInfo(TAG, "Sega logout failed");
					e.printStackTrace();

				}

			}
		}).start();
	}

	/**
	 * The OK handler is empty. The dialog closes through the default button behaviour. context
	 * must be an Activity context for the dialog to show.
	 */
	public static void showAlert(Context context, String title, String msg) {

		// Dialogs must be created and shown on the UI thread, so this cannot be called directly
		// from the worker threads above; their listeners have to post back first.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg).setTitle(title)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Behaves the same as showAlert: a title, a message and an OK button that only closes the
	 * dialog.
	 */
	public static void showAlertForLoginAndLogout(Context context,
			String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg).setTitle(title)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Sends a GET to the given URL and returns the "message" field of the JSON reply. The result
	 * is "" when the field is absent and null when the request or parsing fails.
	 */
	public static String getResponse(String api) {
		String response = null;
		try {
			HttpGet get = new HttpGet(api);
			get.setHeader("Content-Type", "application/json");
			HttpResponse resp = SGHttpUtil.execute(get);
			// The body is parsed whatever the HTTP status. Util.parseJson may raise FacebookError
			// for an error-shaped reply, and that error is caught separately below.
			JSONObject json = Util.parseJson(EntityUtils.toString(resp.getEntity()));
			response = json.optString("message");
		} catch (FacebookError fe) {
			SGLog.logError(TAG, "error while parsing facebook response:");

		} catch (Exception e) {
			SGLog.logError(TAG, "");
		}
		return response;
	}
	
	/**
	 * Probes reachability by opening a TCP connection to port 80 of the given host, waiting at
	 * most 5000 ms. The argument must be a bare host name or IP address, not a full URL.
	 */
	public static boolean checkSegaIdHostAvailability(String url)
	{
		Socket  client = new Socket();
		int ipPort = 80;
		int timeout = 5000;
		try
		{
			// An unresolvable host still produces an address object. The failure shows up as an
			// IOException from connect, and the method then returns false.
			InetSocketAddress address = new InetSocketAddress(url, ipPort);
		    client.connect(address,timeout);
		    // connect either succeeds or throws, so reaching this line means the connection was
		    // made and true is returned.
		    return client.isConnected();
		}
		catch (IOException e)
		{
			SGLog.logError(TAG, "Exception in Host avaialability check");
			return false;
		}
		finally
		{
			// The socket is closed in every case, including after a successful probe, so the check
			// leaves no connection open. A close failure is ignored and cannot change the returned
			// result.
			try {
				client.close();
			} catch (IOException e) {}
		}
	}
}
