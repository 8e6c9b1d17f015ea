/* Stand-in for Google Play Games Services v2 (sign-in service, not rebuilt): only the members the project calls. */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class LeaderboardsClient {
    private static final String TAG = "LeaderboardsClient";
    static final String ACTION_VIEW_LEADERBOARDS = "com.google.android.gms.games.VIEW_LEADERBOARDS";

    LeaderboardsClient() {
    }

    /** Kept only for a signed-in player. */
    public void submitScore(String leaderboardId, long score) {
        synchronized (PlayGamesTestHooks.class) {
            if (!PlayGamesTestHooks.sSignedIn) {
                Log.w(TAG, "submitScore " + leaderboardId + ": not signed in");
                return;
            }
            PlayGamesTestHooks.sSubmittedScores.put(leaderboardId, score);
        }
        Log.i(TAG, "submitScore " + leaderboardId + " = " + score);
    }

    /** The intent of the all-leaderboards screen; fails when the player is not signed in. */
    public Task<Intent> getAllLeaderboardsIntent() {
        synchronized (PlayGamesTestHooks.class) {
            if (!PlayGamesTestHooks.sSignedIn)
                return Tasks.forException(new IllegalStateException("Sign-in required"));
        }
        return Tasks.forResult(new Intent(ACTION_VIEW_LEADERBOARDS));
    }
}
