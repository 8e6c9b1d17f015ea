/*
 * Shows the page named by the launching intent's "URL" extra in a WebView with JavaScript enabled,
 * and keeps link navigation inside that view. onCreate finds the view and sets its client, then
 * loads the page through ShowUrl. The key handlers let a D-pad scroll the page and let the back,
 * 2, K or gamepad B keys close the activity.
 */
package net.selnevel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvotor.sonic4episode2.R;

import java.util.Locale;

public class GameWebView extends Activity {

	private WebView webView;

	private static final int TERM_OF_USE = 0;
	private static final int PRIVACY_POLICY = 1;

	boolean isloadURL = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gamewebview);
		
		Intent intent = getIntent();

		// get the References of views
		webView = (WebView) findViewById(R.id.android_web_view);

		// Set Properties of webView
		webView.getSettings().setJavaScriptEnabled(true);

		// This client is replaced below before any page loads, so its rule never takes effect.
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null) {
					return true;
				}
				return false;
			}
		});

		String url = intent.getStringExtra("URL");
		
		// This is the client in effect. Every link is loaded into the same view, and returning
		// true tells WebView the navigation was handled, so no other app opens it.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true; // then it is not handled by default action
			}
		});

		// Load url in a WebView
		ShowUrl(url);
	}

	void ShowUrl(String url) {
		webView.loadUrl(url);
	}

	private void loadWebView(WebView webView, String url) {
		try {
			WebViewClient client = new WebViewClient() {
				public boolean shouldOverrideUrlLoading(WebView view,
						String url) {
					if (url.contains("")) {
						return false;
					}
					return true;
				}
			};

			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setBuiltInZoomControls(true);

			// Assign Client

			webView.setWebViewClient(client);

			// Load the given string as HTML content

			webView.loadDataWithBaseURL("", url, "text/html", "UTF-8", "");

		}

		catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the default locale's language as a readable name, for example English, not as an ISO
	 * code.
	 */
	String getLanguageDevice() {
		return Locale.getDefault().getDisplayLanguage();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Each up or down press moves the page 20 pixels and keeps the horizontal offset.
		// Returning true consumes the key so the default handling does not run as well.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			webView.scrollTo(webView.getScrollX(), webView.getScrollY() - 20);

			return true;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			webView.scrollTo(webView.getScrollX(), webView.getScrollY() + 20);

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Closing happens when the key is released, not when it is pressed. Any other key goes to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_2
				|| keyCode == KeyEvent.KEYCODE_K
				|| keyCode == KeyEvent.KEYCODE_BUTTON_B) {
			finish();
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}
}
