/*
 * Checks the overlay buttons that the engine shows or hides with FOX_visibleItem(index, 1 or 0)
 * and queries with FOX_isVisibleItem. Item 0 is the remove-ads button and item 4 the leaderboard
 * button, as the assertions show. The button behind each item depends on engine answers set
 * through FoxEngine.setAnswer, on the static NO_EX_ITEMS flag and on the saved age. Taps on the
 * buttons open the About popup, the remove-ads popup, the age keypad, customer support or a Play
 * Games sign-in. Each result is read from the views present in the activity and from the calls
 * FoxEngine recorded.
 */
package com.calvotor.sonic4episode2.menus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import com.calvotor.f2fextension.Android_Age;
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

/** The overlay buttons the engine shows over the game (GoGameJniAdapter.InitService). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h360dp-land-hdpi")
public class OverlayButtonsTest {

    private static int visibility(FoxActivity_Core game, int id) {
        return game.findViewById(id).getVisibility();
    }

    @Test
    public void engineShowsTheButtonsAndEachTapOpensItsMenu() throws Exception {
        ActivityController<FoxActivity_Core> run = GameRun.start();
        FoxActivity_Core game = run.get();
        // Before the engine shows any item, the About button is GONE and item 3 reports not
        // visible.
        assertEquals(View.GONE, visibility(game, R.id.btn_about));
        assertFalse(game.FOX_isVisibleItem(3));

        // The engine answers true here, before the items are shown, and with that answer the
        // interstitial-ads button ends up visible.
        FoxEngine.setAnswer("legalCanChangeAdsBehavious", true);
        game.FOX_visibleItem(0, 1);
        game.FOX_visibleItem(3, 1);
        game.FOX_visibleItem(1, 1);
        GameRun.idle(50);
        assertTrue(game.FOX_isVisibleItem(0) && game.FOX_isVisibleItem(3) && game.FOX_isVisibleItem(1));
        assertEquals("text 664", ((Button) game.findViewById(R.id.btn_about)).getText().toString());
        assertEquals(View.VISIBLE, visibility(game, R.id.btn_interst_ads));

        // The tap opens the About popup; its back button is in the view tree afterwards.
        game.findViewById(R.id.btn_about).performClick();
        GameRun.idle(50);
        assertNotNull(game.findViewById(R.id.btn_contact_back));

        // The tap opens the remove-ads popup and pauses the game with setGamePause(true, 0).
        game.findViewById(R.id.btn_removeads).performClick();
        GameRun.idle(50);
        assertNotNull(game.findViewById(R.id.button_remove_ads));
        assertArrayEquals(new Object[] {true, 0}, FoxEngine.last("setGamePause"));

        // The tap opens the age keypad, whose entry field is then in the view tree.
        game.findViewById(R.id.btn_editage).performClick();
        GameRun.idle(50);
        assertNotNull(game.findViewById(R.id.tv_input_age));

        // A second argument of 0 hides items that were shown, and both items then report not
        // visible.
        game.FOX_visibleItem(3, 0);
        game.FOX_visibleItem(1, 0);
        GameRun.idle(50);
        assertFalse(game.FOX_isVisibleItem(3) || game.FOX_isVisibleItem(1));
        GameRun.end(run);
    }

    @Test
    public void noExItemsAndSupportSubmenuKeepButtonsAway() throws Exception {
        ActivityController<FoxActivity_Core> run = GameRun.start();
        FoxActivity_Core game = run.get();

        // With NO_EX_ITEMS set, showing item 0 leaves its button GONE.
        FoxActivity_Core.NO_EX_ITEMS = true;
        game.FOX_visibleItem(0, 1);
        GameRun.idle(50);
        assertEquals(View.GONE, visibility(game, R.id.btn_removeads));
        FoxActivity_Core.NO_EX_ITEMS = false;
        game.FOX_visibleItem(0, 1);
        GameRun.idle(50);
        // Item 0 was shown while the flag was clear, yet it reports not visible once the flag is
        // set again. This means FOX_isVisibleItem reads the flag at the time of the query. The
        // flag is cleared afterwards because it is static.
        FoxActivity_Core.NO_EX_ITEMS = true;
        assertFalse(game.FOX_isVisibleItem(0));
        FoxActivity_Core.NO_EX_ITEMS = false;

        // The support submenu: the engine's About button stays as it is, the interstitial-ads
        // button is held out of sight, and edit-age opens customer support.
        FoxEngine.setAnswer("getCSSupportType", GoGameJniAdapter.CS_SUPPORT_SUBMENU);
        FoxEngine.setAnswer("legalCanChangeAdsBehavious", true);
        // INVISIBLE, unlike GONE, keeps the interstitial-ads button's space in the layout while
        // hiding it.
        game.FOX_visibleItem(3, 1);
        game.FOX_visibleItem(1, 1);
        GameRun.idle(50);
        assertEquals(View.GONE, visibility(game, R.id.btn_about));
        assertEquals(View.INVISIBLE, visibility(game, R.id.btn_interst_ads));
        game.findViewById(R.id.btn_editage).performClick();
        // Under the support submenu, edit-age calls showCSSupport(true) and does not open the
        // keypad.
        assertArrayEquals(new Object[] {true}, FoxEngine.last("showCSSupport"));
        GameRun.end(run);
    }

    @Test
    public void leaderboardAndAchievementButtonsNeedTheCoppaAge() throws Exception {
        ActivityController<FoxActivity_Core> run = GameRun.start();
        FoxActivity_Core game = run.get();

        // With no age saved, a request to show item 4 is refused. With an age of 13 saved, the
        // same request shows the leaderboard button.
        game.FOX_visibleItem(4, 1);
        GameRun.idle(50);
        assertFalse(game.FOX_isVisibleItem(4));
        assertEquals(View.GONE, visibility(game, R.id.btn_leaderboard));

        Android_Age.setAge(13);
        game.FOX_visibleItem(4, 1);
        GameRun.idle(50);
        assertTrue(game.FOX_isVisibleItem(4));
        assertEquals(View.VISIBLE, visibility(game, R.id.btn_leaderboard));

        // Not signed in: a tap on either button signs in first (the stand-in refuses it).
        game.findViewById(R.id.btn_leaderboard).performClick();
        GameRun.idle(50);
        // The sign-in attempt ends with the engine told SetGGServiceEnable(false), and no
        // leaderboard screen opens.
        assertArrayEquals(new Object[] {false}, FoxEngine.last("SetGGServiceEnable"));
        GameRun.end(run);
    }
}
