/*
 * Shows a cross-promotion button and a full-screen list of promoted apps on a RelativeLayout, with
 * all state held in static fields. Initialize must come first: it stores Config, marks the button
 * hidden, builds the button on the main thread and starts ServerSync. ServerSync downloads and
 * parses the data on a worker thread, then stores it on the main thread. A click on the button
 * calls ShowGrid, which lists the stored ads; a click on an ad calls OpenStoreLink. The two state
 * ints change at once on the caller's thread, while view work goes through RunOnMainThread.
 */
package com.calvotor.ptxpromo;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.common.base.Strings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Cross-promotion grid. It fetches the promo data from Config.gridServerURL, puts a grid button on
 * the game layout and, when the button is clicked, lists the promoted apps; a click on one opens
 * its store link. Views are only touched on the main thread, and the listener is called there.
 */
public class PTXPromo {
    public static final String TAG = "PTXPromo";

    /**
     * onButtonClick fires before the list opens, onButtonVisible comes from Show/HideGridButton,
     * onServerloadedResult comes once at the end of each sync, and onGridPromotedVisible fires
     * when the list view is added or removed.
     */
    public interface GridPromoteEventListener {
        void onButtonClick();
        void onButtonVisible(boolean isVisible);
        void onServerloadedResult(boolean result);
        void onGridPromotedVisible(boolean isVisible);
    }

    // state of the promo data: -1 not synced (or the last sync failed), 0 loaded, 1 syncing
    static final int ADS_NOT_SYNCED = -1;
    static final int ADS_LOADED = 0;
    static final int ADS_SYNCING = 1;
    // state of the grid button: -1 none (not initialized), 0 hidden, 2 shown
    static final int BUTTON_NONE = -1;
    static final int BUTTON_HIDDEN = 0;
    /**
     * There is no button state 1, so IsGridButtonShown must compare with this constant.
     */
    static final int BUTTON_SHOWN = 2;

    static final String GRID_BUTTON_TEXT = "More";
    /**
     * Used for both the connect and the read timeout in Fetch.
     */
    static final int CONNECT_TIMEOUT_MS = 15000;

    /**
     * Null until Initialize, which keeps ServerSync from doing anything and DebugLog silent.
     */
    public static PTXConfiguration Config = null;

    private static RelativeLayout mLayout = null;
    private static Button mGridButton = null;
    /**
     * Non-null only while the list view is on the layout; ShowGrid sets it, and HideGrid and
     * Initialize clear it.
     */
    private static View mGridView = null;
    private static GridPromoteEventListener mListener = null;
    /**
     * Written and read only on the main thread, by the sync result and by ShowGrid.
     */
    private static PTXPromoMetaData mMetaData = null;
    private static volatile int mAdsLoadedState = ADS_NOT_SYNCED;
    private static volatile int mButtonState = BUTTON_NONE;
    /**
     * Initialize does not reset this, so an earlier SetGridButtonAvailable(false) still holds
     * after a repeat Initialize.
     */
    private static volatile boolean mButtonAvailable = true;
    private static volatile boolean mGridShown = false;

    /**
     * Puts a hidden grid button on the layout (replacing one from an earlier call) and starts a
     * server sync.
     */
    public static void Initialize(PTXConfiguration config, final RelativeLayout layout) {
        // Set before the post and before ServerSync, because CreateGridButton and the sync both
        // read it.
        Config = config;
        // When this is called off the main thread, a ShowGridButton call from the same thread
        // right afterwards posts its runnable behind this one, so the button already exists when
        // it runs.
        mButtonState = BUTTON_HIDDEN;
        RunOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Removes the button and list from an earlier Initialize, so a repeat call does
                // not leave them on the old layout.
                RemoveFromParent(mGridButton);
                RemoveFromParent(mGridView);
                mGridView = null;
                mGridShown = false;
                mLayout = layout;
                mGridButton = CreateGridButton(layout);
            }
        });
        // The sync does not wait for the button, which may still be queued on the main thread.
        ServerSync();
    }

    public static void DebugLog(String message) {
        if (Config != null && Config.DebugOutput) {
            Log.d(TAG, message);
        }
    }

    /**
     * Returns one of the ADS_ values; -1 also means the last sync failed or was rejected.
     */
    public static int getAdsLoadedState() {
        return mAdsLoadedState;
    }

    /**
     * Returns -1 before Initialize, otherwise 0 or 2.
     */
    public static int GetGridButtonState() {
        return mButtonState;
    }

    public static boolean IsGridButtonShown() {
        return mButtonState == BUTTON_SHOWN;
    }

    public static void ShowGridButton() {
        if (mButtonState == BUTTON_NONE || !mButtonAvailable) {
            DebugLog("PTXPromo : ShowGridButton ignored, state " + mButtonState + " available " + mButtonAvailable);
            return;
        }
        // An already shown button is not posted again, so the listener gets no second
        // onButtonVisible(true).
        if (mButtonState == BUTTON_SHOWN) return;
        // The state changes at once so that callers on other threads see it; the view follows
        // on the main thread.
        mButtonState = BUTTON_SHOWN;
        RunOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mGridButton != null) {
                    mGridButton.setVisibility(View.VISIBLE);
                    // RelativeLayout draws later children on top, so this raises the button above
                    // views added after it.
                    mGridButton.bringToFront();
                }
                if (mListener != null) {
                    mListener.onButtonVisible(true);
                }
            }
        });
    }

    public static void HideGridButton() {
        // Before Initialize or while already hidden, this does nothing and the listener is not
        // called.
        if (mButtonState != BUTTON_SHOWN) return;
        mButtonState = BUTTON_HIDDEN;
        RunOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mGridButton != null) {
                    mGridButton.setVisibility(View.GONE);
                }
                if (mListener != null) {
                    mListener.onButtonVisible(false);
                }
            }
        });
    }

    /**
     * Returns false before Initialize. Making the button unavailable hides it, and ShowGridButton
     * does nothing until it is available again.
     */
    public static boolean SetGridButtonAvailable(boolean isAvailable) {
        if (mButtonState == BUTTON_NONE) return false;
        mButtonAvailable = isAvailable;
        if (!isAvailable) {
            // Making the button available again does not show it; the caller must call
            // ShowGridButton.
            HideGridButton();
        }
        return true;
    }

    public static void SetGridPromoteListener(GridPromoteEventListener listener) {
        mListener = listener;
    }

    public static boolean IsGridShown() {
        return mGridShown;
    }

    /**
     * Does nothing when no list is open; clearing mGridView lets ShowGrid build a new one.
     */
    public static void HideGrid() {
        RunOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mGridView == null) return;
                RemoveFromParent(mGridView);
                mGridView = null;
                mGridShown = false;
                if (mListener != null) {
                    mListener.onGridPromotedVisible(false);
                }
            }
        });
    }

    /**
     * Fetches and parses the promo data on a background thread, then keeps it and reports the
     * result to the listener on the main thread. Does nothing while a sync is running.
     */
    public static void ServerSync() {
        // A call made while a sync is running returns without any listener callback.
        if (Config == null || mAdsLoadedState == ADS_SYNCING) return;
        mAdsLoadedState = ADS_SYNCING;
        final String url = Config.gridServerURL;
        new Thread(new Runnable() {
            @Override
            public void run() {
                PTXPromoMetaData metaData = null;
                // A missing URL still ends as a failed sync, so the listener gets false.
                if (Strings.isNullOrEmpty(url)) {
                    DebugLog("PTXPromo : no grid server URL");
                } else {
                    // Fetch returns null on any failure, which leaves metaData null and loaded
                    // false.
                    String json = Fetch(url);
                    if (json != null) {
                        try {
                            metaData = PTXPromoDataParser.ParseMetadata(json);
                        } catch (RuntimeException e) {
                            // the parser throws on values of an unexpected type
                            Log.e(TAG, "ServerSync : bad promo data : " + e);
                        }
                    }
                }
                // For example, if CheckSystem is true and IsSystemEnabled is false, the parsed
                // data is dropped; if CheckSystem is false, any parsed data counts as loaded.
                final boolean loaded = metaData != null && (!Config.CheckSystem || metaData.IsSystemEnabled);
                // A failed sync stores null over earlier data, so ShowGrid then opens an empty
                // list.
                final PTXPromoMetaData result = loaded ? metaData : null;
                RunOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mMetaData = result;
                        // The state leaves SYNCING only here, so a new ServerSync can start only
                        // after this runs.
                        mAdsLoadedState = loaded ? ADS_LOADED : ADS_NOT_SYNCED;
                        DebugLog("PTXPromo : ServerSync loaded " + loaded);
                        if (mListener != null) {
                            mListener.onServerloadedResult(loaded);
                        }
                    }
                });
            }
        }, "PTXPromoServerSync").start();
    }

    /**
     * Returns the response body of a GET, or null on a non-200 status or an IOException.
     */
    static String Fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(CONNECT_TIMEOUT_MS);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "Fetch : " + url + " answered " + code);
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Reads 4096 bytes at a time until end of stream and keeps the whole body in memory.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the response declares.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "Fetch : " + url + " failed : " + e);
            return null;
        } finally {
            // Runs on every path, including the early return for a non-200 code.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Needs Config set, and runs on the main thread from Initialize.
     */
    static Button CreateGridButton(RelativeLayout layout) {
        Context context = layout.getContext();
        Button button = new Button(context);
        button.setText(GRID_BUTTON_TEXT);
        button.setPadding(0, 0, 0, 0);

        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // For example, a size of (60, 40) at density 2.0 gives a 120 by 80 px button; a null size
        // keeps wrap_content.
        if (Config.GridButtonSize != null) {
            width = DpToPx(context, Config.GridButtonSize.x);
            height = DpToPx(context, Config.GridButtonSize.y);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        // For example, BOTTOM | LEFT aligns the button bottom-left; any other vertical value,
        // centre included, gives top, and anything but LEFT gives right.
        if (Config.gravityButton != 0) {
            int vertical = Config.gravityButton & Gravity.VERTICAL_GRAVITY_MASK;
            int horizontal = Config.gravityButton & Gravity.HORIZONTAL_GRAVITY_MASK;
            params.addRule(vertical == Gravity.BOTTOM ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(horizontal == Gravity.LEFT ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (Config.locationButton != null) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.leftMargin = Config.locationButton.x;
            params.topMargin = Config.locationButton.y;
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onButtonClick();
                }
                // ShowGrid returns at once if a list is already open.
                ShowGrid();
            }
        });
        // Starts hidden whatever mButtonState says; ShowGridButton makes it visible.
        button.setVisibility(View.GONE);
        layout.addView(button, params);
        return button;
    }

    /**
     * A full-screen list of the promoted apps' names over the game; it takes the touches meant
     * for the game until HideGrid removes it.
     */
    static void ShowGrid() {
        // A second click while the list is open does nothing.
        if (mGridView != null || mLayout == null) return;
        Context context = mLayout.getContext();
        int padding = DpToPx(context, 12);

        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setGravity(Gravity.CENTER_HORIZONTAL);
        // With no stored data (no sync yet, or a failed one), the overlay is still added but holds
        // no items.
        if (mMetaData != null && mMetaData.allAds != null) {
            for (final PTXPromoAd ad : mMetaData.allAds) {
                TextView item = new TextView(context);
                item.setText(ad.Name);
                item.setTextColor(Color.WHITE);
                item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                item.setPadding(padding, padding, padding, padding);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OpenStoreLink(ad.StoreLink);
                    }
                });
                list.addView(item);
            }
        }

        ScrollView grid = new ScrollView(context);
        // Translucent black (alpha 0xCC) over the game.
        grid.setBackgroundColor(0xCC000000);
        grid.setClickable(true);
        grid.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Added last and at full parent size, so it is drawn above the grid button.
        mLayout.addView(grid, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mGridView = grid;
        mGridShown = true;
        if (mListener != null) {
            mListener.onGridPromotedVisible(true);
        }
    }

    static void OpenStoreLink(String storeLink) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink));
        try {
            // A link that no app can open is logged instead of crashing.
            mLayout.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "OpenStoreLink : nothing can open " + storeLink);
        }
    }

    static int DpToPx(Context context, int dp) {
        // For example, 12 dp at density 2.75 gives round(33.0) = 33 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    static void RemoveFromParent(View view) {
        // Does nothing for null or for a view that is not attached.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    static void RunOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs inline, so, for example, Initialize called there
        // builds the button before ServerSync starts.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
