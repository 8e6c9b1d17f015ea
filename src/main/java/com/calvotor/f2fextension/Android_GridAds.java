package com.calvotor.f2fextension;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.calvotor.RESULT;
import com.calvotor.ptxpromo.PTXConfiguration;
import com.calvotor.ptxpromo.PTXPromo;
import com.calvotor.ptxpromo.Version;

import java.util.Locale;

public class Android_GridAds
{
    private Activity mActivity = null;
    private RelativeLayout mMainLayout = null;

    public static final String TAG_NAME                 = "GRID BUTTON";

    public static final int GRID_CALLBACK_HIDE          = 0;
    public static final int GRID_CALLBACK_SHOW          = 1;
    public static final int GRID_CALLBACK_INIT          = 2;

    public static final int GRID_CALLBACK_GRID_BUTTON_SHOW = 3;
    public static final int GRID_CALLBACK_GRID_BUTTON_HIDE = 4;

    public static final int POS_TOP_LEFT    = 0;
    public static final int POS_TOP_RIGHT   = 1;
    public static final int POS_BOTTOM_LEFT = 2;
    public static final int POS_BOTTOM_RIGHT= 3;


    private static String name_router_grid  = "boom_router";
    private static String name_url_grid     = "boom";
    private static int pos_grid             = POS_TOP_RIGHT;
    private static int size_x_gridBtn       = 64;// default button size in dp
    private static int size_y_gridBtn       = 64;

    public  boolean needToShowGridButton    = false;

    public static PTXConfiguration gridConfig = null;
    
    private int dpToPx(int dp)
    {
        float density = mActivity.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 64 dp at density 2.0 gives 128 px.
        return Math.round(dp * density);
    }

    /**
     * Maps pos_grid to a Gravity for the promo button; any value outside POS_* falls back to
     * top-right.
     */
    private int GetPosGrid()
    {
        switch(pos_grid)
        {
            case POS_BOTTOM_LEFT:
                return Gravity.BOTTOM | Gravity.LEFT;
            case POS_BOTTOM_RIGHT:
                return Gravity.BOTTOM | Gravity.RIGHT;
            case POS_TOP_LEFT:
                return Gravity.TOP | Gravity.LEFT;
            case POS_TOP_RIGHT:
                return Gravity.TOP | Gravity.RIGHT;
            default:
                return Gravity.TOP | Gravity.RIGHT;
        }
    }

    /**
     * Builds the button's top-left pixel corner for absolute placement. For top-right on a 1080 px
     * wide screen at density 3.0 it gives x = 1080 - 193 = 887, y = 0. Unknown positions fall back
     * to the origin, not to top-right as GetPosGrid does.
     */
    private Point getLocationButtonGrid()
    {
        Point sizeScreen = Android_Utils.getScreenSize();

        Point locationBtn = new Point();
        switch(pos_grid)
        {
            case POS_BOTTOM_LEFT:
                locationBtn.set(0, sizeScreen.y - dpToPx(size_y_gridBtn));
                break;
            case POS_BOTTOM_RIGHT:
                locationBtn.set(sizeScreen.x - dpToPx(size_x_gridBtn), sizeScreen.y - dpToPx(size_y_gridBtn));
                break;
            case POS_TOP_LEFT:
                locationBtn.set(0, 0);
                break;
            case POS_TOP_RIGHT:
                locationBtn.set(sizeScreen.x - dpToPx(size_x_gridBtn), 0);
                break;
            default:
                locationBtn.set(0, 0);
        }

        return locationBtn;
    }

    /**
     * Returns S_OK only when ads are loaded (state 0), the button exists and is in the expected
     * state, and the user has not removed ads. The order of checks decides which non-OK code the
     * caller sees.
     */
    private RESULT getStateGrid(int state)
    {
        // Any ads state other than 0 reports S_EMPTY before the button is looked at.
        if (PTXPromo.getAdsLoadedState() != 0)
        {
            return RESULT.S_EMPTY;
        }

        // Grid button is not exist
        int btnStatus = PTXPromo.GetGridButtonState();
        if (btnStatus == -1)
        {
           return RESULT.S_NULL_POINTER;
        }
        else if (btnStatus != state) // grid button is not on the expecting state
        {
            return RESULT.S_ERROR;
        }

        // S_PAUSE means the button is in place but ads were removed by purchase. Callers choose
        // whether to act on it.
        if (Android_IAB.stateUserRemoveAds() == 1)
            return RESULT.S_PAUSE;

        return RESULT.S_OK;
    }

    public Android_GridAds( Activity activity, RelativeLayout mainLayout )
    {
        this.mActivity = activity;
        this.mMainLayout = mainLayout ;

        // The config is built only once per process. Later instances reuse it, so position, size
        // and router changes made after the first construction do not reach it.
        if ( PTXPromo.Config == null)
        {
            PTXPromo.Config = new PTXConfiguration();

            // The phone's language (ex: "en", "ger", "sp", "fr", "jp", etc.)
            String lang = Locale.getDefault().getLanguage();
            // Only the languages listed below get their own id. Every other locale keeps
            // "default".
            PTXPromo.Config.LanguageId = "default";

            if (lang.startsWith("fr")) {
                PTXPromo.Config.LanguageId = "fr";
            } else if (lang.startsWith("es")) {
                PTXPromo.Config.LanguageId = "sp";
            } else if (lang.startsWith("de")) {
                PTXPromo.Config.LanguageId = "ge";
            } else if (lang.startsWith("it")) {
                PTXPromo.Config.LanguageId = "it";
            } else if (lang.startsWith("pt")) {
                PTXPromo.Config.LanguageId = "br";
            } else if (lang.startsWith("ru")) {
                PTXPromo.Config.LanguageId = "ru";
            }

            PTXPromo.Config.RouterPropertyName = name_router_grid;

            // A "Version" object containing the AppVersion
            PTXPromo.Config.AppVersion = new Version("1.7.7");

            PTXPromo.Config.DevelopmentMode = false;
            PTXPromo.Config.DebugOutput = false;

            PTXPromo.Config.CheckSystem = false;
            PTXPromo.Config.gravityButton   = GetPosGrid();
            // Size is passed in dp as set. The pixel conversion is applied only to the absolute
            // location below.
            PTXPromo.Config.GridButtonSize  = new Point(size_x_gridBtn, size_y_gridBtn);

            // On API 24/25 the button is placed by absolute location instead of gravity
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1)
            {
                // NO_GRAVITY makes the promo library use locationButton, so both fields must
                // change together.
                PTXPromo.Config.gravityButton = Gravity.NO_GRAVITY;
                PTXPromo.Config.locationButton = getLocationButtonGrid();
            }
        }

        // You need a Context variable to initialize PTXPromo: each instance's own activity.
        PTXPromo.Config.Context = this.mActivity;

        // Initializing
        PTXPromo.Initialize(PTXPromo.Config, mMainLayout);
		
        F2FAndroidJNI.CallbackGridAds(GRID_CALLBACK_INIT);
    }

    /**
     * @return S_OK if the grid button was requested to show
     */
    public RESULT isNeedToShowGridButton()
    {
        if (needToShowGridButton)
           return RESULT.S_OK;

        return RESULT.S_FAILED;
    }

    /**
     * Show the grid button
     * @return S_OK if grid button is show
     */
    public RESULT showGridButton()
    {
        // Showing expects the button in state 0.
        RESULT state = getStateGrid(0);

        if (state == RESULT.S_OK)
            PTXPromo.ShowGridButton();

        // The request is remembered even when the button could not be shown yet, so
        // isNeedToShowGridButton can report a pending show.
        needToShowGridButton = true;
        Log.v(TAG_NAME, "Show Grid Button");
        return state;
    }

    /**
     * Hide the grid button
     * @return S_OK if hide the grid button
     */
    public RESULT hideGridButton()
    {
        // Hiding requires the button to be visible; otherwise nothing changes, including
        // needToShowGridButton.
        if ( !PTXPromo.IsGridButtonShown())
            return RESULT.S_ERROR;

        // Hiding expects the button in state 2. S_PAUSE is accepted so a visible button is still
        // removed after ads are bought.
        RESULT state = getStateGrid(2);
        if (state == RESULT.S_OK || state == RESULT.S_PAUSE)
            PTXPromo.HideGridButton();

        needToShowGridButton = false;
        Log.v(TAG_NAME, "Hide Grid Button");
        return state;
    }

    public RESULT isGridVisible()
    {
        if( PTXPromo.IsGridButtonShown() )
            return RESULT.S_OK;

        return RESULT.S_FAILED;
    }

    /**
     * Set whether the grid button is available
     * @return S_OK if the function is completed
     */
    public RESULT setGridButtonAvailable(boolean available)
    {
        if (PTXPromo.SetGridButtonAvailable(available))
            return RESULT.S_OK;
        else
            return RESULT.S_FAILED;
    }

    /**
     * Sync with the promo server when the ads state is not loaded yet
     * @return S_OK if a sync was started
     */
    public RESULT refreshGridButtonState()
    {
        // Only the unloaded state (-1) triggers a sync. Loaded or other states return S_FAILED
        // without contacting the server.
        if (PTXPromo.getAdsLoadedState() == -1)
            PTXPromo.ServerSync();
        else
            return RESULT.S_FAILED;

        return RESULT.S_OK;
    }

    /**
     * Set the grid button position
     * @param position to set position button POS_TOP_LEFT...POS_BOTTOM_RIGHT
     */
    public static RESULT setGridPos(int position)
    {
        // Not range-checked. It only takes effect if set before the first Android_GridAds builds
        // the config.
        pos_grid = position;
        return RESULT.S_OK;
    }

    /**
     * Set name router and url
     */
    public static RESULT setGridRouter( String routerName, String urlName)
    {
        name_router_grid = routerName;
        name_url_grid = urlName;

        return RESULT.S_OK;
    }

    /**
     * Set the size button grid dp
     * @param x size width (dp)
     * @param y size height (dp)
     */
    public static RESULT setGridSize(int x, int y)
    {
        size_x_gridBtn = x;
        size_y_gridBtn = y;

        return RESULT.S_OK;
    }

    /**
     * Listen event of grid button
     * @param event listener for grid promote events
     */
    public void setGridEventListener(PTXPromo.GridPromoteEventListener event)
    {
        PTXPromo.SetGridPromoteListener(event);
    }

    /**
     * Check if Opening grid button
     * @return true if grid promo is showing feed
     */
    public static boolean isGridShown()
    {
        return PTXPromo.IsGridShown();
    }

    /**
     * BackKey event
     */
    public static void onBackKey()
    {
        // HideGrid touches views, so it is posted to the UI thread. The call returns before the
        // grid is hidden.
        Android_Utils.getActivity().runOnUiThread(new Runnable()
        {
            public void run() {
                PTXPromo.HideGrid();
            }
        });
    }

}
