package com.calvotor.sdk.agent.handler.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calvotor.sdk.lib.util.Base64Coder;
import com.calvotor.sdk.util.SGLog;
import com.calvotor.sdk.util.SGSharedUtil;
import com.calvotor.sdk.util.SGSharedVars;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * This class provides util methods for constructing the metrics request. It compress, encrypt 
 * params.
 * 
 */
public final class SGMetricsHelper {

	private static final String TAG = "SG_METRICS_HELPER : ";

	/**
	 * Compress the input data with GZip format.
	 * 
	 * @param data The input byte array.
	 * @return compressed byte array.
	 */
	private static byte[] compressAsGZip(byte[] data) {
		// A null input throws IllegalArgumentException. An IOException while compressing returns
		// null instead.
		if (data != null) {
			byte[] byteResponse = null;

			try {
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

				GZIPOutputStream gzipOutputStream = new GZIPOutputStream(
						outputStream);

				gzipOutputStream.write(data);

				// The GZIP stream must be closed before toByteArray() so the remaining deflated
				// data and the GZIP trailer are written to outputStream. Reading the bytes earlier
				// gives a truncated stream.
				gzipOutputStream.close();

				byteResponse = outputStream.toByteArray();

				outputStream.close();

			} catch (IOException ioException) {
				SGLog.logError(TAG, ioException.getMessage());
			}

			return byteResponse;
		}

		throw new IllegalArgumentException();
	}

	
	/**
	 * Encrypts the string (input) to AES format with the given key.
	 * 
	 * @param key The secret key.
	 * @param input The String to encrypt.
	 * @return encrypted string.
	 */
	static String encryptAsAES(final String key, final String input) {
		byte[] encrypted = null;
		
		try {

			// The MD5 digest is always 16 bytes, so the AES key is 128-bit. If getMD5 returns
			// null, SecretKeySpec throws and the method returns null.
			SecretKeySpec secretKey = new SecretKeySpec(getMD5(key), "AES");

			Cipher c = Cipher.getInstance("AES");

			c.init(Cipher.ENCRYPT_MODE, secretKey);
			encrypted = c.doFinal(input.getBytes());
		} catch (Exception exception) {
			SGLog.logError(TAG, exception.getMessage());
		}
		// The ciphertext is returned as hex, which is twice its byte length: 32 bytes become 64
		// characters. It is null if any step failed.
		return encrypted != null?SGSharedUtil.convertToHex(encrypted):null;
	}

	/**
	 * Calculates the md5 value for the given string.
	 * 
	 * @param input The input string.
	 * @return The MD5 value of input string.
	 */
	private static byte[] getMD5(final String input) {
		try {
			byte[] bytes = input.getBytes("UTF-8");

			MessageDigest md = MessageDigest.getInstance("MD5");

			return md.digest(bytes);

		} catch (Exception exception) {
			// Any failure yields null rather than an exception, so callers must handle a null
			// digest.
			return null;
		}
	}

	/**
	 * Constructs the HttpPost object with required parameters and headers.
	 * 
	 * @param postDataObject JSON object containing the post data.
	 * @param sharedVars Shared values providing the mat id, game id and API key.
	 * @return Constructed HttpPost object.
	 */
	public static HttpPost constructHttpPost(final JSONObject postDataObject,
			SGSharedVars sharedVars) {
		// JSONObject.toString() escapes "/" as "\/". This replace puts plain slashes back before
		// the payload is compressed.
		String requestData = postDataObject.toString().replace("\\/", "/");

		if (requestData == null || requestData.length() == 0) {
			return null;
		}

		HttpPost httpPost = new HttpPost("http://metrics.example/mtrs");

		httpPost.setHeader("Content-Type",
				"application/x-www-form-urlencoded");
		/**
		 * Compress and encode the request data with base64coder
		 */
		String base64String = new String(Base64Coder
				.encode(compressAsGZip(requestData
								.getBytes())));

		String matId = sharedVars.getKey("mat_id");

		// The fields are concatenated with no separators, in a fixed order, and hashed as "h".
		// With a base64 length of 120, the text ends in "1.0android120" followed by the API key.
		// Reordering or adding fields changes the hash.
		String storedProperties = matId
				+ sharedVars.getSegaGameId()
				+ "1.0"
				+ "android"
				+ base64String.length()
				+ sharedVars.getSegaAPIKey();

		// The same fields as above, without the API key, are joined with "||" and AES-encrypted as
		// "p". For example: "...||1.0||android||120". Both use the length of the base64 text
		// before URL encoding.
		String responseParams = matId + "||" + sharedVars.getSegaGameId()
				+ "||" + "1.0" + "||" + "android" + "||"
				+ base64String.length();

		// URL encoding turns the '+', '/' and '=' that base64 may contain into percent escapes, so
		// they survive form decoding.
		String postParams = String
				.format("l=%s&h=%s&p=%s", URLEncoder
						.encode(base64String), SGSharedUtil
						.getSHA1(storedProperties), encryptAsAES(
								"AES_KEY_PLACEHOLDER", responseParams));

		try {
			// If the entity cannot be built, the post is still returned, but with no body.
			httpPost.setEntity(new StringEntity(postParams));

		} catch (UnsupportedEncodingException unsupportedEncodingException) {
			SGLog.logError(TAG, "Unsupported Encoding"
					+ unsupportedEncodingException.getMessage());
		}

		return httpPost;
	}

	/**
	 * Checks the type of connectivity WI-FI, Mobile data or None, if both are connected it 
	 * returns WI-FI.
	 * 
	 * @param context activity context.
	 * @return user network type in byte: 0 for WI-FI, 1 for mobile data, -1 for none.
	 */
	public static byte getUserNetworkType(Context context){
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is checked first, so a device with both connections reports 0. getNetworkInfo
		// returns null for a type the device lacks.
		NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting()){
			return 0;
		}else{
			networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			
			if(networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting()){
				return 1;
			}else{
				return -1;
			}
		}
	}
	
}
