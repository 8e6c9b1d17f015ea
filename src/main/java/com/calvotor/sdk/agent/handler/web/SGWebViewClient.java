/*
 * Routes WebView load callbacks and navigation to an SGWebViewEventListener and to app-launch,
 * Play Store, event-logging and video intents. shouldOverrideUrlLoading tests the URL against a
 * fixed sequence of substrings and acts on the first branch that applies, returning true so the
 * WebView does not load that URL itself. onReceivedError and onPageFinished share the onError flag
 * so that a failed load does not report completion. A single static progress dialog is shared by
 * all instances: createProgressDialog shows it, and any finished page dismisses it.
 */
package com.calvotor.sdk.agent.handler.web;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvotor.sdk.agent.SGAgent;
import com.calvotor.sdk.agent.listener.SGWebViewEventListener;
import com.calvotor.sdk.util.SGLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides webView client implementation.
 * 
 */
public class SGWebViewClient extends WebViewClient {

	private static final String TAG = "SG_WEBVIEW_CLIENT : ";

	private SGWebViewEventListener webViewListener = null;
	
	/**
	 * Static, so there is one dialog across all clients; createProgressDialog dismisses any
	 * existing one first, so at most one is held here.
	 */
	private static ProgressDialog progressDialog = null;

	/**
	 * Set by onReceivedError, then read and cleared by onPageFinished.
	 */
	private boolean onError = false;

	/**
	 * Constructor to create an instance of SGWebViewClient.
	 * 
	 * @param webViewListener Event listener for callback events received from webView.
	 */
	public SGWebViewClient(SGWebViewEventListener webViewListener) {
		this.webViewListener = webViewListener;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Reveals the view, which SGDialog creates invisible, once a page has finished.
		view.setVisibility(View.VISIBLE);
		dismissProgressDialog();
		// onLoadComplete fires only if no error was reported since the previous finished page.
		if (!onError && this.webViewListener != null) {
			this.webViewListener.onLoadComplete(url);
		}
		// The error belonged to this load only.
		onError = false;
	}
	
	/**
	 * Creates and starts the progress dialog.
	 * 
	 * @param context Activity context.
	 */
	public static void createProgressDialog(final Context context) {
		dismissProgressDialog();
		progressDialog = new ProgressDialog(context);
		progressDialog
				.setMessage("Loading");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * Stops and dismiss the progress dialog.
	 */
	public static void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		// Makes the following onPageFinished skip onLoadComplete.
		onError = true;
		SGLog.logDebug(TAG, "Failed loading " + failingUrl + "," + "Error " + description);
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Order matters because the specific "/cancel/optout" and "/cancel/notoptout" checks must
		// run before the generic "/cancel" check, which both contain. With a null listener these
		// branches fall through to the later checks.
		if (Uri.parse(url).toString().contains("/login/optout")) {
			if (this.webViewListener != null) {
				this.webViewListener.handleLoginAndOptOut();
				return true;
			}
		}

		if (Uri.parse(url).toString().contains("/login/notoptout")) {
			if (this.webViewListener != null) {
				this.webViewListener.handleLoginAndNoOptOut();
				return true;
			}
		}

		if (Uri.parse(url).toString().contains("/cancel/optout")) {
			if (this.webViewListener != null) {
				this.webViewListener.handleCancelAndOptOut();
				return true;
			}
		}

		if (Uri.parse(url).toString().contains("/cancel/notoptout")) {
			if (this.webViewListener != null) {
				this.webViewListener.handleCancelAndNoOptOut();
				return true;
			}
		}

		if (Uri.parse(url).toString().contains("/logout")) {
			if (this.webViewListener != null) {
				this.webViewListener.handleLogout();
				return true;
			}
		}

		if (Uri.parse(url).toString().contains("/cancel")) {
			if (this.webViewListener != null) {
				this.webViewListener.handleCancel();
				return true;
			}
		}

		// SGScreen Events
		// Jscall - get game ids 
		if (Uri.parse(url).toString().contains("segagameids")) {
			if (this.webViewListener != null) {
				String decodeURL = Uri.decode(url);
				// skip the marker and the separator character after it
				int startIndex = decodeURL.lastIndexOf("segagameids")
						+ "segagameids".length() + 1;
				try {
					String packageNameString = decodeURL
							.substring(startIndex);
					webViewListener.onFetchGameIds(packageNameString);
				} catch (Exception e) {
					// no need to handle
				}
				// Returns true even when the marker ends the URL and substring throws, so nothing
				// is passed to the listener.
				return true;
			}
		}
		
		//segagameurl separate flow
		if(Uri.parse(url).toString().contains("segagameurl")){
			String decodeURL = Uri.decode(url);
			int startIndex = decodeURL.lastIndexOf("segagameurl") + "segagameurl".length() + 1;
			String packageNameString = null;
			try{
				packageNameString = decodeURL.substring(startIndex);
				// getLaunchIntentForPackage returns null for a package with no launcher entry, so
				// addFlags throws, and the generic catch logs it.
				Intent launchIntent = view.getContext().getPackageManager().getLaunchIntentForPackage(packageNameString);
				// Lets startActivity work when the view's context is not an Activity.
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				view.getContext().startActivity(launchIntent);
			}catch(ActivityNotFoundException e){
				SGLog.logDebug(TAG, "Failed to launch app " + packageNameString);
			}catch(Exception e){
				SGLog.logDebug(TAG, "Failed to launch app " + packageNameString);
			}
			
			return true;
		}

		// Jscall - launch play store app
		if (Uri.parse(url).toString().contains("play.google.com")) {
			String decodeURL = Uri.decode(url);
			int lastIndex = decodeURL.lastIndexOf("details?");
			try{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://"
						+ decodeURL.substring(lastIndex)));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				view.getContext().startActivity(intent);
			}catch(ActivityNotFoundException e){
				SGLog.logDebug(TAG, "Failed to launch play store app " + decodeURL);
			}catch(Exception e){
				SGLog.logDebug(TAG, "Failed to launch play store app " + decodeURL);
			}			
			return true;
		}

		// Jscall - Capture events logging.
		if (Uri.parse(url).toString().contains("SG_EVENTS")) {
			String decodeURL = Uri.decode(url);
			int lastIndex = decodeURL.lastIndexOf("SG_EVENTS");
			// take the jsonString in url
			try {
				// The payload is a JSON array of objects; optString yields an empty string for a
				// missing "event" or "value" key. A failure partway through leaves the earlier
				// events already logged.
				String jsonString = decodeURL.substring(lastIndex
						+ "SG_EVENTS".length() + 1);
				JSONArray eventsArray = new JSONArray(jsonString);
				for (int i = 0; i < eventsArray.length(); i++) {
					JSONObject jsonObject = eventsArray.getJSONObject(i);
					SGAgent.logEvent(jsonObject.optString("event"),
							jsonObject.optString("value"));
				}
			} catch (JSONException e) {
				SGLog.logDebug(TAG, "Failed to process more games log events");
			}catch(Exception e){
				SGLog.logDebug(TAG, "Failed to process more games log events");
			}
			return true;
		}

		// Jscall - play videos
		if (Uri.parse(url).toString().contains("SG_EVENT_VIDEO")) {
			// The text after the marker and one separator character is opened as a URI with
			// ACTION_VIEW. Unlike the other launches, no FLAG_ACTIVITY_NEW_TASK is added.
			String decodeURL = Uri.decode(url);
			int lastIndex = decodeURL.lastIndexOf("SG_EVENT_VIDEO");
			try {
				String vidUrl = decodeURL.substring(lastIndex
						+ "SG_EVENT_VIDEO".length() + 1);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(vidUrl));
				view.getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				SGLog.logDebug(TAG, "Failed to play more games video");
			}
			catch(Exception e){
				SGLog.logDebug(TAG, "Failed to play more games video");
			}
			return true;
		}

		// Returning false lets the WebView load any URL that matched no handled branch.
		return false;
	}

}
