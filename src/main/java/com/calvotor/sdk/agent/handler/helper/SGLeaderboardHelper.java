/*
 * Records game scores on a leaderboard server, fetches leaderboards and friends' scores, and
 * fetches and caches Facebook profile pictures, reporting results through an
 * SGLeaderboardListener. The score and fetch entry points each run their work on a new thread, and
 * every server post is built by constructHttpPost, which signs the JSON payload with a SHA-1 hash.
 * Scores that cannot be sent are kept as a JSON array under the sg_lb_scores key of SGSharedVars,
 * and postAllScores retries them later. Picture metadata is kept under fb_pics, keyed first by
 * requested size and then by Facebook id. scheduleDownload uses that metadata to choose, per id,
 * between a fresh download on a small thread pool and the file already in the disk cache.
 */
package com.calvotor.sdk.agent.handler.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import com.calvotor.sdk.agent.leaderboard.SGLBCriteria;
import com.calvotor.sdk.agent.leaderboard.SGLeaderboard;
import com.calvotor.sdk.agent.leaderboard.SGPlayer;
import com.calvotor.sdk.agent.leaderboard.SGPlayerImage;
import com.calvotor.sdk.agent.listener.SGLeaderboardListener;
import com.calvotor.sdk.lib.fb.DialogError;
import com.calvotor.sdk.lib.fb.FBSessionStore;
import com.calvotor.sdk.lib.fb.Facebook;
import com.calvotor.sdk.lib.fb.Facebook.DialogListener;
import com.calvotor.sdk.lib.fb.FacebookError;
import com.calvotor.sdk.util.SGHttpUtil;
import com.calvotor.sdk.util.SGLog;
import com.calvotor.sdk.util.SGSharedUtil;
import com.calvotor.sdk.util.SGSharedVars;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and constants, so all state shared between calls and threads lives in
 * SGSharedVars keys and in the picture cache directory.
 */
public class SGLeaderboardHelper {

	private static final String TAG = "SG_LEADERBOARD_HELPER : ";

	/**
	 * Graph error type that makes getFriendsScore and getFacebookPicture open the authorize dialog
	 * and retry, instead of reporting the error.
	 */
	private static final String FB_AUTH_EXCEPTION = "OAuthException";

	/**
	 * SGSharedVars key for the JSON array of unsent scores: getSavedScores reads and clears it,
	 * and saveScore merges entries into it.
	 */
	private static final String SG_LB_SCORES = "sg_lb_scores";

	/**
	 * Subfolder of the chosen cache root; each picture is stored there as <fbId>-<width>x<height>.
	 */
	private static final String CACHE_DIR = "SG_FB_PICS";

	/**
	 * Takes and clears all saved scores at once, then posts each one on a background thread. Any
	 * score whose post threw is saved again; a score that got any HTTP reply is dropped.
	 */
	public static void postAllScores(final SGSharedVars sharedVars) {
		// getSavedScores removes the key before the thread starts, so a call made before the
		// resave finishes does not pick up the same scores again.
		final String data = getSavedScores(sharedVars);
		if (data.length() == 0) {
			return;
		}

		Thread postThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONArray saveArray = null;
					if (data.length() > 0) {
						saveArray = new JSONArray(data);
					}
					// Copied into an ArrayList so that the Iterator below can remove the scores
					// that were sent, leaving only the ones that failed.
					ArrayList<JSONObject> list = new ArrayList<JSONObject>();
					for (int i = 0; i < saveArray.length(); i++) {
						list.add(saveArray.getJSONObject(i));
					}

					HttpResponse response;
					Iterator<JSONObject> itr = list.iterator();
					while (itr.hasNext()) {
						JSONObject curr = itr.next();
						try {
							// The "higher" flag stored with the saved score sets the ranking flag
							// in the p parameter, since it is stripped from the JSON that is sent.
							response = SGHttpUtil
									.execute(constructHttpPost(
											"https://lb.acme.example/rs",
											curr, sharedVars, curr.optBoolean("higher")));
							if (response.getStatusLine().getStatusCode() != 200) {
								SGLog.logInfo(
										TAG,
										"Acme leaderboard post score failed. Removing score. Invalid server response "
												+ response.getStatusLine()
														.getStatusCode());
							}
							// Reached after any HTTP reply, whether 200 or not, so the score
							// leaves the resave list. Only an exception from the post skips this
							// line and keeps the score.
							itr.remove();
						} catch (Exception e) {
							SGLog.logInfo(TAG,
									"Acme leaderboard post score failed.");
							e.printStackTrace();
						}
					}
					// Resave.
					for (JSONObject curr : list) {
						// A null listener means no success callback here. If a score for the same
						// event and player was recorded while this thread ran, saveScore
						// overwrites its sc and md with this older entry instead of adding a
						// duplicate.
						saveScore(sharedVars, curr, null);
					}
				} catch (JSONException e1) {
					SGLog.logInfo(TAG,
							"Acme leaderboard post all scores failed.");
					e1.printStackTrace();
				}

			}
		});
		postThread.start();
	}

	/**
	 * Synchronized on the class, like saveScore, getPicURL and storePicURL, so the read and the
	 * remove happen together with respect to those methods.
	 */
	private synchronized static String getSavedScores(SGSharedVars sharedVars) {
		String scores = sharedVars.getKey(SG_LB_SCORES);
		sharedVars.removeKey(SG_LB_SCORES);
		return scores;
	}

	/**
	 * Merges one score into the stored array. An entry that matches on en, fbname and fbId gets
	 * its sc and md replaced. Otherwise the object is appended with the current mat_id under
	 * "mid", so a later post signs with the id that was in force when the score was recorded.
	 * Example: a stored entry with sc "50" and a new one for the same event and player with sc
	 * "80" leave one entry with sc "80".
	 */
	private synchronized static void saveScore(SGSharedVars sharedVars,
			JSONObject obj, SGLeaderboardListener listener) {
		if (obj == null)
			return;

		try {
			String scores = sharedVars.getKey(SG_LB_SCORES);
			JSONArray array;
			JSONObject saveObj;
			// An empty stored string starts a fresh array, so the first saved score creates the
			// key.
			if (scores.length() == 0) {
				array = new JSONArray();
			} else {
				array = new JSONArray(scores);
			}

			boolean exists = false;

			for (int i = 0; i < array.length(); i++) {
				saveObj = array.getJSONObject(i);
				if (compareEventScore(saveObj, obj)) {
					saveObj.put("sc", obj.optString("sc"));
					// With org.json, putting a null value removes the key, so a newer score
					// without metadata clears the old entry's md.
					saveObj.put("md", obj.optJSONObject("md"));
					exists = true;
					break;
				}
			}
			// Only new entries get "mid"; an existing entry keeps the mat_id it was first saved
			// with.
			if (!exists) {
				obj.put("mid", sharedVars.getKey("mat_id"));
				array.put(obj);
			}
			// The whole array is rewritten on every save, and onRecordScoreSuccess fires only
			// after this store; an exception is logged and the listener is not called.
			sharedVars.storeKeyValue(SG_LB_SCORES, array.toString());

			if (listener != null) {
				listener.onRecordScoreSuccess();
			}

		} catch (Exception e) {
			SGLog.logInfo(TAG,
					"Acme leaderboard failed to save score.");
			e.printStackTrace();
		}
	}

	/**
	 * Treats two scores as the same slot when event name, fbname and fbId all match. optString
	 * turns a missing key into an empty string, so two entries that both lack fbId match on that
	 * field.
	 */
	private static boolean compareEventScore(JSONObject obj1, JSONObject obj2) {
		return obj1.optString("en").contentEquals(obj2.optString("en"))
				&& obj1.optString("fbname").contentEquals(
						obj2.optString("fbname"))
				&& obj1.optString("fbId").contentEquals(obj2.optString("fbId"));
	}

	/**
	 * Builds the payload on a new thread and posts it when the device is online. When offline, or
	 * when building or posting throws, the payload is saved for postAllScores instead. A non-200
	 * reply calls onError("BAD REQUEST").
	 */
	public static void recordScore(final SGSharedVars sharedVars,
			final String eventName, final long score, final boolean isHigher,
			final Map<String, String> metaData,
			final SGLeaderboardListener listener) {

		Thread scoreRecordThread = new Thread(new Runnable() {

			@Override
			public void run() {
				JSONObject payLoad = new JSONObject();
				try {

					// The score is sent as a decimal string, not as a JSON number.
					payLoad.put("sc", String.valueOf(score));
					payLoad.put("en", eventName);
					payLoad.put("fbname", sharedVars.getKey("fb_realname"));
					payLoad.put("fbId", sharedVars.getKey("fb_id"));
					// Kept with a score saved offline, for postAllScores; not sent.
					payLoad.put("higher", isHigher);

					// "md" is added only for a non-empty map, so an empty map and a null map
					// produce the same payload.
					if (metaData != null && metaData.size() > 0) {
						JSONObject mdObj = new JSONObject();
						for (Entry<String, String> entry : metaData.entrySet()) {
							mdObj.put(entry.getKey(), entry.getValue());
						}
						payLoad.put("md", mdObj);
					}

					// When offline, saveScore stores the payload and then reports
					// onRecordScoreSuccess, so the listener hears success before the server has
					// seen the score.
					if (!SGSharedUtil.isOnline(sharedVars.getAppContext())) {
						saveScore(sharedVars, payLoad, listener);
						return;
					}

					HttpResponse response = SGHttpUtil
							.execute(constructHttpPost(
									"https://lb.acme.example/rs",
									payLoad, sharedVars, isHigher));

					if (response.getStatusLine().getStatusCode() == 200) {
						if (listener != null) {
							listener.onRecordScoreSuccess();
						}
					} else {
						SGLog.logInfo(
								TAG,
								"Acme leaderboard record score failed, saving score."
										+ "Invalid server response "
										+ response.getStatusLine()
												.getStatusCode());
						if (listener != null) {
							listener.onError("BAD REQUEST");
						}
					}

				} catch (Exception e) {
					SGLog.logInfo(
							TAG,
							"Acme leaderboard record score failed, saving score");
					e.printStackTrace();
					// Falls back to local storage after any exception, including one thrown by the
					// post itself; saveScore then calls onRecordScoreSuccess.
					saveScore(sharedVars, payLoad, listener);
				}
			}
		});
		scoreRecordThread.start();
	}

	/**
	 * Asks for several leaderboards of one event in a single post, with one "lbs" entry per
	 * SGLBCriteria, and turns the reply into SGLeaderboard objects for onFetchLeaderboards.
	 * isReverse sets only the flag in the p parameter, while each criterion carries its own
	 * "higher" as "1" or "0".
	 */
	public static void getLeaderboards(final SGSharedVars sharedVars,
			final String eventName, final SGLBCriteria[] criteria,
			final boolean isReverse, final SGLeaderboardListener listener) {
		Thread fetchThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject payLoad = new JSONObject();
					JSONArray criteriaArray = new JSONArray();
					JSONObject singleCriteriaJson;
					payLoad.put("en", eventName);

					for (SGLBCriteria crit : criteria) {
						singleCriteriaJson = new JSONObject();

						JSONObject crtJson = new JSONObject();
						// Count and start rank are sent as strings; a criterion asking for 10
						// players from rank 1 gives {"count":"10","strank":"1","higher":"1"} when
						// isHigher is true.
						crtJson.put("count", String.valueOf(crit.getCount()));
						crtJson.put("strank",
								String.valueOf(crit.getStartRank()));
						crtJson.put("higher", crit.isHigher() ? "1" : "0");

						singleCriteriaJson.put("criteria", crtJson);
						singleCriteriaJson.put("lbsname",
								crit.getLeaderboardName());
						criteriaArray.put(singleCriteriaJson);
					}
					payLoad.put("lbs", criteriaArray);

					HttpResponse response = SGHttpUtil
							.execute(constructHttpPost(
									"https://lb.acme.example/lb",
									payLoad, sharedVars, isReverse));

					if (response.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = response.getEntity();
						if (entity != null) {
							String responseString = SGSharedUtil
									.getResponseBody(entity);

							JSONObject responseObj = new JSONObject(
									responseString);

							// The reply is expected to be
							// {"lbs":[{"lbsname":...,"players":[...]}]}; a missing "lbs" or
							// "players" array throws JSONException and reports "ERROR".
							JSONArray arr = responseObj.getJSONArray("lbs");
							List<SGLeaderboard> leaderBoards = new ArrayList<SGLeaderboard>();
							final int L = arr.length();

							for (int i = 0; i < L; i++) {

								JSONObject lbObj = arr.getJSONObject(i);
								String lbName = lbObj.optString("lbsname");
								JSONArray innerArray = lbObj
										.getJSONArray("players");
								Map<String, String> mdMap;

								List<SGPlayer> players = new ArrayList<SGPlayer>();
								final int L1 = innerArray.length();
								for (int j = 0; j < L1; j++) {
									JSONObject playerObj = innerArray
											.getJSONObject(j);

									SGPlayer player = new SGPlayer();
									player.setFbId(playerObj.optString("fbid"));
									// Each known field is removed once read, so names() afterwards
									// returns only the extra keys, which become the metadata map.
									// Example: {fbid:"7",fbname:"A",rank:"1",score:"90",lvl:"3"}
									// yields metadata {lvl:"3"}.
									playerObj.remove("fbid");
									player.setName(playerObj
											.optString("fbname"));
									playerObj.remove("fbname");
									// A missing or non-numeric rank gives "" or bad text to
									// Long.valueOf, which throws NumberFormatException; the
									// generic catch then reports "ERROR" for the whole fetch.
									player.setRank(Long.valueOf(playerObj
											.optString("rank")));
									playerObj.remove("rank");
									player.setScore(Long.valueOf(playerObj
											.optString("score")));
									playerObj.remove("score");

									final JSONArray metaNameArray = playerObj
											.names();
									// names() returns null when no keys are left, so a player with
									// only the four known fields gets an empty metadata map.
									final int mdLength = metaNameArray == null ? 0
											: metaNameArray.length();
									mdMap = new HashMap<String, String>();
									for (int k = 0; k < mdLength; k++) {
										String metaName = metaNameArray
												.getString(k);
										mdMap.put(metaName,
												playerObj.optString(metaName));
									}

									player.setMetadata(mdMap);
									players.add(player);
								}

								SGLeaderboard leaderBoard = new SGLeaderboard();
								leaderBoard.setName(lbName);
								leaderBoard.setPlayers(players);
								leaderBoards.add(leaderBoard);
							}
							listener.onFetchLeaderboards(eventName,
									leaderBoards);
						}
					} else {
						SGLog.logInfo(TAG,
								"Acme get leaderboard failed. BAD_REQUEST");
						listener.onError("BAD_REQUEST");
						return;
					}
				} catch (IOException e1) {
					SGLog.logInfo(TAG,
							"Acme get leaderboard failed. NETWORK_ERROR");
					e1.printStackTrace();
					listener.onError("NETWORK_ERROR");
				} catch (Exception e2) {
					SGLog.logInfo(TAG, "Acme get leaderboard failed. ERROR");
					e2.printStackTrace();
					listener.onError("ERROR");
				}

			}
		});
		fetchThread.start();
	}

	/**
	 * Asks the Graph API for the user's friends, with each friend's installed flag and a picture
	 * of the requested size. On an OAuthException it opens the authorize dialog and, once
	 * authorized, retries through fetchFriendsScore with a null friends object so that the list is
	 * requested again. Other Graph errors go to onError; otherwise the list already fetched is
	 * passed on.
	 */
	public static void getFriendsScore(final Activity activity,
			final Facebook facebook, final SGSharedVars sharedVars,
			final String eventName, final boolean isReverse, final int width,
			final int height, final Map<String, String> includeMetaData,
			final Map<String, String> excludeMetaData,
			final SGLeaderboardListener listener) {
		Thread friendsFetcher = new Thread(new Runnable() {

			@Override
			public void run() {
				JSONObject friendsObject;
				try {
					Bundle facebookParams = new Bundle();
					// Produces a fields value such as "installed,picture.height(50).width(50)" for
					// a 50 by 50 request, so the Graph API returns a picture URL of about that
					// size.
					facebookParams.putString("fields",
							"installed,picture.height(" + height + ").width("
									+ width + ")");
					String response = facebook.request("me/friends",
							facebookParams);

					friendsObject = new JSONObject(response);
					JSONObject errorObj = friendsObject.optJSONObject("error");
					if (errorObj != null) {

						String errorType = errorObj.optString("type");
						if (errorType.contentEquals(FB_AUTH_EXCEPTION)) {
							SGLog.logInfo(TAG,
									"Get friends score. FB authorization exception");
							facebook.authorize(activity,
									new String[] { "email" },
									new DialogListener() {

										@Override
										public void onFacebookError(
												FacebookError e) {
											SGLog.logInfo(
													TAG,
													"Get friends score Facebook re-authorization failed, AUTH_ERROR "
															+ e.getLocalizedMessage());
											listener.onError("AUTH_ERROR");
										}

										@Override
										public void onError(DialogError e) {
											SGLog.logInfo(
													TAG,
													"Get friends score Facebook re-authorization failed, AUTH_ERROR "
															+ e.getLocalizedMessage());
											listener.onError("AUTH_ERROR");

										}

										@Override
										public void onComplete(Bundle values) {
											try {
												SGLog.logInfo(
														TAG,
														"Get friends score Facebook re-authorization complete");
												// The session is saved before the retry so that the
												// requests made in fetchFriendsScore use the token
												// from this authorization.
												FBSessionStore.save(facebook,
														activity);
												// The retry runs on a new thread because
												// fetchFriendsScore blocks on Graph and server
												// requests and then waits for picture downloads.
												Thread newThread = new Thread(
														new Runnable() {

															@Override
															public void run() {
																fetchFriendsScore(
																		activity,
																		null,
																		facebook,
																		sharedVars,
																		eventName,
																		isReverse,
																		width,
																		height,
																		includeMetaData,
																		excludeMetaData,
																		listener);
															}
														});
												newThread.start();

											} catch (Exception e2) {
											}
										}

										// Cancelling the dialog reports nothing to the listener.
										@Override
										public void onCancel() {
										}
									});
							return;
						}

						else {
							SGLog.logInfo(TAG,
									"Get friends score, failed fetching friend details , Error type"
											+ errorType);
							listener.onError("Get friends score, failed fetching friend details , Error "
									+ errorType);
							return;
						}
					} else {
						// If no error fetch scores.
						fetchFriendsScore(activity.getApplicationContext(),
								friendsObject, facebook, sharedVars, eventName,
								isReverse, width, height, includeMetaData,
								excludeMetaData, listener);
					}
				} catch (IOException e1) {
					SGLog.logInfo(TAG,
							"Acme get friends score failed.NETWORK_ERROR");
					e1.printStackTrace();
					listener.onError("NETWORK_ERROR");
				} catch (Exception e2) {
					SGLog.logInfo(TAG, "Acme get friends score failed.ERROR");
					e2.printStackTrace();
					listener.onError("ERROR");
				}
			}
		});
		friendsFetcher.start();
	}

	/**
	 * Runs on the caller's thread. It collects the ids of friends who have the app, sends them
	 * with the event name to the friends leaderboard URL, filters the reply by metadata and
	 * reports the players. It then schedules picture downloads only for the ids that came back as
	 * players.
	 */
	static void fetchFriendsScore(Context context, JSONObject friendsObject,
			Facebook facebook, final SGSharedVars sharedVars,
			String eventName, final boolean isReverse, final int width,
			final int height, final Map<String, String> includeMetaData,
			final Map<String, String> excludeMetaData,
			SGLeaderboardListener listener) {

		List<SGPlayer> players = null;

		// Contains the list of friends installed the app.
		Map<String, JSONObject> friendPics = new HashMap<String, JSONObject>();

		try {
			JSONObject payLoad = new JSONObject();
			payLoad.put("en", eventName);

			// A null friendsObject comes from the re-authorization path, where the friends list
			// must be requested again with the new session.
			if (friendsObject == null) {
				Bundle facebookParams = new Bundle();
				facebookParams.putString("fields",
						"installed,picture.height(" + height + ").width("
								+ width + ")");

				String response = facebook.request("me/friends",
						facebookParams);

				friendsObject = new JSONObject(response);
			}

			JSONArray friendsArray = friendsObject.getJSONArray("data");

			Bundle facebookParams = new Bundle();
			facebookParams.putString("fields",
					"installed,picture.height(" + height + ").width(" + width
							+ ")");
			// The user's own profile is appended so that the user's own score is requested and
			// shown with the friends.
			JSONObject ownObject = new JSONObject(facebook.request("me",
					facebookParams));
			friendsArray.put(ownObject);

			int L = friendsArray.length();
			JSONObject friend;
			for (int i = 0; i < L; i++) {
				friend = friendsArray.getJSONObject(i);
				// Only entries whose installed flag is true are kept. Each one's picture.data
				// object is marked for download here, and scheduleDownload may clear that mark
				// later.
				if (friend.optBoolean("installed")) {
					JSONObject picJson = friend.getJSONObject("picture")
							.getJSONObject("data");
					picJson.put("download", true);
					friendPics.put(friend.optString("id"), picJson);
				}
			}
			// Skip fetching score from server if the friends list only has
			// self.
			if (friendPics.size() == 1) {
				listener.onError("Acme get friends score failed. Friend list empty");
				return;
			}

			// Sends the Facebook ids of installed friends, plus the user's own, as a JSON array of
			// strings under "fl".
			payLoad.put("fl", new JSONArray(friendPics.keySet()));

			HttpResponse response = SGHttpUtil.execute(constructHttpPost(
					"https://lb.acme.example/flb",
					payLoad, sharedVars, isReverse));

			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null && listener != null) {
					String responseString = SGSharedUtil
							.getResponseBody(entity);
					JSONObject responseObj = new JSONObject(responseString);
					JSONArray friendsList = responseObj.getJSONArray("frnds");
					List<JSONObject> friends = new ArrayList<JSONObject>();
					List<JSONObject> retainList = new ArrayList<JSONObject>();

					final int L1 = friendsList.length();
					for (int j = 0; j < L1; j++) {
						JSONObject obj = friendsList.getJSONObject(j);
						friends.add(obj);
					}

					// Filter as per inclusion meta data.
					if (includeMetaData != null && includeMetaData.size() > 0) {
						String metaValue;
						for (Entry<String, String> entry : includeMetaData
								.entrySet()) {
							retainList.clear();
							for (JSONObject tmp : friends) {
								metaValue = tmp.optString(entry.getKey());
								if (metaValue.length() > 0
										&& metaValue.contentEquals(entry
												.getValue())) {
									retainList.add(tmp);
								}
							}
							// retainAll keeps the elements of friends that are in retainList, so
							// the friends keep their original order.
							friends.retainAll(retainList);
						}

					}

					// Filter as per exclusion meta data.
					if (excludeMetaData != null && excludeMetaData.size() > 0) {
						String metaValue;
						for (Entry<String, String> entry : excludeMetaData
								.entrySet()) {
							retainList.clear();
							for (JSONObject tmp : friends) {
								metaValue = tmp.optString(entry.getKey());
								if (metaValue.length() != 0
										&& metaValue.contentEquals(entry
												.getValue())) {
									continue;
								}
								retainList.add(tmp);
							}
							friends.retainAll(retainList);
						}

					}

					// players stays null unless a 200 reply with a body arrived, and the picture
					// step below treats a null list as having no scores.
					players = new ArrayList<SGPlayer>();
					Map<String, String> mdMap;
					if (friends.size() > 0) {

						for (JSONObject innerObj : friends) {
							SGPlayer player = new SGPlayer();
							// Known fields are stripped as in getLeaderboards, so any remaining
							// keys, including the ones used for filtering, become the player's
							// metadata.
							player.setFbId(innerObj.optString("fbid"));
							innerObj.remove("fbid");
							player.setName(innerObj.optString("fbname"));
							innerObj.remove("fbname");
							player.setRank(Long.valueOf(innerObj
									.optString("rank")));
							innerObj.remove("rank");
							player.setScore(Long.valueOf(innerObj
									.optString("score")));
							innerObj.remove("score");

							final JSONArray metaNameArray = innerObj.names();
							final int mdLength = metaNameArray == null ? 0
									: metaNameArray.length();
							mdMap = new HashMap<String, String>();
							for (int k = 0; k < mdLength; k++) {
								String metaName = metaNameArray.getString(k);
								mdMap.put(metaName, innerObj.optString(metaName));
							}

							player.setMetadata(mdMap);
							players.add(player);
						}
					}

					listener.onFetchFriendsScore(eventName, players);
				}
			} else {
				SGLog.logDebug(TAG,
						"Acme get friends score failed.BAD_REQUEST");
				listener.onError("BAD_REQUEST");
			}

			if (players != null && !players.isEmpty()) {
				// Create a new map of score owners
				Map<String, JSONObject> newPicMap = new HashMap<String, JSONObject>();
				for (SGPlayer tmp : players) {
					newPicMap.put(tmp.getFbId(), friendPics.get(tmp.getFbId()));
				}
				friendPics = newPicMap;
			} else {
				// No score available.
				friendPics.clear();
			}

		} catch (IOException e1) {
			SGLog.logInfo(TAG, "Acme get friends score failed.NETWORK_ERROR");
			e1.printStackTrace();
			listener.onError("NETWORK_ERROR");
		} catch (Exception e2) {
			SGLog.logInfo(TAG, "Acme get friends score failed.ERROR");
			e2.printStackTrace();
			listener.onError("ERROR");
		}
		// Also reached after either catch; in that case friendPics holds whatever was gathered
		// before the failure.
		scheduleDownload(context, sharedVars, listener, friendPics, width,
				height);
	}

	/**
	 * Uses the stored fb_id when fbIdParam is null, empty or only whitespace. It then works like
	 * getFriendsScore: one Graph request for the id and a picture of the requested size,
	 * re-authorization and a retry on OAuthException, and otherwise the response goes to
	 * fetchFacebookPicture.
	 */
	public static void getFacebookPicture(final Activity activity,
			String fbIdParam, final Facebook facebook, final SGSharedVars sharedVars,
			final int width, final int height, final SGLeaderboardListener listener) {
		// Final so that the anonymous Runnable and the retry callback can capture the chosen id.
		final String fbId;
		if (fbIdParam == null || fbIdParam.length() == 0 || 
				fbIdParam.trim().length() == 0) {
			fbId = sharedVars.getKey("fb_id");
		} else {
			fbId = fbIdParam;
		}

		Thread facebookPictureFetcher = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Bundle facebookParams = new Bundle();
					facebookParams.putString("fields", "id,picture.height("
							+ height + ").width(" + width + ")");
					String response = facebook.request(fbId, facebookParams);
					JSONObject responseObject = new JSONObject(response);

					JSONObject errorObj = responseObject.optJSONObject("error");
					if (errorObj != null) {
						String errorType = errorObj.optString("type");
						if (errorType.contentEquals(FB_AUTH_EXCEPTION)) {
							SGLog.logInfo(TAG,
									"Get facebook picture. FB authorization exception");
							facebook.authorize(activity,
									new String[] { "email" },
									new DialogListener() {

										@Override
										public void onFacebookError(
												FacebookError e) {
											SGLog.logInfo(
													TAG,
													"Get facebook picture Facebook re-authorization failed, AUTH_ERROR "
															+ e.getLocalizedMessage());
											listener.onError("AUTH_ERROR");
										}

										@Override
										public void onError(DialogError e) {
											SGLog.logInfo(
													TAG,
													"Get facebook picture Facebook re-authorization failed, AUTH_ERROR "
															+ e.getLocalizedMessage());
											listener.onError("AUTH_ERROR");
										}

										@Override
										public void onComplete(Bundle values) {
											try {
												SGLog.logInfo(
														TAG,
														"Get facebook picture Facebook re-authorization complete");
												FBSessionStore.save(facebook,
														activity);
												Thread newThread = new Thread(
														new Runnable() {

															@Override
															public void run() {
																fetchFacebookPicture(
																		activity,
																		sharedVars,
																		facebook,
																		fbId,
																		listener,
																		null,
																		width,
																		height);
															}
														});
												newThread.start();

											} catch (Exception e2) {
											}
										}

										@Override
										public void onCancel() {

										}
									});
							return;

						} else {
							SGLog.logInfo(TAG,
									"Get facebook picture, failed fetching friend details , Error type"
											+ errorType);
							// Non-auth Graph errors are reported with their type appended, so
							// listeners receive a free-text message rather than one of the fixed
							// codes.
							listener.onError("Get facebook picture, failed fetching friend details , Error "
									+ errorType);
						}
					} else {
						fetchFacebookPicture(activity, sharedVars, facebook,
								fbId, listener, responseObject, width, height);
					}
				} catch (IOException e1) {
					SGLog.logInfo(TAG, "Acme get facebook picture failed.NETWORK_ERROR");
					e1.printStackTrace();
					listener.onError("NETWORK_ERROR");
				} catch (Exception e2) {
					SGLog.logInfo(TAG, "Acme get facebook picture failed.ERROR");
					e2.printStackTrace();
					listener.onError("ERROR");
				}
			}
		});
		facebookPictureFetcher.start();
	}

	/**
	 * With a null responseObject, as on the retry path, it requests the picture itself. The
	 * picture.data object goes to scheduleDownload as a one-entry map keyed by fbId. A missing
	 * "picture" or "data" key throws JSONException, which is reported as "ERROR".
	 */
	static void fetchFacebookPicture(Context context,
			SGSharedVars sharedVars, Facebook facebook, String fbId,
			SGLeaderboardListener listener, JSONObject responseObject,
			final int width, final int height) {

		JSONObject pictureObject;
		try {
			if (responseObject == null) {

				Bundle facebookParams = new Bundle();
				facebookParams.putString("fields", "id,picture.height("
						+ height + ").width(" + width + ")");
				responseObject = new JSONObject(facebook.request(fbId,
						facebookParams));
			}
			pictureObject = responseObject.getJSONObject("picture")
					.getJSONObject("data");
			// Starts as a download, and scheduleDownload clears the mark when the cached copy
			// still matches.
			pictureObject.put("download", true);

			Map<String, JSONObject> picMap = new HashMap<String, JSONObject>();
			picMap.put(fbId, pictureObject);

			scheduleDownload(context, sharedVars, listener, picMap, width,
					height);
		} catch (Exception e) {
			SGLog.logInfo(TAG, "Acme get facebook picture failed.ERROR");
			e.printStackTrace();
			listener.onError("ERROR");
		}

	}

	/**
	 * Read-and-remove under the class lock; scheduleDownload writes the merged value back through
	 * storePicURL, so the key is absent between those two calls.
	 */
	private synchronized static String getPicURL(SGSharedVars sharedVars) {
		String picURL = sharedVars.getKey("fb_pics");
		sharedVars.removeKey("fb_pics");
		return picURL;
	}

	private synchronized static void storePicURL(SGSharedVars sharedVars,
			String picURL) {
		sharedVars.storeKeyValue("fb_pics", picURL);
	}

	/**
	 * Merges picMap into the stored fb_pics structure ({"<w>x<h>":{"<fbId>":picture data}}) for
	 * the requested size and decides per id whether a download is needed. It stores the result,
	 * downloads the marked pictures on a three-thread pool and serves the rest from the disk
	 * cache. It blocks until all downloads end.
	 */
	private static void scheduleDownload(Context context,
			SGSharedVars sharedVars, SGLeaderboardListener listener,
			Map<String, JSONObject> picMap, int width, int height) {
		if (picMap.isEmpty()) {
			return;
		}

		try {
			String picURLString = getPicURL(sharedVars);
			JSONObject pictureURLObjects = null;
			JSONObject urlForSize = null;
			JSONObject picObj;

			if (picURLString.length() > 0) {
				pictureURLObjects = new JSONObject(picURLString);
				// The size key is built from the requested size, not the size Facebook returned; a
				// 50 by 50 request uses "50x50".
				urlForSize = pictureURLObjects.optJSONObject(width
						+ "x"
						+ height);

				if (urlForSize != null) {
					for (String fbId : picMap.keySet()) {

						// Previously stored entry.
						if (urlForSize.has(fbId)) {

							// Old object.
							JSONObject oldPicObj = urlForSize.getJSONObject(fbId);

							// New object.
							picObj = picMap.get(fbId);

							String oldUrl = oldPicObj.optString("url");
							String newURL = picObj.optString("url");

							// Only the part after the last slash is compared, so two URLs that
							// differ only in host or path but end in "123_n.jpg" count as the same
							// picture.
							oldUrl = oldUrl
									.substring(oldUrl.lastIndexOf("/") + 1);
							newURL = newURL
									.substring(newURL.lastIndexOf("/") + 1);
							int oldWidth = oldPicObj.optInt("width");
							int newWidth = picObj.optInt("width");
							int oldHeight = oldPicObj.optInt("height");
							int newHeight = picObj.optInt("height");

							// Download unless URL, size and cached file all match.
							boolean download = true;
							// A download is skipped only when file name, width and height all
							// match and the cached file for this requested size exists.
							if (oldUrl.contentEquals(newURL)
									&& oldWidth == newWidth
									&& oldHeight == newHeight
									&& isExists(context, fbId, width, height)) {
								download = false;
							}
							// Only the new object in picMap gets the flag; the stored entry in
							// urlForSize keeps its old values.
							picObj.put("download", download);
						} else { // New.
							// An id seen for the first time at this size is stored as given, still
							// marked for download.
							urlForSize.put(fbId, picMap.get(fbId));
						}

					}
				} else {
					// No entry yet for this size, so the whole map becomes that size's entry.
					pictureURLObjects.put(
							width + "x"
									+ height, new JSONObject(
									picMap));
				}
			} else {
				pictureURLObjects = new JSONObject();
				pictureURLObjects.put(width + "x"
						+ height, new JSONObject(picMap));
			}
			// Written before any download starts, so a failed download still leaves its metadata
			// stored; the next call then re-downloads only if the cached file is missing or the
			// picture changed.
			storePicURL(sharedVars, pictureURLObjects.toString());

			ExecutorService executor = Executors.newFixedThreadPool(3);

			Set<Entry<String, JSONObject>> entrySet = picMap.entrySet();

			JSONObject tmpObj;
			String fbId;
			for (Entry<String, JSONObject> entry : entrySet) {
				try {
					tmpObj = entry.getValue();
					if (tmpObj.optBoolean("download")) {
						fbId = entry.getKey();
						executor.execute(new DownloadTask(context, fbId, width,
								height, tmpObj, listener));
					} else {
						// download is false only when set in the comparison above, which needs
						// urlForSize, so urlForSize is not null on this branch.
						fbId = entry.getKey();
						String url = urlForSize.getJSONObject(fbId).optString(
								"url");
						int width2 = urlForSize.getJSONObject(fbId).optInt(
								"width");
						int height2 = urlForSize.getJSONObject(fbId).optInt(
								"height");

						byte[] contents;

						// Reads the file named by the requested size. The URL and dimensions
						// reported come from the stored entry, which matched the new one in the
						// check above.
						contents = loadContents(context, fbId, width, height);

						SGPlayerImage pic = new SGPlayerImage(url, width2,
								height2, contents);
						listener.onFetchProfilePicture(fbId, pic, true);

					}
				} catch (Exception eInner) {
					SGLog.logDebug(TAG,
							"Failed scheduling FB pic download for FB ID "
									+ entry.getKey());
					eInner.printStackTrace();
					listener.onFetchProfilePicture(entry.getKey(), null, false);
				}

			}

			// shutdown stops new tasks and awaitTermination waits for the queued ones, so this
			// method returns only after every DownloadTask has finished.
			executor.shutdown();
			executor.awaitTermination(Integer.MAX_VALUE, TimeUnit.SECONDS);

		} catch (Exception e) {
			SGLog.logDebug(TAG, "Failed scheduling FB pic download ");
			e.printStackTrace();
			// On a failure outside the per-id loop, such as bad stored JSON, each id in picMap is
			// reported as failed.
			for (String fbid : picMap.keySet()) {
				listener.onFetchProfilePicture(fbid, null, false);
			}
		}
	}

	/**
	 * Uses the same <fbId>-<width>x<height> name as loadContents and DownloadTask, built from the
	 * requested size.
	 */
	private static boolean isExists(Context context, String fbId, int width,
			int height) {
		File cacheDir = getDiskCacheDir(context);
		File file = new File(cacheDir + File.separator + fbId + "-" + width
				+ "x" + height);
		return file.exists();
	}

	/**
	 * Reads the whole cached file into memory in 8 KB chunks. A missing file throws
	 * FileNotFoundException, an IOException, to the caller.
	 */
	private static byte[] loadContents(Context context, String fbId, int width,
			int height) throws IOException {
		File cacheDir = getDiskCacheDir(context);
		File file = new File(cacheDir + File.separator + fbId + "-" + width
				+ "x" + height);

		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		FileInputStream stream = new FileInputStream(file);
		byte[] buffer = new byte[8192];
		int length = 0;
		try {
			while ((length = stream.read(buffer)) != -1) {
				byteStream.write(buffer, 0, length);
			}
		} finally {
			stream.close();
		}
		byteStream.flush();
		byte[] contents = byteStream.toByteArray();
		byteStream.close();
		return contents;
	}

	/**
	 * Builds the form-encoded body. l is the URL-encoded JSON, h is the SHA-1 of mat_id, game id,
	 * "1.0android", the JSON length and the API key, and p joins mat_id, game id, "1.0",
	 * "android", the length and the higher flag with "||". Example: mat_id "m", game id "g", 20
	 * characters of JSON and isHigher true give p "m||g||1.0||android||20||1".
	 */
	private static HttpPost constructHttpPost(String address,
			JSONObject payLoad, SGSharedVars sharedVars, boolean isHigher)
			throws InvalidKeyException, UnsupportedEncodingException,
			NoSuchAlgorithmException, JSONException {
		String matId;
		// A "mid" stored with a saved score takes precedence and is removed from the caller's
		// payload, so it is not sent; the hash then uses the id that was current when the score
		// was recorded.
		if (payLoad.has("mid")) {
			matId = payLoad.getString("mid");
			payLoad.remove("mid");
		} else {
			matId = sharedVars.getKey("mat_id");
		}
		// "higher" only rides along with a saved score and is not sent.
		JSONObject sentPayLoad = new JSONObject(payLoad.toString());
		sentPayLoad.remove("higher");
		// Undoes org.json's escaping of "/" as "\/", so the length in h and p counts the same text
		// that is encoded into l.
		String jsonString = sentPayLoad.toString().replace("\\/", "/");

		HttpPost httpPost = new HttpPost(address);
		httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");

		String hash = String.format("%s%s1.0android%d%s", matId,
				sharedVars.getSegaGameId(), jsonString
						.length(), sharedVars.getSegaAPIKey());
		hash = SGSharedUtil.getSHA1(hash);

		String headerParam = String.format("%s||%s||1.0||android||%d||%d", matId,
				sharedVars.getSegaGameId(), jsonString
						.length(), isHigher ? 1 : 0);

		String params = String.format("l=%s&h=%s&p=%s",
				URLEncoder.encode(jsonString), hash,
				headerParam);

		httpPost.setEntity(new StringEntity(params));
		return httpPost;
	}

	/**
	 * Uses the app's external cache when storage is mounted and that directory is not null, and
	 * the internal cache otherwise, then adds SG_FB_PICS and creates it. mkdirs returns false when
	 * the directory already exists, which is why its result is not needed.
	 */
	public static File getDiskCacheDir(Context context) {

		String cachePath = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			File extDir = getImageExternalCacheDir(context);
			if (extDir != null) {
				cachePath = extDir.getPath();
			}
		}
		if (cachePath == null) {
			cachePath = context.getCacheDir().getPath();
		}

		File cacheDir = new File(cachePath + File.separator + CACHE_DIR);
		cacheDir.mkdirs();
		return cacheDir;
	}

	public static File getImageExternalCacheDir(Context context) {
		// From API 8 on, the platform call is used; older releases build the same
		// /Android/data/<package>/cache/ path under external storage by hand.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			return context.getExternalCacheDir();
		}
		final String cacheDir = "/Android/data/" + context.getPackageName()
				+ "/cache/";
		return new File(Environment.getExternalStorageDirectory().getPath()
				+ cacheDir);
	}

	/**
	 * Downloads one picture: it fetches the URL in picData, writes the bytes to a .tmp file,
	 * renames that file to the cache name, reads it back and reports it. On a failure outside the
	 * write step it serves an existing cached copy, or reports failure when none exists.
	 */
	static class DownloadTask implements Runnable {
		private String fbId;
		/**
		 * picData supplies the URL and the width and height that are reported; reqWidth and
		 * reqHeight only name the cache file.
		 */
		private JSONObject picData;
		private SGLeaderboardListener listener;
		private Context mContext;
		private int reqWidth;
		private int reqHeight;

		public DownloadTask(Context context, String fbId, int width,
				int height, JSONObject picData, SGLeaderboardListener listener) {
			this.fbId = fbId;
			this.picData = picData;
			this.listener = listener;
			mContext = context;
			reqWidth = width;
			reqHeight = height;
		}

		@Override
		public void run() {
			HttpGet request = null;
			// Each task creates its own client, and the finally block shuts it down, so the three
			// pool threads share no connection state.
			HttpClient httpClient = new DefaultHttpClient();
			try {
				String url = picData.optString("url");
				int width = picData.optInt("width");
				int height = picData.optInt("height");

				request = new HttpGet(url);
				HttpResponse response = httpClient.execute(request);

				if (response.getStatusLine().getStatusCode() != 200) {
					// Turning a bad status into an exception sends it to the outer catch, which
					// falls back to the cached copy.
					throw new Exception(
							"Failed to download picture, Invalid HTTP response");
				}

				HttpEntity entity = response.getEntity();
				if (entity == null) {
					return;
				}
				InputStream inputStream = null;
				OutputStream outputStream = null;
				File tmpFile;
				File dest;
				try {
					inputStream = entity.getContent();

					tmpFile = new File(getDiskCacheDir(mContext)
							+ File.separator + fbId + "-" + reqWidth + "x"
							+ reqHeight + ".tmp");
					// Removes a .tmp file left over from an earlier interrupted download before
					// writing afresh.
					tmpFile.delete();

					dest = new File(getDiskCacheDir(mContext) + File.separator
							+ fbId + "-" + reqWidth + "x" + reqHeight);

					outputStream = new BufferedOutputStream(new FileOutputStream(
							tmpFile));
					byte[] buffer = new byte[1024];
					int length;
					while ((length = inputStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, length);
					}
					// Closed before the rename so that all buffered bytes are written. Writing to
					// .tmp first means an interrupted transfer never replaces the cached file with
					// a partial one.
					outputStream.close();
					tmpFile.renameTo(dest);

					// Reads the renamed file back, so the reported bytes are exactly what is now
					// cached.
					byte[] contents = loadContents(mContext, fbId, reqWidth,
							reqHeight);
					SGPlayerImage pic = new SGPlayerImage(url, width, height,
							contents);
					listener.onFetchProfilePicture(fbId, pic, true);
				} catch (Exception e) {
					e.printStackTrace();
					listener.onFetchProfilePicture(fbId, null, false);
				} finally {
					if (inputStream != null) {
						inputStream.close();
					}
					if (outputStream != null) {
						outputStream.close();
					}
					// Consumes any remaining body so that the connection can be released before
					// the client shuts down.
					entity.consumeContent();
				}
			} catch (Exception e) {
				if (request != null) {
					// Aborting releases the connection held by a request that failed midway.
					request.abort();
				}
				SGLog.logDebug(TAG,
						"Failed downloading FB image for FBID " + fbId);
				e.printStackTrace();

				int width = picData.optInt("width");
				int height = picData.optInt("height");

				// See if a cached copy exists.
				if (isExists(mContext, fbId, reqWidth, reqHeight)) {
					String url = picData.optString("url");
					try {
						byte[] contents = loadContents(mContext, fbId,
								reqWidth, reqHeight);
						SGPlayerImage pic = new SGPlayerImage(url, width,
								height, contents);
						listener.onFetchProfilePicture(fbId, pic, true);
					} catch (IOException e1) {
						e1.printStackTrace();
						listener.onFetchProfilePicture(fbId, null, false);
					}
				}
				else {
					listener.onFetchProfilePicture(fbId, null, false);
				}
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}
}
