package com.calvotor.sdk.agent;

import android.content.Context;
import android.util.Log;

import com.bda.controller.Controller;

/**
 * Starts the MOGA controller for the game. The original MOGA library binds its service with an
 * implicit intent, which Android 5 and later refuse, and had to be rebound by hand; the controller
 * SDK this build uses binds it in init(), so init() is all that is needed here.
 */
public class MogaHack {
    private static final String TAG = "MogaHack";

    private MogaHack() {
    }

    public static void init(Controller controller, Context context) {
        // The boolean from init() is only logged and is not passed back to the caller.
        boolean bound = controller.init();
        Log.i(TAG, "MOGA controller init : " + bound);
    }
}
