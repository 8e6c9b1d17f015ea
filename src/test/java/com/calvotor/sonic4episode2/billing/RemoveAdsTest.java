package com.calvotor.sonic4episode2.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingTestHooks;
import com.android.billingclient.api.Purchase;
import com.calvotor.f2fextension.Android_IAB;
import com.calvotor.f2fextension.Android_NetworkStatus;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.f2fextension.UserValue;
import com.calvotor.sonic4episode2.GameRun;
import com.calvotor.sonic4episode2.R;
import com.fenrovio.fox.FoxActivity_Core;
import com.fenrovio.fox.standin.FoxEngine;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The remove-ads popup: buying and restoring through Play Billing (its stand-in answers unpaid). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h360dp-land-hdpi")
public class RemoveAdsTest {
    private static final String SKU = "remove_ads";

    private ActivityController<FoxActivity_Core> game;

    @Before
    public void startGame() throws Exception {
        // The billing hooks are static, so they are reset on both sides of each test. Purchases
        // and forced responses would otherwise leak into the next test.
        BillingTestHooks.reset();
        GameRun.freshStatics(Android_NetworkStatus.class);
        game = GameRun.start();
    }

    @After
    public void endGame() {
        GameRun.end(game);
        BillingTestHooks.reset();
    }

    /**
     * This waits up to 300 rounds. Each idles the main looper by 20 ms and sleeps 5 ms of real
     * time, so billing threads can answer.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            GameRun.idle(20);
            Thread.sleep(5);
        }
        // The last check fails the test if the condition never came true.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Unlike FoxEngine.count, which is given a bare name, this matches the whole recorded call
     * with its arguments.
     */
    private static long times(String call) {
        return FoxEngine.calls().stream().filter(call::equals).count();
    }

    private static boolean engineGot(String call) {
        return times(call) > 0;
    }

    /** As the engine does: connect billing, which lists the product and restores what is owned. */
    private void connectBilling() throws InterruptedException {
        Android_IAB.onConnectBillingClient();
        // The restore at connection time ends with setPremiumUserInfo, so its arrival means both
        // the listing and the restore are done.
        waitFor(() -> FoxEngine.count("setPremiumUserInfo") > 0);
    }

    /** The engine shows the remove-ads button and the player taps it. */
    private void openPopup() {
        game.get().FOX_visibleItem(0, 1);
        GameRun.idle(50);
        Button removeAds = game.get().findViewById(R.id.btn_removeads);
        assertEquals(View.VISIBLE, removeAds.getVisibility());
        removeAds.performClick();
        GameRun.idle(50);
    }

    private Button popupButton(int id) {
        return game.get().findViewById(id);
    }

    @Test
    public void popupShowsThePriceAndABuyEndsUnpaid() throws Exception {
        connectBilling();
        assertTrue(engineGot("addItemIAP(remove_ads, 2.99 USD, 2, true)"));
        assertTrue(engineGot("setPremiumUserInfo(remove_ads, -1)"));
        assertFalse(Android_IAB.isUserRemoveAds());

        openPopup();
        assertEquals("2.99 USD", popupButton(R.id.button_remove_ads).getText().toString());
        // Opening the popup takes the banner down.
        assertTrue(engineGot("hideBanner(-1)"));

        popupButton(R.id.button_remove_ads).performClick();
        waitFor(() -> engineGot("jni_callbackIAP(remove_ads, 2, false)")); // cancelled
        assertTrue(engineGot("jni_callbackIAP(remove_ads, 4, false)")); // the purchase flow started
        assertFalse(Android_IAB.isUserRemoveAds());
        // After a cancelled buy the popup stays open.
        assertNotNull(popupButton(R.id.button_remove_ads));

        popupButton(R.id.button_play).performClick();
        // Play closes the popup. Its views are then gone, so the lookup returns null.
        assertNull(popupButton(R.id.button_remove_ads));
        // Closing the popup without a purchase brings the banner back.
        assertTrue(engineGot("showBanner(2)"));
    }

    @Test
    public void boughtProductClosesThePopupHidesTheButtonAndStopsAds() throws Exception {
        connectBilling();
        // The purchase is added after billing connected, so only the buy below can find it. The
        // final false leaves it unacknowledged.
        Purchase purchase = BillingTestHooks.addPurchase(SKU, Purchase.PurchaseState.PURCHASED, false);
        openPopup();

        popupButton(R.id.button_remove_ads).performClick();
        waitFor(() -> engineGot("jni_callbackIAP(remove_ads, 0, false)"));
        assertTrue(engineGot("setPremiumUserInfo(remove_ads, 0)"));
        assertNull(popupButton(R.id.button_remove_ads));
        assertEquals(View.GONE, game.get().findViewById(R.id.btn_removeads).getVisibility());
        // With ads removed, no banner is shown at all, even after the popup closes.
        assertEquals(0, FoxEngine.count("showBanner"));
        assertTrue(Android_IAB.isUserRemoveAds());
        // The purchase is saved as 0 under NO_AD_SAVE. -1 would mean nothing was stored.
        assertEquals(0, UserValue.getValueDataInt(F2FAndroidJNI.NO_AD_SAVE, -1));
        // The acknowledgement is sent after the callbacks, so it is waited for last.
        waitFor(purchase::isAcknowledged);
    }

    @Test
    public void restoreWithNothingOwnedFailsAndOpensTheStore() throws Exception {
        connectBilling();
        openPopup();
        Button restore = popupButton(R.id.btn_restore);
        assertEquals(View.GONE, restore.getVisibility()); // Play restores by itself when it connects

        restore.performClick();
        assertTrue(engineGot("jni_callbackIAP(remove_ads, 3, true)"));
        // Exactly two such callbacks are expected: one from the connection's restore and one from
        // this tap.
        waitFor(() -> times("jni_callbackIAP(remove_ads, 1, true)") == 2); // the first came when billing connected
        Intent store = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.calvotor.sonic4ep2", store.getDataString());
        assertFalse(Android_IAB.isUserRemoveAds());
        assertNotNull(popupButton(R.id.button_remove_ads));
    }

    @Test
    public void ownedPurchaseIsRestoredWhenBillingConnects() throws Exception {
        // The purchase exists before billing connects, so the restore at connection finds it.
        Purchase purchase = BillingTestHooks.addPurchase(SKU, Purchase.PurchaseState.PURCHASED, false);
        assertFalse(Android_IAB.isUserRemoveAds());

        connectBilling();
        assertTrue(engineGot("jni_callbackIAP(remove_ads, 5, true)"));
        assertTrue(engineGot("setPremiumUserInfo(remove_ads, 0)"));
        assertTrue(Android_IAB.isUserRemoveAds());
        waitFor(purchase::isAcknowledged);
    }

    @Test
    public void billingUnavailableLeavesThePopupWithoutPurchase() throws Exception {
        BillingTestHooks.setBillingUnavailable(true);
        connectBilling();
        // With billing unavailable, the engine is told an empty product id.
        assertTrue(engineGot("setPremiumUserInfo(, -1)"));
        assertEquals(0, FoxEngine.count("addItemIAP"));

        openPopup();
        Button removeAds = popupButton(R.id.button_remove_ads);
        assertEquals("text 100023", removeAds.getText().toString());
        // Without a product, the button shows no price and has no click listener, so a tap does
        // nothing.
        assertFalse(removeAds.hasOnClickListeners());
        assertFalse(Android_IAB.isUserRemoveAds());
    }

    @Test
    public void failedAndPendingPurchasesLeaveTheAppFree() throws Exception {
        connectBilling();
        openPopup();

        // Only the next purchase flow gets this response. The second tap below uses the default
        // again.
        BillingTestHooks.setNextFlowResponse(BillingClient.BillingResponseCode.ERROR);
        popupButton(R.id.button_remove_ads).performClick();
        waitFor(() -> engineGot("jni_callbackIAP(remove_ads, 1, false)"));

        BillingTestHooks.addPurchase(SKU, Purchase.PurchaseState.PENDING, false);
        popupButton(R.id.button_remove_ads).performClick();
        waitFor(() -> engineGot("jni_callbackIAP(remove_ads, 14, true)"));
        assertFalse(Android_IAB.isUserRemoveAds());
        assertNotNull(popupButton(R.id.button_remove_ads));
    }

    @Test
    public void alreadyOwnedProductIsRestoredOnBuy() throws Exception {
        connectBilling();
        // This purchase is already acknowledged, and the buy is answered as already owned.
        BillingTestHooks.addPurchase(SKU, Purchase.PurchaseState.PURCHASED, true);
        BillingTestHooks.setNextFlowResponse(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED);
        openPopup();

        popupButton(R.id.button_remove_ads).performClick();
        waitFor(() -> engineGot("jni_callbackIAP(remove_ads, 10, false)"));
        assertTrue(Android_IAB.isUserRemoveAds());
        assertNull(popupButton(R.id.button_remove_ads));
    }
}
