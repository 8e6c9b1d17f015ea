package com.calvotor.sonic4episode2.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;

import com.calvotor.sonic4episode2.GameRun;
import com.fenrovio.fox.FoxActivity_Core;
import com.fenrovio.fox.foxJniLib;
import com.fenrovio.fox.standin.FoxEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * Pause, resume, focus, low memory and destroy, as they reach the engine. Window focus follows the
 * device's order: lost after onPause, given after onResume.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h360dp-land-hdpi")
public class LifecycleTest {

    private static ShadowSensorManager sensors() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        return shadowOf(sensors);
    }

    @Test
    public void pauseResumeLowMemoryAndDestroyReachTheEngine() throws Exception {
        sensors().addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<FoxActivity_Core> game = GameRun.start();
        FoxActivity_Core activity = game.get();
        // The activity itself is the accelerometer listener. It is dropped on pause and registered
        // again on resume.
        assertTrue(sensors().hasListener(activity));

        game.pause().windowFocusChanged(false);
        GameRun.waitFor(() -> FoxEngine.count("pauseEvent") == 1);
        // While paused the view only renders on request, so the game thread stops drawing
        // continuously.
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, activity.glSurfaceView.getRenderMode());
        assertFalse(sensors().hasListener(activity));

        game.resume().windowFocusChanged(true);
        GameRun.waitFor(() -> FoxEngine.count("resumeEvent") == 1);
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, activity.glSurfaceView.getRenderMode());
        assertTrue(sensors().hasListener(activity));

        // Low memory is only logged; the game goes on.
        activity.onLowMemory();
        int frames = FoxEngine.count("GameProcess");
        // The frame count still grows after low memory, which shows the game thread kept running.
        GameRun.waitFor(() -> FoxEngine.count("GameProcess") > frames);

        GameRun.end(game);
        // Ending the run releases the engine exactly once.
        assertEquals(1, FoxEngine.count("Release"));
        int last = FoxEngine.count("GameProcess");
        // No frame may follow the release; the game thread has stopped.
        Thread.sleep(100);
        assertEquals(last, FoxEngine.count("GameProcess"));
    }

    @Test
    public void pausesAndResumesPairAndFocusLossPausesOnlyNearALifecycleChange() throws Exception {
        ActivityController<FoxActivity_Core> game = GameRun.start();

        // A second pause, a second resume, or focus coming and going with them, adds nothing.
        game.pause().pause().windowFocusChanged(false);
        GameRun.waitFor(() -> FoxEngine.count("pauseEvent") == 1);
        game.resume().windowFocusChanged(true);
        GameRun.waitFor(() -> FoxEngine.count("resumeEvent") == 1);
        game.resume().windowFocusChanged(true);
        // The pause gives any stray extra event time to reach the engine before the counts are
        // read.
        Thread.sleep(100);
        assertEquals(1, FoxEngine.count("pauseEvent"));
        assertEquals(1, FoxEngine.count("resumeEvent"));

        // Focus lost within a second of the resume (a system screen coming up) pauses the game
        // until focus comes back; later in play (e.g. the notification shade) it does not.
        game.windowFocusChanged(false);
        GameRun.waitFor(() -> FoxEngine.count("pauseEvent") == 2);
        game.windowFocusChanged(true);
        GameRun.waitFor(() -> FoxEngine.count("resumeEvent") == 2);
        // This idle moves the run past the one-second window after the resume.
        GameRun.idle(1500);
        game.windowFocusChanged(false);
        Thread.sleep(100);
        assertEquals(2, FoxEngine.count("pauseEvent"));
        GameRun.end(game);
    }

    @Test
    public void focusLostAndBackInQuickSuccessionLeavesTheGameRunning() throws Exception {
        ActivityController<FoxActivity_Core> game = GameRun.start();
        game.pause().windowFocusChanged(false);
        GameRun.waitFor(() -> FoxEngine.count("pauseEvent") == 1);
        game.resume().windowFocusChanged(true);
        GameRun.waitFor(() -> FoxEngine.count("resumeEvent") == 1);

        // Both requests wait while the game thread runs a frame (here: while the test holds it).
        synchronized (foxJniLib.sFoxJniLib) {
            game.windowFocusChanged(false);
            Thread.sleep(100);
            game.windowFocusChanged(true);
            Thread.sleep(100);
        }
        // After the lock is let go, the game thread handles both requests, and the frame count
        // then keeps growing.
        Thread.sleep(100);
        int frames = FoxEngine.count("GameProcess");
        GameRun.waitFor(() -> FoxEngine.count("GameProcess") > frames);
        // Either both requests reached the engine or neither did; a lone pause would leave the
        // game stopped.
        assertEquals(FoxEngine.count("pauseEvent"), FoxEngine.count("resumeEvent"));
        GameRun.end(game);
    }
}
