/*
 * Checks Play Games as the engine uses it. Sign-in starts only when the GDPR callback reports the
 * legal flow complete for a player at or above the COPPA age of 13. Scores and achievements are
 * then submitted under ids mapped from the engine's numbers, and the leaderboard and achievement
 * screens open on request. A fresh game is started before each test and ended after it. Sign-in
 * success is set through PlayGamesTestHooks, and the tests check the scores and unlocks it stores,
 * the last SetGGServiceEnable call the engine received and the activities started for a result.
 */
package com.calvotor.sonic4episode2.playgames;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.calvotor.f2fextension.Android_Age;
import com.calvotor.f2fextension.Android_F2F_Age;
import com.calvotor.f2fextension.google.Android_GGPlay;
import com.calvotor.sonic4episode2.GameRun;
import com.calvotor.sonic4episode2.R;
import com.fenrovio.fox.FoxActivity_Core;
import com.fenrovio.fox.standin.FoxEngine;
import com.google.android.gms.games.PlayGamesTestHooks;

import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Play Games: sign-in once the legal flow is done, scores, achievements and their screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h360dp-land-hdpi")
public class PlayGamesTest {
    private ActivityController<FoxActivity_Core> game;
    private FoxActivity_Core activity;

    @Before
    public void startGame() throws Exception {
        // The hooks are reset before start, so sign-in fails unless a test sets it to succeed.
        PlayGamesTestHooks.reset();
        game = GameRun.start();
        activity = game.get();
        // Takes out the permission request made at start, so later calls to
        // getNextStartedActivityForResult see only Play Games screens.
        shadowOf(activity).getNextStartedActivityForResult(); // the start's permission request
    }

    @After
    public void endGame() {
        GameRun.end(game);
    }

    /** The player enters an age against the engine's COPPA age of 13, then the engine ends its legal flow. */
    private void completeLegalFlowAtAge(int age) {
        FoxEngine.setAnswer("getF2FCoppaAge", 13);
        Android_Age.setAge(age);
        activity.stateGDPRCallBack(Android_F2F_Age.GDPR_RESULT_COMPLETE_ALL_STATE, 0);
        GameRun.idle(100);
    }

    /**
     * Checks the argument of the engine's most recent SetGGServiceEnable call.
     */
    private void assertEngineToldPlayGamesIs(boolean enabled) {
        assertArrayEquals(new Object[] {enabled}, FoxEngine.last("SetGGServiceEnable"));
    }

    @Test
    public void underAgePlayerGetsNoSignIn() {
        PlayGamesTestHooks.setSignInSucceeds(true);
        // At age 12, under the COPPA age of 13, no sign-in is attempted, even though it would
        // succeed.
        completeLegalFlowAtAge(12);

        assertFalse(PlayGamesTestHooks.isSignedIn());
        assertEngineToldPlayGamesIs(false);
    }

    @Test
    public void failedSignInKeepsPlayGamesOffUntilAButtonSignsInAgain() {
        // With the hooks left failing, the engine is told Play Games is off, and a score submitted
        // while signed out is dropped.
        completeLegalFlowAtAge(20);
        assertEngineToldPlayGamesIs(false);
        activity.submitLeaderboard(0, 500);
        assertTrue(PlayGamesTestHooks.getSubmittedScores().isEmpty());

        // Signed out, the leaderboard button signs in instead of opening the screen.
        PlayGamesTestHooks.setSignInSucceeds(true);
        activity.FOX_ShowGGPlayServicePopUp(0);
        GameRun.idle(100);
        assertEngineToldPlayGamesIs(true);
        // The popup request only signs in. No leaderboard screen is started for a result.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void engineSubmitsScoresAndAchievementsUnderTheirIds() {
        PlayGamesTestHooks.setSignInSucceeds(true);
        completeLegalFlowAtAge(20);
        assertTrue(activity.isSignedIn());

        // Engine leaderboard 17 and achievement 9 map to their string resource ids, and the score
        // is stored as a long.
        activity.submitLeaderboard(17, 4321);
        activity.submitAchievement(9, 1);

        assertEquals(Collections.singletonMap(activity.getString(R.string.leaderboard_death_egg_mk_ii_time), 4321L),
                PlayGamesTestHooks.getSubmittedScores());
        Map<String, Boolean> unlocked = PlayGamesTestHooks.getUnlockedAchievements();
        assertEquals(Collections.singletonMap(activity.getString(R.string.achievement_all_chaos_emeralds_found), true), unlocked);
    }

    @Test
    public void unknownIdsReachNothing() {
        PlayGamesTestHooks.setSignInSucceeds(true);
        completeLegalFlowAtAge(20);

        // Leaderboard ids -1 and 25 and achievement ids -1 and 12 submit nothing, while 17 and 9
        // above do.
        activity.submitLeaderboard(-1, 10);
        activity.submitLeaderboard(25, 10);
        activity.submitAchievement(-1, 1);
        activity.submitAchievement(12, 1);

        assertTrue(PlayGamesTestHooks.getSubmittedScores().isEmpty());
        assertTrue(PlayGamesTestHooks.getUnlockedAchievements().isEmpty());
    }

    @Test
    public void engineOpensTheLeaderboardAndAchievementScreens() {
        PlayGamesTestHooks.setSignInSucceeds(true);
        completeLegalFlowAtAge(20);

        // Popup index 0 opens leaderboards and index 1 opens achievements; each screen is told
        // apart by its request code.
        activity.FOX_ShowGGPlayServicePopUp(0);
        GameRun.idle(100);
        ShadowActivity.IntentForResult leaderboards = shadowOf(activity).getNextStartedActivityForResult();
        activity.FOX_ShowGGPlayServicePopUp(1);
        GameRun.idle(100);
        ShadowActivity.IntentForResult achievements = shadowOf(activity).getNextStartedActivityForResult();

        assertEquals(Android_GGPlay.RC_LEADERBOARD_UI, leaderboards.requestCode);
        assertEquals(Android_GGPlay.RC_ACHIEVEMENT_UI, achievements.requestCode);
    }
}
