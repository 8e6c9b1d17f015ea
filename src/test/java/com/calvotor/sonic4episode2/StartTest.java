package com.calvotor.sonic4episode2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.fenrovio.fox.FoxActivity_Core;
import com.fenrovio.fox.standin.FoxEngine;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * At hdpi one dp is 1.5 px, so this screen is 800 x 1.5 = 1200 px wide and 360 x 1.5 = 540 px high
 * in landscape.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h360dp-land-hdpi")
public class StartTest {

    @Test
    public void launcherStartsTheGameWhichRunsPausesAndEnds() throws Exception {
        GameRun.fresh();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is taken from the package's launch intent, so this test follows
        // whatever activity the manifest marks as the launcher.
        Activity launcher = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertTrue(launcher.isFinishing());
        assertEquals(FoxActivity_Core.class.getName(), next.getComponent().getClassName());

        ActivityController<FoxActivity_Core> game = Robolectric.buildActivity(FoxActivity_Core.class, next).setup();
        assertTrue(Arrays.asList(shadowOf(game.get()).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // This advances the main looper's clock by 500 ms, so tasks posted with a delay inside
        // that window run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // 1200x540 px is wider than 16:9, so the game draws at 960x540 in the middle.
        assertEquals("init(960, 540)", FoxEngine.calls().stream().filter(c -> c.startsWith("init(")).findFirst().get());
        assertEquals(FoxActivity_Core.foxState_Normal, FoxActivity_Core.m_foxState);
        // The centring offset is (1200 - 960) / 2 = 120 px. The two translations are summed, so it
        // may sit on either view.
        assertEquals(120f, game.get().glSurfaceView.getTranslationX() + game.get().getMainLayout().getTranslationX(), 0f);
        assertTrue(FoxEngine.count("DrawFrame") > 0);
        // GameProcess runs off the main thread, so it is waited for rather than asserted at once.
        GameRun.waitFor(() -> FoxEngine.count("GameProcess") > 0);

        GameRun.end(game);
        assertEquals(1, FoxEngine.count("pauseEvent"));
        assertEquals(1, FoxEngine.count("Release"));
    }
}
