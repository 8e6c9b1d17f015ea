package com.calvotor.sdk.agent.handler.helper;

import android.os.Build;

import com.calvotor.sdk.util.SGHttpUtil;
import com.calvotor.sdk.util.SGLog;
import com.calvotor.sdk.util.SGSharedUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * This class provides utility methods for push registration, push content fetching and 
 * HttpPost creation.
 * 
 */
public class SGPushHelper {

	private static final String TAG = "SG_PUSH_HELPER : ";

	/**
	 * Registers the device for push notifications with the given registrationId.
	 * 
	 * @param registrationId The device id for push notification.
	 * @param userId The user id.
	 * @param messageId The message id.
	 * @param gameId The game id.
	 * @param currentAppVersion The current version of the application.
	 * @return true on successful push registration else false.
	 */
	public static boolean registerPush(final String registrationId,
			String userId, String messageId, String gameId, String currentAppVersion) {
		boolean success = false;
		// A null or empty registrationId sends nothing and returns false.
		if (registrationId != null && registrationId.length() > 0) {
			try {
				// The hash input is version, messageId, gameId and userId concatenated in that
				// order with no separators. String.format writes a null argument as "null". For
				// example: "2.1" + "m7" + "g3" + "u9" gives "2.1m7g3u9".
				String requestHash = String.format("%s%s%s%s",
						currentAppVersion, messageId, gameId, userId);
				JSONObject object = new JSONObject();
				object.put("uid", userId);
				object.put("os", "android");
				object.put("token", registrationId);
				object.put("mid", messageId);
				object.put("name", Build.MODEL);
				object.put("version", Build.VERSION.RELEASE);
				object.put("hash", SGSharedUtil.getSHA1(requestHash));
				object.put("gameid", gameId);
				object.put("vid", SGSharedUtil.getAppVersion());
				HttpPost request = constructHttpPost(
						"https://push.example/device/register", object);
				HttpResponse response = SGHttpUtil.execute(request);
				// Only status 200 counts as success. Any other code, including another 2xx,
				// returns false.
				if(response.getStatusLine().getStatusCode() == 200){
					success = true;
				}else{
					SGLog.logDebug(TAG, "Push Registration failed, Http Code " + response.getStatusLine().getStatusCode());
				}				
			} catch (Exception e) {
				SGLog.logDebug(TAG, "Push Registration failed");
				e.printStackTrace();
			}
		}
		return success;
	}

	/**
	 * Fetches the push content corresponding to the given content id.
	 * 
	 * @param contentId The content id of the push.
	 * @return Corresponding push content.
	 */
	public static String getPushData(String contentId) {
		// This returns null on a non-200 status or on any exception.
		String body = null;
		try {
			JSONObject object = new JSONObject();
			object.put("cid", contentId);
			HttpPost request = constructHttpPost(
					"http://pushcontent.example/device/content", object);
			HttpResponse response = SGHttpUtil.execute(request);
			if(response.getStatusLine().getStatusCode() == 200){
				body = SGSharedUtil.getResponseBody(response.getEntity());		
			}else{
				SGLog.logDebug(TAG, "Push Content fetch failed, Http Code " + response.getStatusLine().getStatusCode());
			}			
		} catch (Exception e) {
			SGLog.logDebug(TAG, "Push Content fetch failed");
			e.printStackTrace();
		}
		return body;
	}

	/**
	 * Constructs the HttpPost object with required parameters and headers.
	 * 
	 * @param url The url to which the request is made.
	 * @param properties The request parameters.
	 * @return The HttpPost object with all the request parameters and headers set to it.
	 * @throws InvalidKeyException Thrown if the encryption/decryption key is invalid.
	 * @throws UnsupportedEncodingException Thrown if the encoding is not supported.
	 * @throws NoSuchAlgorithmException Thrown if the given algorithm is not found.
	 */
	private static HttpPost constructHttpPost(final String url,
			final JSONObject properties) throws InvalidKeyException,
			UnsupportedEncodingException, NoSuchAlgorithmException {
		// This undoes JSONObject's "\/" escaping so URLs in the body keep plain slashes.
		String postDataString = properties.toString().replace("\\/", "/");

		if (postDataString == null || postDataString.length() == 0) {
			return null;
		}

		HttpPost httpPost = new HttpPost(url);
		httpPost.setHeader("Content-Type", "application/json");

		// This round-trips the text through the platform default charset. StringEntity(String)
		// then encodes it as ISO-8859-1.
		String postBody = new String(postDataString.getBytes());

		httpPost.setEntity(new StringEntity(postBody));

		return httpPost;
	}

}
