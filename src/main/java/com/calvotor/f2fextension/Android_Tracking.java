package com.calvotor.f2fextension;

import android.util.Log;

import com.appsflyer.AppsFlyerLib;

/**
 * Static tracking front end for the ads, age gate and billing code. Every event goes to
 * BehaviorTracking, which sends it to AppsFlyer unless Android_Utils.NO_TRACKING is set.
 */
public class Android_Tracking {
    public static final String TAG = "Android_Tracking";

    /**
     * The constant names are sent as the ad_type value, so renaming one changes what is reported.
     */
    public enum EAdType {
        interstitial,
        cross_ads,
        banner_ads,
        reward_ads
    }

    public static void trackAdRequest(EAdType type) {
        trackEvent(BehaviorTracking.ad_request, adValues(type));
    }

    public static void trackAdImpression(EAdType type) {
        trackEvent(BehaviorTracking.ad_impression, adValues(type));
    }

    /**
     * Interstitial clicks get their own event name. Every other ad type is reported as ad_clicked.
     */
    public static void trackAdClick(EAdType type) {
        if (type == EAdType.interstitial) {
            trackEvent(BehaviorTracking.interstitial_click, adValues(type));
        } else {
            trackEvent(BehaviorTracking.ad_clicked, adValues(type));
        }
    }

    public static void trackEvent(String eventName, String eventValues) {
        // BehaviorTracking reads the package info and preferences from the activity when it is
        // first created, so nothing can be sent before Android_Utils has one.
        if (Android_Utils.getActivity() == null) {
            Log.w(TAG, "trackEvent " + eventName + " skipped: no activity yet");
            return;
        }
        Log.d(TAG, "trackEvent " + eventName + " : " + eventValues);
        BehaviorTracking.getInstance().trackEvent(eventName, eventValues);
    }

    /**
     * The number is only logged: BehaviorTracking is the one tracker there is.
     */
    public static void trackEvent(int type, String eventName, String eventValues) {
        Log.d(TAG, "trackEvent with type " + type);
        trackEvent(eventName, eventValues);
    }

    public static void printVerionWithTag(String tag) {
        Log.v(tag, "AppsFlyer sdk version :" + AppsFlyerLib.getInstance().getSdkVersion());
    }

    /**
     * Builds a one-key JSON object from the enum name, e.g. banner_ads gives
     * {"ad_type":"banner_ads"}. Enum names hold no quotes, so nothing needs escaping.
     */
    private static String adValues(EAdType type) {
        return "{\"ad_type\":\"" + type.name() + "\"}";
    }
}
