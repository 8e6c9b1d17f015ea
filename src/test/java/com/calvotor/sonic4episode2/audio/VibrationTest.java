package com.calvotor.sonic4episode2.audio;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Vibrator;

import com.fenrovio.fox.VibHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The engine's vibration calls reach VibHelper, whose Init and Vibrate do nothing in this game. */
@RunWith(RobolectricTestRunner.class)
public class VibrationTest {

    @Test
    public void theEnginesVibrateLeavesTheVibratorStill() {
        VibHelper.getInstance().Init();
        VibHelper.getInstance().Vibrate(200);
        assertFalse(shadowOf(RuntimeEnvironment.getApplication().getSystemService(Vibrator.class)).isVibrating());
    }
}
