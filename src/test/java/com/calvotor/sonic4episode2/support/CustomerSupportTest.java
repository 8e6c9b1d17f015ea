package com.calvotor.sonic4episode2.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calvotor.RESULT;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.sonic4episode2.GameRun;
import com.calvotor.sonic4episode2.R;
import com.fenrovio.fox.FoxActivity_Core;
import com.fenrovio.fox.standin.FoxEngine;

import net.selnevel.GoGameJniAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The customer-support button of the settings overlay, and the email the engine then opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h360dp-land-hdpi")
public class CustomerSupportTest {

    @Test
    public void supportButtonAsksTheEngineWhichOpensASupportEmail() throws Exception {
        ActivityController<FoxActivity_Core> game = GameRun.start();
        // The answer is set before the overlay and the click, so a getCSSupportType call made by
        // either gets the email choice and not the neutral value.
        FoxEngine.setAnswer("getCSSupportType", GoGameJniAdapter.CS_SUPPORT_EMAIL);
        GoGameJniAdapter.JNIShowSettingButtonOverlay(1);
        // Gives the main looper time to build the overlay before its button is looked up.
        GameRun.idle(10);

        game.get().findViewById(R.id.btn_editage).performClick();
        assertEquals(Boolean.TRUE, FoxEngine.last("showCSSupport")[0]);

        // The engine answers with the support address and the player's details.
        assertEquals(RESULT.S_OK, Android_Utils.onOpenEmail("support@example.com", "Support", "device: test"));
        // onOpenEmail starts a chooser rather than the send intent itself, so the email is read
        // from the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The address comes as a one-element array, and subject and body come as plain extras,
        // each exactly as passed to onOpenEmail.
        assertArrayEquals(new String[] {"support@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Support", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("device: test", email.getStringExtra(Intent.EXTRA_TEXT));
        GameRun.end(game);
    }
}
