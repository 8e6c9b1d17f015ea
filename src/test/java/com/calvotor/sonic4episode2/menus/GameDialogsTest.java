/*
 * Checks the quit dialog, which the cancel key opens over the game, and the continue dialog that
 * AudioHelper.OpenContinueMsg shows. Keys go either to the activity or to the dialog itself. The
 * latest AlertDialog comes from Robolectric's ShadowAlertDialog, and results are read from
 * isFinishing, the engine calls FoxEngine recorded and foxJniLib.continueFlag. The engine answer
 * IsExitBlock decides whether the quit dialog may open at all.
 */
package com.calvotor.sonic4episode2.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;

import com.calvotor.sonic4episode2.GameRun;
import com.fenrovio.fox.AudioHelper;
import com.fenrovio.fox.FoxActivity_Core;
import com.fenrovio.fox.foxJniLib;
import com.fenrovio.fox.standin.FoxEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The quit dialog (cancel key) and the continue dialog (AudioHelper.OpenContinueMsg). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h360dp-land-hdpi")
public class GameDialogsTest {

    private static void press(FoxActivity_Core game, int keyCode) {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        GameRun.idle(50);
    }

    /** A pad key pressed inside the dialog. */
    private static void press(AlertDialog dialog, int keyCode) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        GameRun.idle(50);
    }

    /**
     * Returns the latest alert dialog only while it is still showing, so a null result means the
     * last dialog was dismissed.
     */
    private static AlertDialog shownDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void cancelKeyAsksToQuitAndYesEndsTheGame() throws Exception {
        ActivityController<FoxActivity_Core> run = GameRun.start();
        FoxActivity_Core game = run.get();

        // The back key on the game opens the quit dialog.
        press(game, KeyEvent.KEYCODE_BACK);
        AlertDialog quit = shownDialog();
        assertEquals("Quit the game?", shadowOf(quit).getMessage().toString());
        // The negative button closes the dialog and leaves the activity running.
        quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        GameRun.idle(50);
        assertFalse(quit.isShowing());
        assertFalse(game.isFinishing());

        // Pad B opens the dialog the same way. Pad B inside the dialog dismisses it without
        // quitting.
        press(game, KeyEvent.KEYCODE_BUTTON_B);
        press(shownDialog(), KeyEvent.KEYCODE_BUTTON_B);
        assertNull(shownDialog());
        assertFalse(game.isFinishing());

        press(game, KeyEvent.KEYCODE_BUTTON_B);
        // The positive button finishes the activity.
        shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GameRun.idle(50);
        assertTrue(game.isFinishing());
        GameRun.end(run);
    }

    @Test
    public void padConfirmFollowsTheFocusedButtonAndExitBlockKeepsTheDialogAway() throws Exception {
        ActivityController<FoxActivity_Core> run = GameRun.start();
        FoxActivity_Core game = run.get();

        // While the engine answers 1 to IsExitBlock, the cancel key opens no dialog. Answering 0
        // lets the dialog open again.
        FoxEngine.setAnswer("IsExitBlock", 1);
        press(game, KeyEvent.KEYCODE_BUTTON_B);
        assertNull(shownDialog());

        FoxEngine.setAnswer("IsExitBlock", 0);
        press(game, KeyEvent.KEYCODE_BUTTON_B);
        AlertDialog quit = shownDialog();
        // Pad A confirms whichever button has the focus, so with the negative button focused, A
        // closes the dialog and the game stays open.
        quit.getButton(AlertDialog.BUTTON_NEGATIVE).requestFocus();
        press(quit, KeyEvent.KEYCODE_BUTTON_A);
        assertFalse(quit.isShowing());
        assertFalse(game.isFinishing());

        press(game, KeyEvent.KEYCODE_BUTTON_B);
        // Without moving the focus, A chooses the button the dialog focuses on its own, and the
        // game finishes.
        press(shownDialog(), KeyEvent.KEYCODE_BUTTON_A);
        assertTrue(game.isFinishing());
        GameRun.end(run);
    }

    @Test
    public void continueDialogGivesTheEngineLoadOrNewGame() throws Exception {
        ActivityController<FoxActivity_Core> run = GameRun.start();

        // The AudioHelper singleton shows the continue dialog, which is already open once
        // GameRun.idle has run.
        AudioHelper.getInstance().OpenContinueMsg();
        GameRun.idle(50);
        AlertDialog ask = shownDialog();
        assertEquals("Load the saved game?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        GameRun.idle(50);
        assertFalse(ask.isShowing());
        // No gives the engine 2 as the first DrawFrame argument, and yes gives it 1. From the test
        // name and the comment below, 1 loads the saved game.
        assertEquals(2, FoxEngine.last("DrawFrame")[0]);

        AudioHelper.getInstance().OpenContinueMsg();
        GameRun.idle(50);
        shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GameRun.idle(50);
        assertEquals(1, FoxEngine.last("DrawFrame")[0]);

        // The pad's cancel key loads the saved game, as yes does.
        foxJniLib.continueFlag = 0;
        AudioHelper.getInstance().OpenContinueMsg();
        GameRun.idle(50);
        press(shownDialog(), KeyEvent.KEYCODE_BUTTON_B);
        assertNull(shownDialog());
        assertEquals(1, foxJniLib.continueFlag);
        GameRun.end(run);
    }
}
