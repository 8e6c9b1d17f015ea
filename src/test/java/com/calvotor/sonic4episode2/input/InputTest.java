/*
 * Sends touch, key, gamepad motion, Controller and accelerometer events to a started game activity
 * and checks what reaches the engine or the registered key handlers. Engine calls come from the
 * game thread, so engineGets polls FoxEngine's call list from a given index and returns where it
 * found the call. Each step searches only after the previous one, which also checks the calls'
 * order. recordKeys captures handler callbacks as action:bit strings, and quitDialog returns the
 * quit question only while it is showing.
 */
package com.calvotor.sonic4episode2.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bda.controller.Controller;
import com.bda.controller.StateEvent;
import com.calvotor.sonic4episode2.GameRun;
import com.calvotor.sonic4episode2.R;
import com.fenrovio.fox.FoxActivity_Core;
import com.fenrovio.fox.foxJniLib;
import com.fenrovio.fox.standin.FoxEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

/** Touch, keys, gamepad, MOGA controller and accelerometer input on their way to the engine. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h360dp-land-hdpi")
public class InputTest {
    /** Pad bits (foxJniLib.*_SHIFT) of the keys used here. */
    private static final int PAD_A = 1 << foxJniLib.KEY_R_DOWN_SHIFT;
    /**
     * BACK reaches the engine as the pad's SELECT bit.
     */
    private static final int PAD_BACK = 1 << foxJniLib.KEY_SELECT_SHIFT;

    /** Waits for the game thread to hand call to the engine after the first from calls; returns its index. */
    private static int engineGets(String call, int from) throws InterruptedException {
        // A one-element array carries the index out of the lambda, which can only capture
        // effectively final locals.
        int[] at = {-1};
        GameRun.waitFor(() -> {
            List<String> calls = FoxEngine.calls();
            // Searching only after from skips earlier identical calls, such as an earlier
            // SetPadData(0).
            at[0] = calls.subList(from, calls.size()).indexOf(call);
            return at[0] >= 0;
        });
        // Converts the sublist index back to an index in the whole list, which callers pass as the
        // next from.
        return from + at[0];
    }

    private static KeyEvent key(int action, int keyCode) {
        return new KeyEvent(action, keyCode);
    }

    /** Key events as the registered handlers see them: "action:pad bit". */
    private static List<String> recordKeys() {
        List<String> keys = new ArrayList<>();
        // Every callback is recorded and the handler returns false; the && only makes add and the
        // return value a single expression.
        foxJniLib.RegistfoxEventHandler((action, bit) -> keys.add(action + ":" + bit) && false);
        return keys;
    }

    private static AlertDialog quitDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog was ever made or the latest one is closed.
        if (dialog == null || !dialog.isShowing())
            return null;
        String quit = RuntimeEnvironment.getApplication().getString(R.string.text_quit_game);
        // Only a dialog whose message is the quit text counts; contentEquals compares the String
        // with the CharSequence message.
        return quit.contentEquals(shadowOf(dialog).getMessage()) ? dialog : null;
    }

    @Test
    public void touchesKeysMogaAndTheAccelerometerReachTheEngine() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The sensor exists before the game starts so the game can register for it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<FoxActivity_Core> game = GameRun.start();
        FoxActivity_Core activity = game.get();

        // A finger in the middle of the 1200x540 screen is at (480, 270) of the 960x540 game.
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600f, 270f, 0));
        // 800dp at hdpi is 1200 px, scaled to 960 game px: 600 * 960 / 1200 = 480; both heights
        // are 540, so y stays 270. Bit 30 is set while the finger is down, x starts at bit 15 and
        // y sits in the low bits: 1073741824 + 15728640 + 270 = 1089470734.
        int at = engineGets("SetTPData(" + ((1 << 30) | (480 << 15) | 270) + ", 0, 0, 0)", 0);
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 600f, 270f, 0));
        // Lifting the finger clears all four values.
        at = engineGets("SetTPData(0, 0, 0, 0)", at);

        activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        at = engineGets("SetPadData(" + PAD_A + ")", at);
        // A pad key also reports that a controller is present, after the pad data.
        at = engineGets("HasController(1)", at);
        activity.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
        at = engineGets("SetPadData(0)", at);

        // The MOGA controller's SELECT is the pad's A; a connected controller keeps the screen on.
        Controller.sendKeyEvent(new com.bda.controller.KeyEvent(KeyEvent.KEYCODE_BUTTON_SELECT, KeyEvent.ACTION_DOWN));
        // Same pad bit as the gamepad's A key above.
        at = engineGets("SetPadData(" + PAD_A + ")", at);
        assertTrue(activity.getMainLayout().getKeepScreenOn());
        // A state event with values 1 and 0 turns keep-screen-on off again.
        Controller.sendStateEvent(new StateEvent(1, 0));
        // Lets the change posted to the UI thread run before the check.
        GameRun.idle(10);
        assertFalse(activity.getMainLayout().getKeepScreenOn());

        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {0.5f, -9.8f, 1f}).build());
        // The engine gets the display rotation together with the three values, unchanged.
        assertEquals(Arrays.asList(activity.display.getRotation(), 0.5f, -9.8f, 1f),
                Arrays.asList(FoxEngine.last("SetSensorData")));
        GameRun.end(game);
    }

    @Test
    public void backKeyAndBackGestureReachTheEngineAndOfferToQuit() throws Exception {
        ActivityController<FoxActivity_Core> game = GameRun.start();
        FoxActivity_Core activity = game.get();

        activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        int at = engineGets("SetPadData(" + PAD_BACK + ")", 0);
        activity.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        at = engineGets("SetPadData(0)", at);
        // The quit offer appears after BACK is released; quitDialog would be null here without it,
        // and cancel would throw.
        GameRun.idle(10);
        quitDialog().cancel();
        GameRun.idle(10);
        assertNull(quitDialog());

        // The gesture is a BACK held for one frame of the game thread.
        activity.onBackGesture();
        at = engineGets("SetPadData(" + PAD_BACK + ")", at);
        engineGets("SetPadData(0)", at);
        // The flag is cleared once the game thread has sent and released BACK.
        assertFalse(activity.isBackGesture);
        GameRun.idle(10);
        assertTrue(quitDialog().isShowing());
        GameRun.end(game);
    }

    private static MotionEvent stick(int source, float hatX, float hatY, float x, float y) {
        // One pointer doing ACTION_MOVE with the hat and stick axes set and the given source;
        // every other axis stays 0.
        MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_HAT_X, hatX);
        coords.setAxisValue(MotionEvent.AXIS_HAT_Y, hatY);
        coords.setAxisValue(MotionEvent.AXIS_X, x);
        coords.setAxisValue(MotionEvent.AXIS_Y, y);
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] {pointer},
                new MotionEvent.PointerCoords[] {coords}, 0, 0, 1f, 1f, 0, 0, source, 0);
    }

    @Test
    public void hatAndStickPressAndReleaseDirectionsAtTheirHalfWayEdges() throws Exception {
        ActivityController<FoxActivity_Core> game = GameRun.start();
        FoxActivity_Core activity = game.get();
        List<String> keys = recordKeys();
        String down = KeyEvent.ACTION_DOWN + ":", up = KeyEvent.ACTION_UP + ":";
        int right = foxJniLib.KEY_L_RIGHT_SHIFT, left = foxJniLib.KEY_L_LEFT_SHIFT;
        int upDir = foxJniLib.KEY_L_UP_SHIFT, downDir = foxJniLib.KEY_L_DOWN_SHIFT;
        int joystick = InputDevice.SOURCE_JOYSTICK;

        // Events from a source other than a joystick are not consumed.
        assertFalse(activity.dispatchGenericMotionEvent(stick(InputDevice.SOURCE_TOUCHSCREEN, 1f, 0f, 0f, 0f)));
        // 0.5 already presses, because the edge at half-way counts as pressed; 0.9 adds nothing
        // while held, and 0.49 releases.
        assertTrue(activity.dispatchGenericMotionEvent(stick(joystick, 0.5f, 0f, 0f, 0f)));
        activity.dispatchGenericMotionEvent(stick(joystick, 0.9f, 0f, 0f, 0f));
        activity.dispatchGenericMotionEvent(stick(joystick, 0.49f, 0f, 0f, 0f));
        assertEquals(Arrays.asList(down + right, up + right), keys);

        // From left to right in one move, the hat releases one side and presses the other.
        keys.clear();
        activity.dispatchGenericMotionEvent(stick(joystick, -0.5f, 0f, 0f, 0f));
        activity.dispatchGenericMotionEvent(stick(joystick, 0.5f, 0f, 0f, 0f));
        // A jump across sides sends the new press before the release of the old one.
        assertEquals(Arrays.asList(down + left, down + right, up + left), keys);

        // The hat's Y and the stick's both grow downwards; each axis keeps its own edge.
        keys.clear();
        activity.dispatchGenericMotionEvent(stick(joystick, 0.5f, 0.5f, 0f, 0.5f));
        activity.dispatchGenericMotionEvent(stick(joystick, 0.5f, 0.5f, -0.6f, -0.5f));
        // Hat X is still pressed from the move above, so it sends nothing. Move one presses down
        // by the hat's Y, then by the stick's Y. Move two leaves the hat alone; stick X at -0.6
        // presses left, then stick Y at -0.5 releases down and presses up.
        assertEquals(Arrays.asList(down + downDir, down + downDir, down + left, up + downDir, down + upDir), keys);
        GameRun.end(game);
    }

    @Test
    public void keysGoToAnOpenPopupInsteadOfTheEngine() throws Exception {
        ActivityController<FoxActivity_Core> game = GameRun.start();
        FoxActivity_Core activity = game.get();
        List<String> keys = recordKeys();

        // The about popup takes the cancel key and closes; the game gets no key and no quit offer.
        activity.FOX_ShowAboutPopup();
        GameRun.idle(10);
        // Counted while the popup is open, so its removal shows as one child fewer.
        int views = activity.getMainLayout().getChildCount();
        // Both halves of the key are consumed by the popup.
        assertTrue(activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B)));
        assertTrue(activity.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_B)));
        GameRun.idle(10);
        assertEquals(views - 1, activity.getMainLayout().getChildCount());
        assertNull(quitDialog());
        // The registered handlers saw neither half of the key.
        assertEquals(Arrays.asList(), keys);

        // Closed, the cancel key is the game's again.
        activity.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_B));
        // Handlers see B as the pad's R_RIGHT bit, and a lone UP with no DOWN before it is still
        // passed on.
        assertEquals(Arrays.asList(KeyEvent.ACTION_UP + ":" + foxJniLib.KEY_R_RIGHT_SHIFT), keys);
        GameRun.end(game);
    }
}
