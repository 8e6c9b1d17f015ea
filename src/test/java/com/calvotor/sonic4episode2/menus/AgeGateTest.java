/*
 * Checks the age gate keypad, saving and reading the age, and how the GDPR completion callback
 * turns Play Games on or off by age. The keypad runs inside the game activity by default, or as
 * its own GoGameAgeGate activity when USE_AS_OBJECT is false. Digits are entered by clicking the
 * keypad's buttons, and the saved result is read back through Android_Age. Before each test, the
 * gate's statics and the Play Games hooks are reset so one test's flag or sign-in result does not
 * carry into the next.
 */
package com.calvotor.sonic4episode2.menus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.calvotor.f2fextension.Android_Age;
import com.calvotor.f2fextension.Android_F2F_Age;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.sonic4episode2.GameRun;
import com.calvotor.sonic4episode2.R;
import com.fenrovio.fox.FoxActivity_Core;
import com.fenrovio.fox.standin.FoxEngine;
import com.google.android.gms.games.PlayGamesTestHooks;

import net.selnevel.GoGameAgeGate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The age gate keypad (FOX_showAgeGate → GoGameAgeGate) and the age and GDPR state rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h360dp-land-hdpi")
public class AgeGateTest {

    @Before
    public void fresh() throws Exception {
        GameRun.freshStatics(GoGameAgeGate.class);
        PlayGamesTestHooks.reset();
    }

    /**
     * Clicks the given views in the order passed, so a sequence of digit ids builds the entry one
     * digit at a time from left to right.
     */
    private static void keys(Activity screen, int... ids) {
        for (int id : ids)
            screen.findViewById(id).performClick();
    }

    @Test
    public void keypadInTheGameSavesTheAgeAndResumesTheGame() throws Exception {
        ActivityController<FoxActivity_Core> run = GameRun.start();
        FoxActivity_Core game = run.get();
        game.FOX_showAgeGate();
        GameRun.idle(50);
        // Showing the keypad pauses the game, which FoxEngine records as setGamePause(true, 0).
        assertArrayEquals(new Object[] {true, 0}, FoxEngine.last("setGamePause"));
        assertEquals("text 118", ((TextView) game.findViewById(R.id.tv_editAgeTitle)).getText().toString());

        // Digits 1 and then 5 build the entry 15, and a nonzero entry enables OK.
        keys(game, R.id.btn_1, R.id.btn_5);
        assertTrue(game.findViewById(R.id.btn_ok).isEnabled());
        // OK saves 15, removes the keypad from the view tree and resumes the game with
        // setGamePause(false, 0).
        keys(game, R.id.btn_ok);
        assertEquals(15, Android_Age.getAge());
        assertTrue(Android_Age.isEnoughAge());
        assertNull(game.findViewById(R.id.btn_ok));
        assertArrayEquals(new Object[] {false, 0}, FoxEngine.last("setGamePause"));

        // Shown again, it offers the saved age.
        game.FOX_showAgeGate();
        GameRun.idle(50);
        // When the keypad is shown again, its entry field is filled with the saved age.
        assertEquals("15", ((TextView) game.findViewById(R.id.tv_input_age)).getText().toString());
        GameRun.end(run);
    }

    @Test
    public void keypadAsAnActivitySavesTheAgeAndFinishes() throws Exception {
        ActivityController<FoxActivity_Core> run = GameRun.start();
        // This is set after GameRun.start and before the gate is shown, so the gate is started as
        // a separate activity. The test catches that activity through the app's next started
        // intent rather than finding it in the game's views.
        GoGameAgeGate.USE_AS_OBJECT = false;
        run.get().FOX_showAgeGate();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GoGameAgeGate.class.getName(), next.getComponent().getClassName());

        // Builds the gate activity from the captured intent, so it gets the same extras. setup()
        // takes it through create, start and resume before any key is clicked.
        GoGameAgeGate gate = Robolectric.buildActivity(GoGameAgeGate.class, next).setup().get();
        keys(gate, R.id.btn_0, R.id.btn_9, R.id.btn_ok);
        assertTrue(gate.isFinishing());
        assertEquals(9, Android_Age.getAge());
        // An age of 9 is not enough age with the engine answers this test leaves in place.
        assertFalse(Android_Age.isEnoughAge());
        GameRun.end(run);
    }

    @Test
    public void emptyZeroAndLongEntriesAreRefused() throws Exception {
        ActivityController<FoxActivity_Core> run = GameRun.start();
        FoxActivity_Core game = run.get();
        game.FOX_showAgeGate();
        GameRun.idle(50);

        // With an empty entry, OK is disabled, and clicking it saves nothing.
        assertFalse(game.findViewById(R.id.btn_ok).isEnabled());
        keys(game, R.id.btn_ok);
        // The entry 00 also keeps OK disabled, so a zero age is refused. getAge returning -1 shows
        // that no age was saved, and the keypad is still open.
        keys(game, R.id.btn_0, R.id.btn_0);
        assertFalse(game.findViewById(R.id.btn_ok).isEnabled());
        keys(game, R.id.btn_ok);
        assertEquals(-1, Android_Age.getAge());
        assertNotNull(game.findViewById(R.id.btn_ok));

        // Clear empties the entry, and a third digit is ignored: 4, 2 and then 7 leave 42, so an
        // entry holds at most two digits.
        keys(game, R.id.btn_clear, R.id.btn_4, R.id.btn_2, R.id.btn_7);
        assertEquals("42", ((TextView) game.findViewById(R.id.tv_input_age)).getText().toString());
        GameRun.end(run);
    }

    @Test
    public void ageIsEnoughFromTheEngineCoppaAgeOn() throws Exception {
        ActivityController<FoxActivity_Core> run = GameRun.start();
        // Before any age is saved, the age is not enough.
        assertFalse(Android_Age.isEnoughAge());
        // With an engine COPPA age of 16, age 15 fails and age 16 passes, so an age equal to the
        // COPPA age counts as enough.
        FoxEngine.setAnswer("getF2FCoppaAge", 16);
        Android_Age.setAge(15);
        assertFalse(Android_Age.isEnoughAge());
        Android_Age.setAge(16);
        assertTrue(Android_Age.isEnoughAge());
        // What the game's notifications read without the activity.
        assertTrue(Android_Age.DEVICE_isEnoughAge(RuntimeEnvironment.getApplication()));
        GameRun.end(run);
    }

    @Test
    public void completedLegalStatesStartPlayGamesOnlyForTheOldEnough() throws Exception {
        ActivityController<FoxActivity_Core> run = GameRun.start();
        FoxActivity_Core game = run.get();
        // The ads start of the same callback is left out here (the ads' own tests run it).
        Android_Utils.NO_ADS = true;
        PlayGamesTestHooks.setSignInSucceeds(true);

        Android_Age.setAge(12);
        // A state one below GDPR_RESULT_COMPLETE_ALL_STATE leads to no SetGGServiceEnable call, so
        // Play Games waits for the complete state.
        game.stateGDPRCallBack(Android_F2F_Age.GDPR_RESULT_COMPLETE_ALL_STATE - 1, 0);
        assertEquals(0, FoxEngine.count("SetGGServiceEnable"));
        game.stateGDPRCallBack(Android_F2F_Age.GDPR_RESULT_COMPLETE_ALL_STATE, 0);
        GameRun.idle(50);
        // At age 12 the engine is told Play Games is off, even though sign-in would succeed. The
        // same callback at age 13 turns it on.
        assertArrayEquals(new Object[] {false}, FoxEngine.last("SetGGServiceEnable"));

        Android_Age.setAge(13);
        game.stateGDPRCallBack(Android_F2F_Age.GDPR_RESULT_COMPLETE_ALL_STATE, 0);
        GameRun.idle(50);
        assertArrayEquals(new Object[] {true}, FoxEngine.last("SetGGServiceEnable"));
        GameRun.end(run);
    }
}
