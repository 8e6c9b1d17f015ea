/*
 * Shows the page named by the "URL" intent extra in a WebView with JavaScript and built-in zoom
 * enabled, keeping followed links inside the same view. D-pad up and down scroll the page by 20
 * pixels, and several keys close the activity when released.
 */
package com.calvotor.f2fextension;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewActivity extends Activity {
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        String url = getIntent().getStringExtra("URL");

        webView = findViewById(R.id.webView1);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);

        // Loading the link here and returning true keeps navigation inside this WebView instead of
        // handing the link to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // The horizontal offset stays as it is, and returning true marks the key as
                // handled so the default handling is not called.
                webView.scrollTo(webView.getScrollX(), webView.getScrollY() - 20);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                webView.scrollTo(webView.getScrollX(), webView.getScrollY() + 20);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back and these keys finish the activity on release rather than stepping back through
            // WebView history.
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_K:
            case KeyEvent.KEYCODE_BUTTON_B:
                finish();
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }
}
