/*
 * Sets up the PTXPromo cross-promotion grid button for an activity and wraps its show, hide and
 * state queries as RESULT codes. The static setters feed the shared configuration, so they matter
 * only if called before PTXPromo.Config is first built here. showGridButton and hideGridButton
 * gate on getStateGrid. A show that cannot happen yet is remembered in the static
 * mPendingShowGridButton flag, exposed through isPendingShowGridButton.
 */
package com.calvotor.f2fextension.ads;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.calvotor.RESULT;
import com.calvotor.f2fextension.Android_IAB;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.ptxpromo.PTXConfiguration;
import com.calvotor.ptxpromo.PTXPromo;
import com.calvotor.ptxpromo.Version;

import java.util.Locale;

/**
 * Wraps the PTXPromo grid button and configures it once per process: the shared configuration is
 * only built while PTXPromo.Config is still null, and takes each new instance's activity.
 */
public class Android_GridAds {
    /** ALL DEFINE */
    public static final String TAG_NAME = "GRID BUTTON";

    /**
     * Holds one of the POS_* values; the default 1 is POS_TOP_RIGHT. A value outside 0 to 3 falls
     * back to top-right gravity and to location (0,0) on API 24 and 25.
     */
    private static int pos_grid = 1;
    private static String name_router_grid = "boom_router";
    private static String name_url_grid = "boom";
    private static String url_grid_server = "https://promo-grid.example/info";
    /**
     * These sizes are passed unchanged as GridButtonSize. They are converted with dpToPx only when
     * computing the explicit button location.
     */
    private static int size_x_gridBtn = 64;
    private static int size_y_gridBtn = 64;
    //define grid function
    //callback message with size
    static public final int GRID_CALLBACK_HIDE = 0;
    static public final int GRID_CALLBACK_SHOW = GRID_CALLBACK_HIDE+1;
    static public final int GRID_CALLBACK_INIT = GRID_CALLBACK_SHOW+1;
    static public final int GRID_CALLBACK_GRID_BUTTON_SHOW = GRID_CALLBACK_INIT+1;
    static public final int GRID_CALLBACK_GRID_BUTTON_HIDE = GRID_CALLBACK_GRID_BUTTON_SHOW+1;

    static public final int POS_TOP_LEFT = 0;
    static public final int POS_TOP_RIGHT = 1;
    static public final int POS_BOTTOM_LEFT = POS_TOP_RIGHT+1;
    static public final int POS_BOTTOM_RIGHT = POS_BOTTOM_LEFT+1;

    /** END ALL DEFINE*/
    //cache
    private Activity mActivity;
    private RelativeLayout mMainLayout;

    /**
     * Static, so shared by every instance. It is set when showGridButton is refused and cleared by
     * hideGridButton.
     */
    private static boolean mPendingShowGridButton = false;


    public static PTXConfiguration gridConfig = null;


    public Android_GridAds(Activity activity,RelativeLayout mainLayout){
        mActivity = activity;
        mMainLayout = mainLayout;
        if (PTXPromo.Config == null) {
            PTXPromo.Config = new PTXConfiguration();
            String deviceLanguage = Locale.getDefault().getLanguage();

            // Languages without a mapping keep "default". Matching is by prefix of the language
            // code, so "pt" maps to "br" and "de" maps to "ge".
            PTXPromo.Config.LanguageId = "default";
            if (deviceLanguage.startsWith("fr")) {
                PTXPromo.Config.LanguageId = "fr";
            } else if (deviceLanguage.startsWith("es")) {
                PTXPromo.Config.LanguageId = "sp";
            } else if (deviceLanguage.startsWith("de")) {
                PTXPromo.Config.LanguageId = "ge";
            } else if (deviceLanguage.startsWith("it")) {
                PTXPromo.Config.LanguageId = "it";
            } else if (deviceLanguage.startsWith("pt")) {
                PTXPromo.Config.LanguageId = "br";
            } else if (deviceLanguage.startsWith("ru")) {
                PTXPromo.Config.LanguageId = "ru";
            }

            PTXPromo.Config.RouterPropertyName = name_router_grid;
            PTXPromo.Config.AppVersion  = new Version("1.7.7");
            PTXPromo.Config.DevelopmentMode = false;
            PTXPromo.Config.DebugOutput = false;
            PTXPromo.Config.CheckSystem = false;
            PTXPromo.Config.gravityButton = GetPosGrid();
            PTXPromo.Config.GridButtonSize = new Point(size_x_gridBtn, size_y_gridBtn);

            // DevelopmentMode was set false just above, so this branch runs whenever the
            // configuration is built. The URL gains title, version and a lower-cased region, so
            // region "US" becomes country=us.
            if (!PTXPromo.Config.DevelopmentMode) {
                PTXPromo.Config.gridServerURL = url_grid_server;

                PTXPromo.Config.gridServerURL += "?title=" + name_url_grid;
                PTXPromo.Config.gridServerURL += "&version=" + Android_Utils.getVersionName();
                String regionCode = Android_Utils.getRegionCode().toLowerCase();
                PTXPromo.Config.gridServerURL += "&country=" + regionCode;
            }

            // On API 24 and 25 gravity is set to 0 and an explicit pixel position is used instead,
            // computed from the current screen size.
            if( Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1){
                PTXPromo.Config.gravityButton = 0;
                PTXPromo.Config.locationButton = getLocationButtonGrid();
            }
        }
        // These lines run for every construction, including when the configuration already exists,
        // so the latest activity and layout are the ones PTXPromo gets.
        PTXPromo.Config.Context = mActivity;
        PTXPromo.Initialize(PTXPromo.Config, mMainLayout);
        F2FAndroidJNI.callbackGridAds(GRID_CALLBACK_INIT);
    }
    /**
     * Maps pos_grid to Gravity flags, with TOP|RIGHT for any unmatched value.
     */
    private int GetPosGrid() {
        int gravity = Gravity.TOP|Gravity.RIGHT;
        switch (pos_grid) {
            case Android_GridAds.POS_TOP_LEFT:
                gravity = Gravity.TOP|Gravity.LEFT;
                break;
            case Android_GridAds.POS_TOP_RIGHT:
                gravity = Gravity.TOP|Gravity.RIGHT;
                break;
            case Android_GridAds.POS_BOTTOM_LEFT:
                gravity = Gravity.BOTTOM|Gravity.LEFT;
                break;
            case Android_GridAds.POS_BOTTOM_RIGHT:
                gravity = Gravity.BOTTOM|Gravity.RIGHT;
                break;
        }

        return gravity;
    }
    /**
     * Rounds to the nearest pixel. For example, 64 dp at density 2.0 gives 128 px.
     */
    private int dpToPx(int dp) {
        float density = mActivity.getResources().getDisplayMetrics().density;
        return Math.round((float) dp * density);
    }
    /**
     * Example for POS_TOP_RIGHT on a 1080-pixel-wide screen with 64 dp at density 3.0: the button
     * width is 192 px, so x = 888 and y = 0.
     */
    private Point getLocationButtonGrid() {
        Point locationBtnGrid = new Point(0,0);
        Point screenSize = Android_Utils.getScreenSize();
        switch (pos_grid) {
            case Android_GridAds.POS_TOP_LEFT:
                locationBtnGrid.x = 0;
                locationBtnGrid.y = 0;
                break;
            case Android_GridAds.POS_TOP_RIGHT:
                locationBtnGrid.x = screenSize.x - dpToPx(size_x_gridBtn);
                locationBtnGrid.y = 0;
                break;
            case Android_GridAds.POS_BOTTOM_LEFT:
                locationBtnGrid.x = 0;
                locationBtnGrid.y = screenSize.y - dpToPx(size_y_gridBtn);
                break;
            case Android_GridAds.POS_BOTTOM_RIGHT:
                locationBtnGrid.x = screenSize.x - dpToPx(size_x_gridBtn);
                locationBtnGrid.y = screenSize.y - dpToPx(size_y_gridBtn);
                break;
        }
        return locationBtnGrid;
    }
    /**
     * Checks run in a fixed order: load state not 0 gives S_EMPTY, button state -1 gives
     * S_NULL_POINTER, and any state other than typeState gives S_ERROR. Only then does a
     * removed-ads user give S_PAUSE; otherwise the result is S_OK.
     */
    private RESULT getStateGrid(int typeState){
        //check the grid ads load state
        if(PTXPromo.getAdsLoadedState() != 0){
            return RESULT.S_EMPTY;
        }
        final int state = PTXPromo.GetGridButtonState();
        if(state == -1){
            return RESULT.S_NULL_POINTER;
        }else if(!(state==typeState)){
            return RESULT.S_ERROR;
        }
        if(Android_IAB.stateUserRemoveAds() == 1){
            return RESULT.S_PAUSE;
        }
        return RESULT.S_OK;
    }
    ///////////////////////////////////
    public static boolean isPendingShowGridButton() {
        return mPendingShowGridButton;
    }

    public static void setPendingShowGridButton(boolean pendingShowGridButton) {
        mPendingShowGridButton = pendingShowGridButton;
    }

    ////////delegate grid function
    public RESULT showGridButton() {
        RESULT canShow = getStateGrid(0);
        if(canShow == RESULT.S_OK){
            PTXPromo.ShowGridButton();

        }else{
            // Any result other than S_OK, including S_PAUSE for a removed-ads user, marks the show
            // as pending. The result is still returned and logged.
            mPendingShowGridButton = true;
        }
        Log.v(TAG_NAME, "Show Grid Button");
        return canShow;
    }

    public RESULT hideGridButton() {
        // Cleared before the visibility check, so a hide cancels an earlier refused show even when
        // the button is not on screen.
        mPendingShowGridButton = false;
        if(PTXPromo.IsGridButtonShown()){
            RESULT canHide = getStateGrid(2);
            // S_PAUSE also hides, so a removed-ads user can still get the button removed.
            if(canHide == RESULT.S_OK || canHide == RESULT.S_PAUSE){
                PTXPromo.HideGridButton();
            }
            Log.v(TAG_NAME, "Hide Grid Button");
            return canHide;
        }
        return RESULT.S_ERROR;
    }

    public RESULT isGridVisible() {
        if(PTXPromo.IsGridButtonShown()){
            return RESULT.S_OK;
        }
        return RESULT.S_FAILED;
    }

    public RESULT setGridButtonAvailable(boolean isAvailable) {
        if(PTXPromo.SetGridButtonAvailable(isAvailable)){
            return RESULT.S_OK;
        }
        return RESULT.S_FAILED;
    }

    public RESULT refreshGridButtonState() {
        // A server sync is started only when the load state is -1; any other state gives S_FAILED.
        if(PTXPromo.getAdsLoadedState() == -1){
            PTXPromo.ServerSync();

            return RESULT.S_OK;
        }
        return RESULT.S_FAILED;
    }

    //set grid custom setting
    public static RESULT setGridPos(int posGrid){
        // The setters store values without range checks.
        Android_GridAds.pos_grid = posGrid;
        return RESULT.S_OK;
    }
    public static RESULT setGridRouter(String nameRouter,String nameUrl){
        Android_GridAds.name_router_grid = nameRouter;
        Android_GridAds.name_url_grid = nameUrl;
        return RESULT.S_OK;
    }
    public static RESULT setGridSize(int sizeX,int sizeY){
        Android_GridAds.size_x_gridBtn = sizeX;
        Android_GridAds.size_y_gridBtn = sizeY;
        return RESULT.S_OK;
    }

    public void setGridEventListener(PTXPromo.GridPromoteEventListener listener){
        PTXPromo.SetGridPromoteListener(listener);
    }

    public static boolean isGridShown(){
        return PTXPromo.IsGridShown();
    }

    public static void onBackKey(){
        // HideGrid is posted to the UI thread, so this returns before the grid is actually hidden.
        Android_Utils.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PTXPromo.HideGrid();
            }
        });
    }

}
