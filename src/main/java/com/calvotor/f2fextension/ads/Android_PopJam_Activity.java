/*
 * Hosts the PopJam video feed in a full-screen WebView activity and reports each step of its life
 * to native code through F2FAndroidJNI.callbackPopJam. openPopJamActivity marks the feed shown,
 * reports POPJAM_SHOW and starts the activity. onCreate builds the layout and web view, onStart
 * loads the feed URL, and onPageFinished swaps the loading icon for the page. Static fields hold
 * the live instance and the visibility flags, so the static queries can answer without an
 * instance. Fullscreen video from the page moves into a separate landscape container and must be
 * hidden before a back press can close the activity.
 */
package com.calvotor.f2fextension.ads;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.f2fextension.R;

import java.io.IOException;
import java.net.URL;

public class Android_PopJam_Activity extends Activity {
    /**
     * Current instance, set in onCreate and onResume and cleared in onStop; getPopJamMainlayout
     * returns null while it is unset.
     */
    private static Activity mActivityRef = null;
    /**
     * True only between onResume and onPause of the activity.
     */
    private static boolean mIsFullyVisible = false;
    /**
     * Set by openPopJamActivity before the activity starts and cleared only by the back press that
     * closes it, so it stays true while the activity is stopped in the background.
     */
    private static boolean mIsShow = false;

    private WebView mWebView = null;
    private View mImgLoading = null;
    private View mBtnBackPopJam = null;
    private View mPopJamViewContainer = null;

    /**
     * Fullscreen video view handed over by the web page; it is non-null exactly while fullscreen
     * is shown, which is what inCustomView tests.
     */
    private View mCustomView;
    private FrameLayout mCustomViewContainer;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private myWebChromeClient mWebChromeClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.popjam_activity);
        mActivityRef = this;

        mPopJamViewContainer = findViewById(R.id.popjam_view_container);

        mWebView = (WebView) this.findViewById(R.id.pj_web_view);
        mImgLoading = this.findViewById(R.id.pj_icon_loading);
        mBtnBackPopJam = this.findViewById(R.id.btn_back_popjam);
        mCustomViewContainer = (FrameLayout) findViewById(R.id.customViewContainer);
        mWebChromeClient = new myWebChromeClient();

        mBtnBackPopJam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        RelativeLayout layoutTop = (RelativeLayout)findViewById(R.id.layout_popjam_top);
        RelativeLayout layoutMid = (RelativeLayout)findViewById(R.id.layout_popjam_mid);
        RelativeLayout layoutBot = (RelativeLayout)findViewById(R.id.layout_popjam_bot);

        // Width is converted to density-independent pixels so the split follows physical size,
        // e.g. 1080 px at density 3.0 gives 360 dp and keeps the default 0.8/0.1/0.1 weights.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float deviceWidth = (float) metrics.widthPixels / metrics.density;

        float mainButtonWeight = 0.8f;
        float secondButtonWeight = 0.1f;
        float lastButtonWeight = 0.1f;

        // In every branch the three weights add up to 1; wider screens give the middle area a
        // larger share, narrower screens give the top and bottom bars more.
        if (deviceWidth > 400) {
            mainButtonWeight = 0.85f;
            secondButtonWeight = 0.075f;
            lastButtonWeight = 0.075f;
        } else if (deviceWidth < 200) {
            mainButtonWeight = 0.75f;
            secondButtonWeight = 0.125f;
            lastButtonWeight = 0.125f;
        }

        // Height 0 with a weight lets the parent LinearLayout divide its height by these shares.
        layoutTop.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, secondButtonWeight));
        layoutMid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, mainButtonWeight));
        layoutBot.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, lastButtonWeight));


        View btnPopJamVideoFeed = findViewById(R.id.btn_popjam_video_feed);
        View btnPopJamNewFeed = findViewById(R.id.btn_popjam_new_feed);
        // Both feed buttons are hidden, and nothing in this activity shows them again.
        btnPopJamVideoFeed.setVisibility(View.INVISIBLE);
        btnPopJamNewFeed.setVisibility(View.INVISIBLE);


        // Configure the webview
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        // The cache is bypassed so each load fetches the feed fresh, and a fixed user agent string
        // is sent with every request.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUserAgentString("Mozilla/4.0 (compatible; MSIE 5.01; Windows NT 5.0)");

        mWebView.setWebViewClient(new WebViewClient() {
            // Hides the loading icon, shows the web view and reports POPJAM_WEBVIEW_LOADED; the
            // visibility set here is what onStart, onResume and onPause check.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mImgLoading.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                F2FAndroidJNI.callbackPopJam(Android_PopJam.POPJAM_WEBVIEW_LOADED);
            }

            // Only URLs containing the PopJam deeplink prefix stay in the web view, where the
            // default super call returns false and lets it load them. Any other URL, including one
            // that URL cannot parse, goes to another app through ACTION_VIEW, and returning true
            // cancels the load in the web view.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    URL link = new URL(url);
                    if (link.toString().contains("https://sdk.popjam.com/deeplink")) {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                } catch (IOException e) {
                    // a scheme URL does not know (market:, tel:) is no PopJam link, so it opens outside
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                Android_PopJam_Activity.mActivityRef.startActivity(intent);
                return true;
            }
        });
        mWebView.setWebChromeClient(mWebChromeClient);
        F2FAndroidJNI.callbackPopJam(Android_PopJam.POPJAM_INIT_VIEW);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The feed is loaded only while onPageFinished has not yet made the web view visible, so
        // coming back after a load does not reload it; resumeTimers undoes the pauseTimers from a
        // back press.
        if (mWebView == null || mWebView.getVisibility() != View.VISIBLE) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(Android_PopJam.getVideoFeedUrl());
                    mWebView.resumeTimers();
                    mWebView.onResume();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivityRef = this;
        // POPJAM_FULLY_SHOW is reported on every resume, not only the first.
        F2FAndroidJNI.callbackPopJam(Android_PopJam.POPJAM_FULLY_SHOW);
        mIsFullyVisible = true;
        if (mWebView != null && mWebView.getVisibility() == View.VISIBLE) {
            mWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        // The flag is cleared before super so queries made during the pause already see the
        // activity as not fully visible.
        mIsFullyVisible = false;
        super.onPause();
        if (mWebView != null && mWebView.getVisibility() == View.VISIBLE) {
            mWebView.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Fullscreen is left first, so portrait orientation is restored and the exit is reported
        // before the instance reference is dropped.
        if(inCustomView()) {
            hideCustomView();
        }
        mActivityRef = null;
        F2FAndroidJNI.callbackPopJam(Android_PopJam.POPJAM_FULLY_HIDE);
    }

    @Override
    public void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The first back press only leaves fullscreen video. A back press outside fullscreen tears
        // down the web view state, reports POPJAM_HIDE, clears mIsShow and finishes through super.
        if(inCustomView()) {
            hideCustomView();
        }
        else {
            mWebView.clearHistory();
            mWebView.clearCache(true);
            mWebView.onPause();
            mWebView.removeAllViews();
            mWebView.destroyDrawingCache();
            mWebView.pauseTimers();
            F2FAndroidJNI.callbackPopJam(Android_PopJam.POPJAM_HIDE);
            mIsShow = false;
            super.onBackPressed();
        }
    }

    /**
     * Moves page video between the web view layout and mCustomViewContainer, switching orientation
     * and reporting each fullscreen change to native code.
     */
    class myWebChromeClient extends WebChromeClient {
        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            // The requested orientation is ignored; fullscreen always uses landscape.
            onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // A second fullscreen request while one is open is refused: its callback is told at
            // once that the view is hidden, an exit is reported, and the first view stays in
            // place.
            if(mCustomView != null) {
                callback.onCustomViewHidden();
                F2FAndroidJNI.callbackPopJam(Android_PopJam.POPJAM_VIDEO_FEED_EXIT_FULLSCREEN);
                return;
            }
            mCustomView = view;
            mPopJamViewContainer.setVisibility(View.GONE);
            mCustomViewContainer.setVisibility(View.VISIBLE);
            mCustomViewContainer.addView(view);
            mCustomViewCallback = callback;
            mActivityRef.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            F2FAndroidJNI.callbackPopJam(Android_PopJam.POPJAM_VIDEO_FEED_ENTER_FULLSCREEN);
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // Nothing is restored when no fullscreen view is open, so a repeated hide call does
            // nothing.
            if(mCustomView == null)
                return;

            mPopJamViewContainer.setVisibility(View.VISIBLE);
            mCustomViewContainer.setVisibility(View.GONE);
            mCustomView.setVisibility(View.GONE);
            mCustomViewContainer.removeView(mCustomView);
            // Tells the page its fullscreen view is gone; clearing mCustomView afterwards lets the
            // next show request be accepted.
            mCustomViewCallback.onCustomViewHidden();
            mCustomView = null;
            mActivityRef.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            F2FAndroidJNI.callbackPopJam(Android_PopJam.POPJAM_VIDEO_FEED_EXIT_FULLSCREEN);
        }
    }

    public boolean inCustomView() {
        return (mCustomView != null);
    }

    /**
     * Routes through the chrome client so the same restore steps and exit callback run as when the
     * page itself ends fullscreen.
     */
    public void hideCustomView() {
        mWebChromeClient.onHideCustomView();
    }

    public static void openPopJamActivity(Activity mainActivity) {
        // The flag and POPJAM_SHOW are set before startActivity, so both are in place before
        // onCreate runs.
        mIsShow = true;
        F2FAndroidJNI.callbackPopJam(Android_PopJam.POPJAM_SHOW);
        Intent intentMain = new Intent(mainActivity, Android_PopJam_Activity.class);
        mainActivity.startActivity(intentMain);
    }

    public static android.widget.RelativeLayout getPopJamMainlayout() {
        // Returns null whenever no instance is current, e.g. after onStop.
        if (mActivityRef == null)
            return null;

        return (RelativeLayout) mActivityRef.findViewById(R.id.popjam_activity_layout);
    }

    public static boolean isPopJamViewFullyVisible() {
        return mIsFullyVisible;
    }
    public static boolean isPopJamInShown() {
        return mIsShow;
    }
}
