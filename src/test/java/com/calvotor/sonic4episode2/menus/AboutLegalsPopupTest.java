/*
 * Checks the About popup and the Legals popup it leads to, on a game activity started by GameRun.
 * The engine entry FOX_ShowAboutPopup opens the About popup, and the tests then drive it with pad
 * stick motion, key presses and clicks. Assertions read views by id, the focus index the About
 * popup class keeps statically, the intents started for legal links and the last setGamePause call
 * FoxEngine recorded. Resetting both popup classes' statics before each test keeps a focus index
 * or open state from carrying into the next test.
 */
package com.calvotor.sonic4episode2.menus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvotor.sonic4episode2.GameRun;
import com.calvotor.sonic4episode2.R;
import com.fenrovio.fox.FoxActivity_Core;
import com.fenrovio.fox.standin.FoxEngine;

import net.selnevel.SegaAboutPopup;
import net.selnevel.SegaLegalsPopup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The About and Legals popups the engine opens (FOX_ShowAboutPopup, FOX_ShowLegalsPopup). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h360dp-land-hdpi")
public class AboutLegalsPopupTest {

    @Before
    public void fresh() throws Exception {
        GameRun.freshStatics(SegaAboutPopup.class);
        GameRun.freshStatics(SegaLegalsPopup.class);
    }

    /**
     * Sends a down event and then an up event, as a real press arrives, then idles 50 so work
     * posted by the key handlers has run before the caller asserts.
     */
    private static void press(FoxActivity_Core game, int keyCode) {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        GameRun.idle(50);
    }

    /** The pad's stick pushed to the given vertical value. */
    private static void stick(FoxActivity_Core game, float y) {
        // One pointer whose only axis set is Y, with the source SOURCE_JOYSTICK, so the activity
        // receives it as pad motion rather than as a touch.
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].setAxisValue(MotionEvent.AXIS_Y, y);
        game.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, props, coords,
                0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_JOYSTICK, 0));
    }

    /**
     * Uses Robolectric's drawable shadow to get the resource the view's background was created
     * from, which tells the focused look of a button from its plain look.
     */
    private static int backgroundRes(FoxActivity_Core game, int id) {
        return shadowOf(game.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void aboutPopupShowsTakesPadFocusAndClosesOnCancel() throws Exception {
        ActivityController<FoxActivity_Core> run = GameRun.start();
        FoxActivity_Core game = run.get();
        game.FOX_ShowAboutPopup();
        GameRun.idle(50);
        assertEquals("text 664", ((TextView) game.findViewById(R.id.tv_title_contact)).getText().toString());
        assertEquals("text 672", ((Button) game.findViewById(R.id.btn_termofuse)).getText().toString());
        assertEquals(View.GONE, game.findViewById(R.id.btn_privacy).getVisibility());

        // Each push of the stick moves the focus between the two image buttons.
        stick(game, 1f);
        // Returning the stick to 0 after a push of 1 completes one move: focus index 1 goes with
        // the terms button taking iap_base_mod as its background.
        stick(game, 0f);
        assertEquals(1, SegaAboutPopup.getPost());
        assertEquals(R.drawable.iap_base_mod, backgroundRes(game, R.id.btn_termofuse));
        // A push of -1 from rest sends the focus back to index 0, and the terms button goes back
        // to the plain iap_base background.
        stick(game, -1f);
        assertEquals(0, SegaAboutPopup.getPost());
        assertEquals(R.drawable.iap_base, backgroundRes(game, R.id.btn_termofuse));

        // Pad B acts as cancel here. The popup's back button leaves the view tree, and the game is
        // resumed with setGamePause(false, 0).
        press(game, KeyEvent.KEYCODE_BUTTON_B);
        assertNull(game.findViewById(R.id.btn_contact_back));
        assertArrayEquals(new Object[] {false, 0}, FoxEngine.last("setGamePause"));
        GameRun.end(run);
    }

    @Test
    public void legalsLinksOpenTheEngineAddressesAndBackReturnsToAbout() throws Exception {
        ActivityController<FoxActivity_Core> run = GameRun.start();
        FoxActivity_Core game = run.get();
        game.FOX_ShowAboutPopup();
        GameRun.idle(50);
        // A click on the terms button of the About popup opens the Legals popup, whose link
        // buttons the loop below uses.
        game.findViewById(R.id.btn_termofuse).performClick();
        GameRun.idle(50);

        // The two arrays pair by index, so each button's expected number is the one at the same
        // position, which is not in ascending order. The expected data string is that number
        // appended to a fixed prefix.
        int[] buttons = {R.id.btn_term_of_use, R.id.btn_privacy_policy, R.id.btn_your_privacy, R.id.btn_california_privacy};
        int[] web = {23, 22, 24, 25};
        for (int i = 0; i < buttons.length; i++) {
            game.findViewById(buttons[i]).performClick();
            GameRun.idle(50);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent started by its own click.
            Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("https://localhost/web/" + web[i], view.getDataString());
        }

        // Back closes only the top popup. The first press removes the Legals popup and leaves
        // About showing, and the second press removes About.
        press(game, KeyEvent.KEYCODE_BACK);
        assertNull(game.findViewById(R.id.btn_legal_back));
        assertNotNull(game.findViewById(R.id.btn_contact_back));
        press(game, KeyEvent.KEYCODE_BACK);
        assertNull(game.findViewById(R.id.btn_contact_back));
        GameRun.end(run);
    }
}
