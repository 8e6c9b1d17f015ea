/* Stand-in for Google Play Games Services v2 (sign-in service, not rebuilt): the service's side,
 * set and read by a test. Not part of the real SDK. Sign-in fails until a test lets it succeed. */
package com.google.android.gms.games;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PlayGamesTestHooks {

    static boolean sSignInSucceeds = false;
    static boolean sSignedIn = false;
    /** leaderboard id -> last score submitted. */
    static final Map<String, Long> sSubmittedScores = new LinkedHashMap<>();
    /** achievement id -> unlocked. */
    static final Map<String, Boolean> sUnlockedAchievements = new LinkedHashMap<>();

    private PlayGamesTestHooks() {
    }

    /** Whether the next sign-in succeeds (default: it fails, as for a user who does not sign in). */
    public static synchronized void setSignInSucceeds(boolean succeeds) {
        sSignInSucceeds = succeeds;
    }

    public static synchronized boolean isSignedIn() {
        return sSignedIn;
    }

    public static synchronized Map<String, Long> getSubmittedScores() {
        return new LinkedHashMap<>(sSubmittedScores);
    }

    public static synchronized Map<String, Boolean> getUnlockedAchievements() {
        return new LinkedHashMap<>(sUnlockedAchievements);
    }

    public static synchronized void reset() {
        sSignInSucceeds = false;
        sSignedIn = false;
        sSubmittedScores.clear();
        sUnlockedAchievements.clear();
    }
}
