/*
 * Checks that each store, unlock and web page the game opens leaves one VIEW intent with the
 * expected URI on the activity's queue of started activities. The openers are called on the
 * running game's Android_IAB, on the AudioHelper singleton and on GoGameJniAdapter. startGame
 * starts a game for each test and endGame ends it. opened pops the next started intent and checks
 * its action and data, so each opener call must be followed by exactly one opened check, in the
 * same order.
 */
package com.calvotor.sonic4episode2.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.calvotor.f2fextension.Android_IAB;
import com.calvotor.sonic4episode2.GameRun;
import com.fenrovio.fox.AudioHelper;
import com.fenrovio.fox.FoxActivity_Core;
import com.fenrovio.fox.foxJniLib;
import com.fenrovio.fox.standin.FoxEngine;

import net.selnevel.GoGameJniAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Store and web pages the game opens: each is a VIEW intent. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h360dp-land-hdpi")
public class StorePagesTest {
    /**
     * Started fresh for each test, and every opener below reaches the activity through it.
     */
    private ActivityController<FoxActivity_Core> game;

    @Before
    public void startGame() throws Exception {
        game = GameRun.start();
    }

    @After
    public void endGame() {
        GameRun.end(game);
    }

    private Intent opened(String uri) {
        // Takes the oldest intent not yet checked, so checks pair up with opener calls one to one;
        // if no intent was started this returns null and the next line throws.
        Intent intent = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getDataString());
        return intent;
    }

    @Test
    public void eachPageSendsItsViewIntentAndTheMarketIsTheEnginesChoice() {
        Android_IAB iab = game.get().getIABMgr();
        iab.openStore();
        opened("market://details?id=com.calvotor.sonic4episode2");
        iab.openPremiumStore();
        opened("market://details?id=com.calvotor.sonic4ep2");

        AudioHelper audio = AudioHelper.getInstance();
        audio.openUnlockWeb();
        opened("https://play.google.com/store/apps/details?id=com.calvotor.sonic4ep2");
        // The engine's market target answer selects the unlock page: openUnlockWeb just opened the
        // https page, and with this answer the same call opens a different store URI.
        FoxEngine.setAnswer("GetMarketTarget", foxJniLib.MarketTarget_SamsungApp);
        audio.openUnlockWeb();
        opened("http://www.samsungapps.com/appquery/appDetail.as?appId=com.calvotor.sonic4ep2");
        // Changing the answer again also changes the scheme of the Ep1 unlock page.
        FoxEngine.setAnswer("GetMarketTarget", foxJniLib.MarketTarget_AmazonApp);
        audio.openUnlockWebEp1();
        opened("amzn://apps/android?p=com.calvotor.sonic4epi");

        audio.CallOpenURL("https://localhost/news");
        opened("https://localhost/news");
        GoGameJniAdapter.JNIOpenWebsiteInExternalBrowser("https://localhost/web/2");
        // Only the external-browser route is checked for FLAG_ACTIVITY_NEW_TASK; the mask is
        // nonzero exactly when that bit is set.
        assertNotEquals(0, opened("https://localhost/web/2").getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void withoutAStoreAppTheStorePageOpensOnTheWeb() {
        Application app = RuntimeEnvironment.getApplication();
        String web = "https://play.google.com/store/apps/details?id=com.calvotor.sonic4episode2";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(app).checkActivities(true);

        game.get().getIABMgr().openStore();
        opened(web);
    }
}
