package com.calvotor.sonic4episode2.audio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Vibrator;

import com.calvotor.sonic4episode2.GameRun;
import com.fenrovio.fox.FoxActivity_Core;
import com.fenrovio.fox.VibHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVibrator;

/** The engine's vibrations reach the device's vibrator through VibHelper, which the game's start sets up. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h360dp-land-hdpi")
public class VibrationTest {

    @Test
    public void theEnginesVibrationsReachTheVibrator() throws Exception {
        ActivityController<FoxActivity_Core> game = GameRun.start();
        // The shadow keeps only the duration of the last vibration.
        ShadowVibrator vibrator = shadowOf(game.get().getSystemService(Vibrator.class));

        // Init is called here as the engine would call it, before any Vibrate.
        VibHelper.getInstance().Init();
        VibHelper.getInstance().Vibrate(350);
        assertEquals(350, vibrator.getMilliseconds());
        VibHelper.getInstance().Vibrate(40);
        // The second call replaces the first, so the shadow reads 40, not 350.
        assertEquals(40, vibrator.getMilliseconds());
        GameRun.end(game);
    }
}
