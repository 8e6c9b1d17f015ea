/*
 * Base play service whose show and submit hooks do nothing; subclasses override them. init
 * succeeds only once, and only when Google services are enabled. getActivity falls back to the
 * global activity until init stores one.
 */
package com.fenrovio.fox;

import android.content.Intent;
import android.util.Log;

import com.calvotor.f2fextension.Android_Utils;

public class PlayService {

    public static final int LEADERBOARD_POPUP = 0;
    public static final int ACHIEVEMENT_POPUP = 1;

    public static final int SIGN_IN_SUCCEED = 0;
    public static final int SIGN_IN_FAILED = 1;

    protected static final String TAG = "PlayService";


    /**
     * Set once by init and never cleared here, so each later init returns false.
     */
    protected boolean mIsInited = false;
    private FoxActivity_Core mActivityRef = null;

    public static PlayService create() {
        return new PlayService();
    }


    protected boolean init(FoxActivity_Core activity) {
        if (Android_Utils.NO_GG_SERVICE)
            return false;

        if (mIsInited)
            return false;

        mIsInited = true;
        mActivityRef = activity;

        return true;
    }

    protected FoxActivity_Core getActivity() {
        if (mActivityRef != null)
            return mActivityRef;
        // Used when init has not stored an activity; this cast assumes the global activity is a
        // FoxActivity_Core.
        return (FoxActivity_Core) Android_Utils.getActivity();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every request code is logged as unknown; subclasses that handle results override this.
        Log.e(TAG, "Unknown ActivityResult" + requestCode);
    }

    public void showOnlineSignIn() {
    }

    public void showPopUpPlayService(int type) {
    }

    public void submitAchievement(int index, int value) {
    }

    public void submitLeaderboard(int index, int value) {
    }

}
