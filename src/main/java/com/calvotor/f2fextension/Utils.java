/*
 * Process-wide static settings and helpers around one stored Activity. setActivity must be called
 * first with an f2fextensionWrapper, because the ads, tablet and layout lookups cast the stored
 * reference to that type and delegate to it; only runOnGLThread checks it for null. The dp and
 * pixel helpers do not use the stored Activity and take 160 dpi as the baseline density.
 */
package com.calvotor.f2fextension;

import android.app.Activity;
import android.content.Context;

public class Utils {
    public static final String TAG="f2fextension";
    public static boolean NO_TRACKING = false;
    public static boolean NO_ADS = false;
    public static boolean USE_NATIVE_ACTIVITY = false;
    public static boolean USE_POPUP_WINDOW = false;
    public static int DELAY_TIME_LOAD_NATIVE_LIB = 0;
    // activity
    static Activity activityRef;

    public static Activity getActivity() {
        return activityRef;
    }

    public static void setActivity(Activity activity) {
        activityRef = activity;
    }

    public static void runOnGLThread(Runnable runnable) {
        // queues the runnable on the GL view's thread
        if (activityRef == null)
            return;

        f2fextensionWrapper activity = (f2fextensionWrapper) activityRef;
        activity.getGLView().queueEvent(runnable);
    }

    /**
     * With no Activity set, or one of another type, the cast or call throws instead of returning a
     * value.
     */
    public static String ADS_ID(ADS_ID adsId) {
        return ((f2fextensionWrapper) activityRef).GetAdsID(adsId);
    }

    public static boolean isTablet(){
        return ((f2fextensionWrapper) activityRef).IsTablet();
    }

    public static int getLayoutBanner(int bannerId) {return ((f2fextensionWrapper) activityRef).GetBannerLayout(bannerId);}

    public static int getLayoutNativeAds(int advertiseNativeId) {return ((f2fextensionWrapper) activityRef).GetNativeAdsLayout(advertiseNativeId);}

    public static int getLayoutViewOuterBanner() {
        return ((f2fextensionWrapper) activityRef).GetOuterViewLayout();
    }

    public static int convertDpToPixel(float dp, Context context){
        float dpi = context.getResources().getDisplayMetrics().densityDpi;
        // Example: 10 dp at 480 dpi gives 10 × 3 = 30 px; the cast truncates, so 1.5 dp at 240 dpi
        // gives 2.25, returned as 2.
        float px = dp * (dpi / 160.f);
        return (int) px;
    }

    public static float convertPixelsToDp(float px, Context context){
        float scale = context.getResources().getDisplayMetrics().densityDpi / 160f;
        // Inverse of convertDpToPixel without rounding, e.g. 30 px at 480 dpi gives 10.0 dp.
        return px / scale;
    }
}
