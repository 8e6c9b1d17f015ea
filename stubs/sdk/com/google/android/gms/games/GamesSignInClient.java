/* Stand-in for Google Play Games Services v2 (sign-in service, not rebuilt): only the members the project calls. */
package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GamesSignInClient {
    private static final String TAG = "GamesSignInClient";

    GamesSignInClient() {
    }

    /** Signs the player in; the result says whether it worked (as PlayGamesTestHooks set it). */
    public Task<AuthenticationResult> signIn() {
        boolean authenticated;
        synchronized (PlayGamesTestHooks.class) {
            authenticated = PlayGamesTestHooks.sSignInSucceeds;
            PlayGamesTestHooks.sSignedIn = authenticated;
        }
        Log.i(TAG, "signIn: " + authenticated);
        return Tasks.forResult(new AuthenticationResult(authenticated));
    }
}
