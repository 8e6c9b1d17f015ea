package com.calvotor.sdk.agent.handler.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.calvotor.sdk.agent.listener.SGWebViewEventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Dialog class to show screen content in form of modal dialog. It contains a default 
 * implementation to provide webView.
 * 
 */
public class SGDialog extends Dialog {

	private Activity activity = null;

	private WebView webView = null;

	private SGWebViewEventListener webViewListener = null;

	private String url = null;

	/**
	 * Constructor to create an instance of SGDialog.
	 * 
	 * @param activity The activity object.
	 * @param webViewListener Event listener for callback events received from webView.
	 * @param url The screen url.
	 */
	public SGDialog(final Activity activity,
			SGWebViewEventListener webViewListener, final String url) {
		// The translucent no-title theme, together with the transparent WebView background, lets
		// the activity show behind the page.
		super(activity, android.R.style.Theme_Translucent_NoTitleBar);
		this.activity = activity;
		this.webViewListener = webViewListener;
		this.url = url;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prepareSGScreenDialog();
	}

	/**
	 * Prepares the dialog for content display.
	 * 
	 */
	private void prepareSGScreenDialog() {
		webView = new WebView(activity);
		webView.setBackgroundColor(0x00000000);
		// The view stays hidden until SGWebViewClient.onPageFinished makes it visible.
		webView.setVisibility(View.INVISIBLE);

		webView.setWebViewClient(new SGWebViewClient(webViewListener));
		webView.getSettings().setJavaScriptEnabled(true);

		RelativeLayout layout = new RelativeLayout(activity);
		layout.addView(webView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		setContentView(layout);

		webView.loadUrl(url);
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back is consumed only on ACTION_DOWN when the WebView has history. Returning
				// false lets the dialog's own back handling run.
				if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (webView.canGoBack()) {
							webView.goBack();
							return true;
						}
					}
				}
				return false;
			}
		});
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (webView != null) {
					webView.stopLoading();
				}
			}
		});
	}

	/**
	 * Javascript call back to get the list of game ids of the installed applications.
	 * 
	 */
	public void getGameIds() {
		injectJavaScript("getPackageNames()");
	}

	/**
	 * Injects and loads the javascript to webView.
	 * 
	 * @param methodName The name of the javascript method which is to be invoked.
	 */
	private void injectJavaScript(final String methodName) {
		// WebView calls must run on the UI thread. Posting here lets getGameIds and getGameStatus
		// be called from any thread.
		this.activity.runOnUiThread(new Runnable() {
			public void run() {
				if (webView != null) {
					webView.loadUrl("javascript:" + methodName);
				}
			}
		});
	}

	/**
	 * Javascript call back to get the status of more games.
	 * 
	 * @param packageNames The installed package names.
	 */
	public void getGameStatus(String packageNames) {
		if (packageNames == null || packageNames.length() == 0) {
			return;// no much point in going further
		}
		JSONObject statuses = null;
		try {
			// The input must be a JSON array of package names. The result maps each name to 1 if
			// installed and 0 if not, for example ["a.b","c.d"] becomes {"a.b":1,"c.d":0}.
			JSONArray jsonArray = new JSONArray(packageNames);
			statuses = new JSONObject();
			for (int i = 0; i < jsonArray.length(); i++) {
				String packageName = jsonArray.getString(i);
				boolean installed = false;
				try {
					if (activity.getPackageManager().getApplicationInfo(
							packageName, 0) != null) {
						installed = true;
					}
				} catch (PackageManager.NameNotFoundException e) {
					installed = false;
				} finally {
					// Done in finally so that every name gets an entry, whether or not the lookup
					// threw.
					statuses.put(packageName, installed ? 1 : 0);
				}
			}

		} catch (JSONException e) {
			// the statuses collected so far are still painted below
		} finally {
			// statuses stays null only when the input is not a JSON array, and then nothing is
			// painted.
			if (statuses != null) {
				injectJavaScript("paintGameTiles(" + statuses.toString() + ")");
			}
		}
	}
}
