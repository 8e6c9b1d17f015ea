/*
 * Drives the Android_Utils calls the engine makes and checks what reaches the screen and the
 * engine. Each test starts the game activity through GameRun and makes a call. It then idles the
 * main looper briefly and inspects the newest dialog or toast through Robolectric shadows, along
 * with the calls FoxEngine recorded, before ending the run. The engine's dialog callbacks carry
 * the dialog's hashCode as its id, so dialogs are matched by hashCode. The dialog type is a static
 * field that the tests set and do not reset.
 */
package com.calvotor.f2fextension;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.calvotor.f2fextension.ui.F2F_Dialog;
import com.calvotor.sonic4episode2.GameRun;
import com.fenrovio.fox.FoxActivity_Core;
import com.fenrovio.fox.standin.FoxEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the engine shows through Android_Utils: its dialogs, toasts and the paused game's backdrop. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h360dp-land-hdpi")
public class UtilsDialogsTest {

    /**
     * Idles first so that work the dialog call posted has run, then returns whatever Robolectric
     * holds as the newest dialog.
     */
    private static Dialog latest() {
        GameRun.idle(50);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first search of a view tree for the first Button whose text equals text exactly, or
     * null when none matches. The custom dialog's buttons are not reached through
     * AlertDialog.getButton, so they are found this way.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text))
            return (Button) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Button index 1 is the negative button and 0 the positive one. Closing a dialog reports
     * visible false with its tag.
     */
    @Test
    public void systemDialogReportsItsButtonsAndASameTagDialogClosesTheOld() throws Exception {
        ActivityController<FoxActivity_Core> run = GameRun.start();
        Android_Utils.onShowDialog("Title", "First", "OK", "Cancel", 7, Android_Utils.FLAG_DIALOG_ERROR);
        AlertDialog first = (AlertDialog) latest();
        assertEquals("First", shadowOf(first).getMessage().toString());
        // When the dialog shows, the visible callback carries its hashCode, the tag 7 and true.
        assertArrayEquals(new Object[] {first.hashCode(), 7, true}, FoxEngine.last("dialogCallbackVisible"));

        // This uses the same tag 7 as before, so the first dialog must no longer be showing.
        Android_Utils.onShowDialog("Title", "Second", "OK", "Cancel", 7, Android_Utils.FLAG_DIALOG_NORMAL);
        AlertDialog second = (AlertDialog) latest();
        assertFalse(first.isShowing());
        second.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        GameRun.idle(50);
        assertArrayEquals(new Object[] {second.hashCode(), 1}, FoxEngine.last("dialogCallFuncBtn"));
        assertArrayEquals(new Object[] {second.hashCode(), 7, false}, FoxEngine.last("dialogCallbackVisible"));
        assertFalse(second.isShowing());

        // The negative text is empty here; pressing the positive button still reports index 0.
        Android_Utils.onShowDialog("Title", "One button", "OK", "", 8, Android_Utils.FLAG_DIALOG_NORMAL);
        AlertDialog single = (AlertDialog) latest();
        single.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GameRun.idle(50);
        assertArrayEquals(new Object[] {single.hashCode(), 0}, FoxEngine.last("dialogCallFuncBtn"));
        GameRun.end(run);
    }

    @Test
    public void materialAndCustomDialogsReportTheirButtonsAndTheBackKey() throws Exception {
        ActivityController<FoxActivity_Core> run = GameRun.start();
        // USE_DIALOG_TYPE is a static switch, and this test leaves it at CUSTOMISE when it ends.
        Android_Utils.USE_DIALOG_TYPE = Android_Utils.DIALOG_TYPE.MATERIAL;
        Android_Utils.onShowDialog("Title", "Material", "OK", "", 3, Android_Utils.FLAG_DIALOG_NORMAL);
        Dialog material = latest();
        assertTrue(material instanceof androidx.appcompat.app.AlertDialog);
        // Only a back key down is dispatched. The dialog reports it as index 0 and closes.
        material.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        GameRun.idle(50);
        assertArrayEquals(new Object[] {material.hashCode(), 0}, FoxEngine.last("dialogCallFuncBtn"));
        assertFalse(material.isShowing());
        // The game's own back handling then leaves that key alone, once.
        assertTrue(run.get().onHandleBackKey());
        assertFalse(run.get().onHandleBackKey());

        Android_Utils.USE_DIALOG_TYPE = Android_Utils.DIALOG_TYPE.CUSTOMISE;
        Android_Utils.onShowDialog("Title", "Custom", "OK", "Cancel", 4, Android_Utils.FLAG_DIALOG_NORMAL);
        F2F_Dialog custom = (F2F_Dialog) latest();
        assertArrayEquals(new Object[] {custom.hashCode(), 4, true}, FoxEngine.last("dialogCallbackVisible"));
        // The same tag 4 replaces the first custom dialog, just as with the system type.
        Android_Utils.onShowDialog("Title", "Custom again", "OK", "Cancel", 4, Android_Utils.FLAG_DIALOG_NORMAL);
        F2F_Dialog again = (F2F_Dialog) latest();
        assertFalse(custom.isShowing());
        // Cancel is found by its text in the decor view, and it reports index 1 like a negative
        // button.
        button(again.getWindow().getDecorView(), "Cancel").performClick();
        GameRun.idle(50);
        assertArrayEquals(new Object[] {again.hashCode(), 1}, FoxEngine.last("dialogCallFuncBtn"));
        assertFalse(again.isShowing());
        GameRun.end(run);
    }

    @Test
    public void toastsAndThePausedGameBackdrop() throws Exception {
        ActivityController<FoxActivity_Core> run = GameRun.start();
        // The toast comes from a posted call, hence the idle before its text is read.
        Android_Utils.onShowBackKeyDisable();
        GameRun.idle(50);
        assertEquals("text 100024", ShadowToast.getTextOfLatestToast());

        // The engine's paused frame: 4x2 pixels, 4 bytes each, shown blurred behind the menus.
        Android_Utils.onVisibleGLPauseImg(true, 4, 2, new byte[32], 0);
        GameRun.idle(50);
        // Visibility is set on the backdrop's parent; the image view itself only holds the bitmap.
        View backdrop = run.get().findViewById(R.id.submenu_image_background);
        assertEquals(View.VISIBLE, ((View) backdrop.getParent()).getVisibility());
        // A width of 4 shows the bitmap was built from the width passed in: 4 x 2 pixels x 4 bytes
        // = 32 bytes.
        assertEquals(4, ((BitmapDrawable) ((ImageView) backdrop).getDrawable()).getBitmap().getWidth());
        // Hiding passes no pixels, and the parent becomes INVISIBLE rather than GONE.
        Android_Utils.onVisibleGLPauseImg(false, 0, 0, null, 0);
        GameRun.idle(50);
        assertEquals(View.INVISIBLE, ((View) backdrop.getParent()).getVisibility());
        GameRun.end(run);
    }

    /**
     * In the first case the model already begins with the manufacturer, so the result is the model
     * with each word capitalised. In the second case the capitalised manufacturer, the model and
     * the device are joined by spaces.
     */
    @Test
    public void deviceNameAndTimers() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("samsung galaxy s9");
        assertEquals("Samsung Galaxy S9", Android_Utils.getDeviceName());
        ShadowBuild.setManufacturer("google");
        ShadowBuild.setModel("Pixel 9");
        ShadowBuild.setDevice("tokay");
        assertEquals("Google Pixel 9 tokay", Android_Utils.getDeviceName());

        // Clears the Android_Utils statics so that no timer is left running from another test.
        GameRun.freshStatics(Android_Utils.class);
        // Stopping a timer that was never started gives 0.
        assertEquals(0, Android_Utils.stopTimer(Android_Utils.TimerName.PAUSE_DURATION));
        Android_Utils.startTimer(Android_Utils.TimerName.PAUSE_DURATION);
        // Idles 1100 ms; the 1 below shows that stopTimer reports whole seconds.
        GameRun.idle(1100);
        // A second start keeps the running timer's start.
        Android_Utils.startTimer(Android_Utils.TimerName.PAUSE_DURATION);
        assertEquals(1, Android_Utils.stopTimer(Android_Utils.TimerName.PAUSE_DURATION));
        // The first stop also clears the timer, so a second stop returns 0 again.
        assertEquals(0, Android_Utils.stopTimer(Android_Utils.TimerName.PAUSE_DURATION));
    }
}
