package com.calvotor.sonic4episode2.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingTestHooks;
import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerLib;
import com.calvotor.f2fextension.Android_Analytics;
import com.calvotor.f2fextension.Android_Auth;
import com.calvotor.f2fextension.Android_Config;
import com.calvotor.f2fextension.Android_IAB;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.BehaviorTracking;
import com.calvotor.sonic4episode2.GameRun;
import com.fenrovio.fox.FoxActivity_Core;
import com.fenrovio.fox.standin.FoxEngine;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Analytics, sign-in and remote config (their plain forms), and the tracked events. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h360dp-land-hdpi")
public class ServicesTest {

    @Test
    public void withoutFirebaseEachServiceIsItsPlainForm() {
        assertNull(Android_Analytics.createFirebaseAnalytics());
        assertNull(Android_Auth.createFirebaseAuth());
        assertNull(Android_Config.createFirebaseConfig());

        assertNotNull(Android_Analytics.create());
        assertNotNull(Android_Auth.create());
        // The config needs a callback, but an empty one is enough because only the returned object
        // is checked.
        assertNotNull(Android_Config.create(new Android_Config.Android_Config_Callback() {
            public void onSucceed(String key, Object value) {}
            public void onFailed() {}
        }));
    }

    /**
     * Polls up to 300 times, each pass running main-looper work and then sleeping 5 ms, because
     * billing answers arrive from other threads; the final assert fails the test if done never
     * became true.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            GameRun.idle(20);
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aPurchaseIsTrackedWithItsPriceAfterTheUpdateEvent() throws Exception {
        // Clears fake billing purchases, BehaviorTracking's statics and earlier tracked events, so
        // events.get(0) below is this run's first event.
        BillingTestHooks.reset();
        GameRun.freshStatics(BehaviorTracking.class);
        AppsFlyerLib.getInstance().clearTrackedEvents();
        ActivityController<FoxActivity_Core> game = GameRun.start();
        Android_IAB.onConnectBillingClient();
        // Buying waits until the engine has been given setPremiumUserInfo, the sign this test uses
        // that connecting has run through.
        waitFor(() -> FoxEngine.count("setPremiumUserInfo") > 0);

        // Registers a purchased remove_ads with the fake billing, so that purchaseProducts below
        // finds it.
        BillingTestHooks.addPurchase("remove_ads", Purchase.PurchaseState.PURCHASED, false);
        Android_Utils.getActivity().getIABMgr().purchaseProducts("remove_ads");
        // The string must match the engine log's "name(arg, ...)" form exactly, so the SKU, state
        // 0 and silent false must all match.
        waitFor(() -> FoxEngine.calls().contains("jni_callbackIAP(remove_ads, 0, false)"));

        List<Map.Entry<String, Map<String, Object>>> events = AppsFlyerLib.getInstance().getTrackedEvents();
        assertEquals(BehaviorTracking.app_update, events.get(0).getKey());
        assertEquals(BehaviorTracking.IAP_purchase, events.get(1).getKey());
        Map<String, Object> purchase = events.get(1).getValue();
        assertEquals("remove_ads", purchase.get("sku"));
        // Revenue is checked as the string 2.99, not a number, and the currency is a separate
        // entry.
        assertEquals("2.99", purchase.get("af_revenue"));
        assertEquals("USD", purchase.get("af_currency"));
        GameRun.end(game);
        // Reset again so the purchase does not carry into later tests.
        BillingTestHooks.reset();
    }
}
