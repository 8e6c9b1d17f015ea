/*
 * A background thread started by the constructor fills in the advertising ID, and getUserAdsID can
 * also fetch it on the spot when off the main thread. signIn sets mIsSignedIn from the Play Games
 * sign-in task. Every leaderboard and achievement call checks that flag first and only logs while
 * it is false. The popups are opened with startActivityForResult using the RC_ codes.
 */
package com.calvotor.f2fextension.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.calvotor.f2fextension.Android_F2F;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

/**
 * Google Play Games for the activity: sign-in, leaderboards and achievements, and the user's
 * advertising ID. The sign-in result is reported to the activity's onGooglePlayConnected.
 */
public class Android_GGPlay {

    private static final String TAG = "Android_GGPlay";

    /**
     * Request codes the activity's onActivityResult receives when the achievements or leaderboards
     * screen returns.
     */
    public static final int RC_ACHIEVEMENT_UI = 9003;
    public static final int RC_LEADERBOARD_UI = 9004;

    private final Activity mActivity;
    /**
     * volatile because these are written from the fetch thread and task callbacks and read from
     * other threads.
     */
    private volatile boolean mIsSignedIn = false;
    private volatile String mUserAdsID = "";

    public Android_GGPlay(Activity activity) {
        mActivity = activity;

        // The advertising ID may not be read on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchUserAdsID();
            }
        }).start();
    }

    private void fetchUserAdsID() {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(mActivity.getApplicationContext());
            // A null info or ID leaves the value unchanged, so getUserAdsID keeps returning ""
            // until a later fetch succeeds.
            if (info != null && info.getId() != null)
                mUserAdsID = info.getId();
        } catch (Exception e) {
            Log.e(TAG, "ERROR : getAdvertisingIdInfo : " + e);
        }
    }

    /** "" until the ID is known; off the main thread it is read on the spot. */
    public String getUserAdsID() {
        // On the main thread this returns "" while the constructor's fetch is still running,
        // because a blocking read is not allowed there.
        if (mUserAdsID.isEmpty() && Looper.myLooper() != Looper.getMainLooper())
            fetchUserAdsID();
        return mUserAdsID;
    }

    public boolean isSignedIn() {
        return mIsSignedIn;
    }

    public void signIn() {
        Log.d(TAG, "signIn");
        PlayGames.getGamesSignInClient(mActivity).signIn().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
            @Override
            public void onComplete(Task<AuthenticationResult> task) {
                // isSuccessful is checked first, so getResult is only read on a successful task
                // and a failed sign-in gives false; the activity must be an Android_F2F for the
                // cast on the callback.
                mIsSignedIn = task.isSuccessful() && task.getResult().isAuthenticated();
                Log.d(TAG, "signIn result : " + mIsSignedIn);
                ((Android_F2F) mActivity).onGooglePlayConnected(mIsSignedIn);
            }
        });
    }

    public void onShowLeaderboardPopUp() {
        if (!mIsSignedIn) {
            Log.e(TAG, "ERROR : onShowLeaderboardPopUp : not signed in");
            return;
        }
        PlayGames.getLeaderboardsClient(mActivity).getAllLeaderboardsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        // Runs only once the intent is obtained; on failure the caller is not
                        // told, as the error is only logged.
                        mActivity.startActivityForResult(intent, RC_LEADERBOARD_UI);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e(TAG, "ERROR : getAllLeaderboardsIntent : " + e);
                    }
                });
    }

    /** False when the achievements can't be shown (not signed in). */
    public boolean onShowAchievementPopUp() {
        if (!mIsSignedIn) {
            Log.e(TAG, "ERROR : onShowAchievementPopUp : not signed in");
            return false;
        }
        PlayGames.getAchievementsClient(mActivity).getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        mActivity.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e(TAG, "ERROR : getAchievementsIntent : " + e);
                    }
                });
        // True means the intent was requested, not that the screen opened; a later
        // getAchievementsIntent failure is only logged.
        return true;
    }

    public void onUnlockAchievement(String id) {
        if (!mIsSignedIn) {
            Log.e(TAG, "ERROR : onUnlockAchievement " + id + " : not signed in");
            return;
        }
        // No result is read back, and the same holds for submitScore below.
        PlayGames.getAchievementsClient(mActivity).unlock(id);
    }

    public void onSubmitScoreLeaderboard(String id, int score) {
        if (!mIsSignedIn) {
            Log.e(TAG, "ERROR : onSubmitScoreLeaderboard " + id + " : not signed in");
            return;
        }
        PlayGames.getLeaderboardsClient(mActivity).submitScore(id, score);
    }
}
