/* Stand-in for Google Play Games Services v2 (sign-in service, not rebuilt): only the members the project calls. */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class AchievementsClient {
    private static final String TAG = "AchievementsClient";
    static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";

    AchievementsClient() {
    }

    /** Kept only for a signed-in player. */
    public void unlock(String achievementId) {
        synchronized (PlayGamesTestHooks.class) {
            if (!PlayGamesTestHooks.sSignedIn) {
                Log.w(TAG, "unlock " + achievementId + ": not signed in");
                return;
            }
            PlayGamesTestHooks.sUnlockedAchievements.put(achievementId, true);
        }
        Log.i(TAG, "unlock " + achievementId);
    }

    /** The intent of the achievements screen; fails when the player is not signed in. */
    public Task<Intent> getAchievementsIntent() {
        synchronized (PlayGamesTestHooks.class) {
            if (!PlayGamesTestHooks.sSignedIn)
                return Tasks.forException(new IllegalStateException("Sign-in required"));
        }
        return Tasks.forResult(new Intent(ACTION_VIEW_ACHIEVEMENTS));
    }
}
