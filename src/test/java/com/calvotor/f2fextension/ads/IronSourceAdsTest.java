/*
 * Tests the ad layer as the game drives it. startAds starts the activity, sets an age and sends
 * the all-states-complete legal result; after that, the ads manager's units are reached directly
 * through its fields. Outcomes are read from the ordered list of engine callbacks that FoxEngine
 * records, from the banner views in the main layout, and from settings the ad libraries expose.
 * Each test begins with fresh statics for the age, grid, promo, PopJam and tracking classes, a
 * reset IronSource setup, cleared AppsFlyer events and a local promo grid server. @After ends the
 * game and closes that server.
 */
package com.calvotor.f2fextension.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.calvotor.RESULT;
import com.calvotor.f2fextension.ADS_ID;
import com.calvotor.f2fextension.Android_Age;
import com.calvotor.f2fextension.Android_F2F_Age;
import com.calvotor.f2fextension.Android_IAB;
import com.calvotor.f2fextension.BehaviorTracking;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.f2fextension.UserValue;
import com.calvotor.ptxpromo.PTXPromo;
import com.calvotor.sonic4episode2.GameRun;
import com.calvotor.sonic4episode2.R;
import com.facebook.ads.AdSettings;
import com.fenrovio.fox.FoxActivity_Core;
import com.fenrovio.fox.standin.FoxEngine;
import com.fenrovio.fox.standin.PromoGridServer;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.mbridge.msdk.out.MBridgeSDKFactory;

import io.bidmachine.BidMachine;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The ads of the IronSource flavour, started as the engine starts them: it reports the legal states
 * complete (stateGDPRCallBack) once the age is set, and then reaches the ad units of the ads manager
 * (its fields, as the engine does through JNI) to show and hide them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h360dp-land-hdpi")
public class IronSourceAdsTest {
    /**
     * Local HTTP server for the promo grid. Its URL is written into Android_GridAds, so grid
     * requests reach it and lastQuery can be checked.
     */
    private PromoGridServer grid;
    private ActivityController<FoxActivity_Core> game;

    @Before
    public void fresh() throws Exception {
        // Statics of these classes would otherwise carry state from one test into the next.
        for (Class<?> c : new Class<?>[] {Android_Age.class, Android_GridAds.class, PTXPromo.class,
                Android_PopJam.class, Android_PopJam_Activity.class, BehaviorTracking.class})
            GameRun.freshStatics(c);
        // PTXPromo is not instrumented, so its initial values are set here
        setStatic(PTXPromo.class, "mAdsLoadedState", -1);
        setStatic(PTXPromo.class, "mButtonState", -1);
        setStatic(PTXPromo.class, "mButtonAvailable", true);
        // IronSource settings are static on the library side. Each test starts with loads
        // succeeding, no custom network and a reward of 1 "Reward".
        IronSource.setFailNextLoad(false);
        IronSource.setCustomNetwork(null, null);
        IronSource.setReward("Reward", 1);
        AppsFlyerLib.getInstance().clearTrackedEvents();
        grid = new PromoGridServer();
        // Points grid requests at the local server rather than at the configured one.
        setStatic(Android_GridAds.class, "url_grid_server", grid.url());
    }

    /**
     * Writes a static field through reflection, private ones included. The value must fit the
     * field's type, or f.set throws.
     */
    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    @After
    public void end() {
        // Tests that never start the game leave game null.
        if (game != null)
            GameRun.end(game);
        grid.close();
        IronSource.setCustomNetwork(null, null);
    }

    /** Starts the game, sets the age on the age gate and completes the legal states as the engine does. */
    private Android_Ads startAds(int age) throws Exception {
        // Some settings must be in place before the ads start, such as popup mode, a saved premium
        // state or a PopJam position. Tests that need them start the game themselves, and startAds
        // then reuses it.
        if (game == null)
            game = GameRun.start();
        Android_Age.setAge(age);
        game.get().stateGDPRCallBack(Android_F2F_Age.GDPR_RESULT_COMPLETE_ALL_STATE, 0);
        // 300 ms lets the ads start and their first loads report back before the manager is
        // returned and checked.
        GameRun.idle(300);
        return game.get().getAdsMgr();
    }

    /** The engine's answer to the legal consent for behavioural ads. */
    private void consent(boolean allow) throws Exception {
        // consentAdsTrack is private on Android_Age, so it is called by reflection on the
        // activity's age manager.
        Method m = Android_Age.class.getDeclaredMethod("consentAdsTrack", boolean.class);
        m.setAccessible(true);
        m.invoke(game.get().getAgeMgr(), allow);
    }

    /** Runs the main looper until done holds (the promo data comes on a thread of its own). */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // Runs at most 100 rounds of 20 ms real sleep plus 100 ms of looper time, about 2 s of
        // wall time. After that it fails if done still does not hold.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            GameRun.idle(100);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Matches one recorded call string exactly, arguments included.
     */
    private static boolean called(String call) {
        return FoxEngine.calls().contains(call);
    }

    /**
     * Depth-first search for the first view of the given type whose text equals text. The text is
     * read through a TextView cast, so type must be TextView or a subclass of it.
     */
    private static <T extends View> T find(ViewGroup root, Class<T> type, String text) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (type.isInstance(v) && text.contentEquals(((TextView) v).getText()))
                return type.cast(v);
            if (v instanceof ViewGroup) {
                T found = find((ViewGroup) v, type, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * Age 20 gives the adult paths. The state 2 callback must come before state 3, consent must be
     * verified, and every unit must report its first load.
     */
    @Test
    public void adsStartOnceTheLegalStatesAreCompleteAndCacheEveryUnit() throws Exception {
        Android_Ads ads = startAds(20);

        List<String> calls = FoxEngine.calls();
        assertTrue(calls.indexOf("jni_callback_SEGA_State(2)") < calls.indexOf("jni_callback_SEGA_State(3)"));
        assertTrue(called("verifyConsentAds()"));
        assertTrue(called("callbackBannerState(-1, 0, 0)"));
        // Runs over all NUMBER_INTERS interstitial types, each reporting status 0 after its load.
        for (int type = 0; type < Android_Ads.NUMBER_INTERS; type++)
            assertTrue(called("jni_callbackInterstitialAds(" + type + ", 0)"));
        assertTrue(called("callbackRewardVideo(0, 0, 0.0, )"));
        assertEquals(RESULT.S_OK, ads.mRewardVideo.isAvailable(0));
        // For an adult the mixed-audience flag is set explicitly to false, not left unset.
        assertEquals(Boolean.FALSE, AdSettings.isMixedAudience());
    }

    @Test
    public void theIronSourceKeyIsTheCoppaOneUnderTheCoppaAgeOnPhonesAndTablets() throws Exception {
        startAds(12);
        // At age 12 the audience is marked as mixed.
        assertEquals(Boolean.TRUE, AdSettings.isMixedAudience());
        assertEquals("placeholder-ad-unit-is-inters-coppa", Android_Ads.ADS_ID(10, Android_Ads.TYPE_ADS_INIT, 0));
        Android_Age.setAge(13);
        // On the phone screen, age 13 already switches to the non-coppa key.
        assertEquals("placeholder-ad-unit-is-inters-non-coppa", Android_Ads.ADS_ID(10, Android_Ads.TYPE_ADS_INIT, 0));

        // A 720dp smallest width makes isTablet true. With the age still at 13, the key stays
        // non-coppa.
        RuntimeEnvironment.setQualifiers("sw720dp-w1280dp-h800dp-land-xhdpi");
        assertTrue(com.calvotor.f2fextension.Android_Utils.isTablet());
        assertEquals("placeholder-ad-unit-is-inters-non-coppa", Android_Ads.ADS_ID(10, Android_Ads.TYPE_ADS_INIT, 0));
        Android_Age.setAge(8);
        assertEquals("placeholder-ad-unit-is-inters-coppa", Android_Ads.ADS_ID(10, Android_Ads.TYPE_ADS_INIT, 0));
    }

    /**
     * Stepping the IronSource id by one with TO_ADS_ID still resolves through Android_Utils.ADS_ID
     * to an IronSource key. Here it is the coppa one, since no age has been set.
     */
    @Test
    public void anIronSourceIdSteppedToASiblingStaysAnIronSourceId() throws Exception {
        game = GameRun.start();
        assertEquals("placeholder-ad-unit-is-inters-coppa",
                com.calvotor.f2fextension.Android_Utils.ADS_ID(ADS_ID.TO_ADS_ID(ADS_ID.ID_IS_ADS, 1)));
    }

    /**
     * A show during the pause still returns S_OK, but the banner's container stays INVISIBLE until
     * onResume makes it VISIBLE.
     */
    @Test
    public void aBannerShownWhileTheAdsArePausedStaysHiddenUntilTheyResume() throws Exception {
        Android_Ads ads = startAds(20);
        ads.onPause();
        assertEquals(RESULT.S_OK, ads.mBannerAds.onShow(2));
        GameRun.idle(100);
        // The banner's visibility is carried by the parent of banner_outer_view.
        View banner = (View) game.get().getMainLayout().findViewById(R.id.banner_outer_view).getParent();
        assertEquals(View.INVISIBLE, banner.getVisibility());
        ads.onResume();
        GameRun.idle(100);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    /**
     * Hiding the banner during the pause and showing it after resume puts an IronSource banner
     * layout back into the outer view.
     */
    @Test
    public void aBannerHiddenWhileTheAdsArePausedShowsAgainAfterwards() throws Exception {
        Android_Ads ads = startAds(20);
        ads.mBannerAds.onShow(2);
        GameRun.idle(100);
        ads.onPause();
        GameRun.idle(100);
        assertEquals(RESULT.S_OK, ads.mBannerAds.onHide(2, true));
        GameRun.idle(100);
        ads.onResume();
        ads.mBannerAds.onShow(2);
        GameRun.idle(100);
        ViewGroup outer = game.get().getMainLayout().findViewById(R.id.banner_outer_view);
        assertTrue(outer.getChildAt(0) instanceof IronSourceBannerLayout);
    }

    /**
     * With USE_POPUP_WINDOW on and banner number 7 from getBannerInfo, the banner goes to a popup
     * window. It reports state 4, and banner_outer_view never enters the main layout.
     */
    @Test
    public void thePopupBannerShowsInItsWindow() throws Exception {
        // Started here so that startAds reuses this game after the popup flag is set.
        game = GameRun.start();
        com.calvotor.f2fextension.Android_Utils.USE_POPUP_WINDOW = true;
        Android_Ads ads = startAds(20);
        // banner number 7: the popup, 320x50 dp at (10, 20)
        FoxEngine.setAnswer("getBannerInfo", new int[] {7, 0, 100, 10, 20, 320, 50, Gravity.TOP});
        assertEquals(RESULT.S_OK, ads.mBannerAds.onShow(2));
        GameRun.idle(100);
        assertTrue(called("callbackBannerState(2, 0, 4)"));
        assertNull(game.get().getMainLayout().findViewById(R.id.banner_outer_view));
    }

    /**
     * In popup mode, a banner without a popup number still goes into the main layout. Hiding it
     * removes the outer view instead of making it invisible.
     */
    @Test
    public void aLayoutBannerHiddenInPopupModeLeavesTheScreen() throws Exception {
        game = GameRun.start();
        com.calvotor.f2fextension.Android_Utils.USE_POPUP_WINDOW = true;
        Android_Ads ads = startAds(20);
        ads.mBannerAds.onShow(2);
        GameRun.idle(100);
        assertTrue(game.get().getMainLayout().findViewById(R.id.banner_outer_view) != null);
        ads.mBannerAds.onHide(2, true);
        GameRun.idle(100);
        assertNull(game.get().getMainLayout().findViewById(R.id.banner_outer_view));
    }

    /**
     * Hiding a banner and then showing another type is how the engine moves it.
     */
    @Test
    public void theEngineShowsMovesAndHidesTheBanner() throws Exception {
        Android_Ads ads = startAds(20);
        RelativeLayout main = game.get().getMainLayout();

        // type 2: the 320x50 banner at the bottom centre, at 75 %
        FoxEngine.setAnswer("getBannerInfo", new int[] {2, 0, 75, 0, 0, 0, 0, 0});
        assertEquals(RESULT.S_OK, ads.mBannerAds.onShow(2));
        GameRun.idle(100);
        ViewGroup outer = main.findViewById(R.id.banner_outer_view);
        // The third value is a percentage: 75 / 100 gives a scale of 0.75 on the outer view.
        assertEquals(0.75f, outer.getScaleX(), 0f);
        // Bottom centre appears as a CENTER_HORIZONTAL rule on the outer view's layout params.
        assertTrue(((RelativeLayout.LayoutParams) outer.getLayoutParams()).getRules()[RelativeLayout.CENTER_HORIZONTAL] != 0);
        assertTrue(outer.getChildAt(0) instanceof IronSourceBannerLayout);
        // For the same banner, state 4 is reported before state 2.
        assertTrue(FoxEngine.calls().indexOf("callbackBannerState(2, 0, 4)") < FoxEngine.calls().indexOf("callbackBannerState(2, 0, 2)"));

        // the engine moves it: hide, then type 3 at the bottom left
        assertEquals(RESULT.S_OK, ads.mBannerAds.onHide(2, true));
        GameRun.idle(100);
        // Hiding removes the outer view from the layout and reports state 5.
        assertNull(main.findViewById(R.id.banner_outer_view));
        assertTrue(called("callbackBannerState(2, 0, 5)"));
        FoxEngine.setAnswer("getBannerInfo", new int[] {3, 0, 100, 0, 0, 0, 0, 0});
        assertEquals(RESULT.S_OK, ads.mBannerAds.onShow(3));
        GameRun.idle(100);
        outer = main.findViewById(R.id.banner_outer_view);
        assertTrue(((RelativeLayout.LayoutParams) outer.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_LEFT] != 0);
        assertTrue(called("callbackBannerState(3, 0, 2)"));
        // The new banner layout has children, so an ad was loaded into it.
        assertTrue(((ViewGroup) outer.getChildAt(0)).getChildCount() > 0);
    }

    /**
     * For the prestitial type 0, state 1 comes before state 3. The display flag is up right after
     * onShow and down once the ad has closed.
     */
    @Test
    public void anInterstitialShowsWhileTheGameWaits() throws Exception {
        Android_Ads ads = startAds(20);

        assertEquals(RESULT.S_OK, ads.mInterAds.onShow(Android_Ads.INTERSTITIAL_PRESTITIAL));
        // while it shows, foxJniLib.SafePause leaves the game to the engine
        assertTrue(F2FAndroidJNI.isInterstitialDisplay());
        // Lets the shown ad run through to its close.
        GameRun.idle(100);
        List<String> calls = FoxEngine.calls();
        int shown = calls.indexOf("jni_callbackInterstitialAds(0, 1)");
        assertTrue(shown >= 0 && shown < calls.indexOf("jni_callbackInterstitialAds(0, 3)"));
        assertFalse(F2FAndroidJNI.isInterstitialDisplay());
    }

    /**
     * The reward amount arrives as a float, so 50 becomes 50.0 in state 4, which falls between the
     * start (1) and the end (2). The unit reports available again afterwards.
     */
    @Test
    public void theRewardOfAWatchedVideoReachesTheEngine() throws Exception {
        IronSource.setReward("Rings", 50);
        Android_Ads ads = startAds(20);

        assertEquals(RESULT.S_OK, ads.mRewardVideo.onShow(0));
        GameRun.idle(100);
        List<String> calls = FoxEngine.calls();
        int started = calls.indexOf("callbackRewardVideo(0, 1, 0.0, )");
        int rewarded = calls.indexOf("callbackRewardVideo(0, 4, 50.0, Rings)");
        int ended = calls.indexOf("callbackRewardVideo(0, 2, 0.0, )");
        assertTrue(started >= 0 && started < rewarded && rewarded < ended);
        assertEquals(RESULT.S_OK, ads.mRewardVideo.isAvailable(0));
    }

    /**
     * A failed first load reports -1, and onShow then answers S_NOT_EXIST without ever starting a
     * video.
     */
    @Test
    public void aNoFillIsReportedAndTheVideoCanNotBeShownUntilOneLoads() throws Exception {
        IronSource.setFailNextLoad(true);
        Android_Ads ads = startAds(20);

        assertTrue(called("callbackRewardVideo(0, -1, 0.0, )"));
        assertEquals(RESULT.S_NOT_EXIST, ads.mRewardVideo.onShow(0));
        GameRun.idle(100);
        assertFalse(called("callbackRewardVideo(0, 1, 0.0, )"));

        // no banner either
        IronSource.setFailNextLoad(true);
        ads.mBannerAds.onShow(2);
        GameRun.idle(100);
        // A failed banner load reports state 1.
        assertTrue(called("callbackBannerState(2, 0, 1)"));
    }

    /**
     * Age 9 sends is_child_directed true and age 20 sends false. The all-states flag is false
     * before the legal result and true after it.
     */
    @Test
    public void theCompletedLegalFlowHandsTheAdsTheConsentOfThePlayersAge() throws Exception {
        game = GameRun.start();
        assertFalse(Android_Age.haveCompleteAllState());
        startAds(9);
        assertEquals("true", IronSource.getMetaData().get("is_child_directed"));
        assertTrue(Android_Age.haveCompleteAllState());
        // The region type is answered by the engine, so setting that answer is enough for
        // isRegionType.
        FoxEngine.setAnswer("legalGetCurrentTypeRegion", Android_Age.REGION_GDPR_CCPA);
        assertTrue(Android_Age.isRegionType(Android_Age.REGION_GDPR_CCPA));

        // Ends and restarts the game so that startAds applies the new age on a fresh start.
        GameRun.end(game);
        game = null;
        startAds(20);
        assertEquals("false", IronSource.getMetaData().get("is_child_directed"));
    }

    /**
     * Giving consent leaves no data processing options and is_child_directed false. Withdrawing it
     * sets every listed privacy metadata key to true, stops id collection in the MBridge SDK, adds
     * the LDU option, and stores 0 under REWARD_VIDEO_CONSENT_STATUS.
     */
    @Test
    public void consentGivenThenWithdrawnReachesIronSourceAndItsNetworks() throws Exception {
        Android_Ads ads = startAds(20);
        FoxEngine.setAnswer("legalGetCurrentTypeRegion", 1);

        consent(true);
        assertEquals(Boolean.TRUE, IronSource.getConsent());
        assertEquals("false", IronSource.getMetaData().get("is_child_directed"));
        assertEquals(0, AdSettings.getDataProcessingOptions().length);
        assertTrue(ads.mRewardVideo.mConsent);

        consent(false);
        assertEquals(Boolean.FALSE, IronSource.getConsent());
        for (String key : new String[] {"is_child_directed", "is_deviceid_optout", "do_not_sell", "Mintegral_COPPA", "BidMachine_COPPA"})
            assertEquals(key, "true", IronSource.getMetaData().get(key));
        assertEquals(Boolean.FALSE, MBridgeSDKFactory.getMBridgeSDK().isAllowAcquireIds());
        assertArrayEquals(new String[] {"LDU"}, AdSettings.getDataProcessingOptions());
        assertFalse(ads.mRewardVideo.mConsent);
        assertEquals(0, UserValue.getValueDataInt(Android_RewardVideo.REWARD_VIDEO_CONSENT_STATUS, -1));
    }

    /**
     * With BidMachine as a custom network, BidMachine starts outside test mode and serves
     * interstitial type 1 and the reward video with the default reward of 1. Withdrawn consent
     * turns its COPPA flag on.
     */
    @Test
    public void bidMachineServesTheInterstitialAndTheRewardedVideo() throws Exception {
        IronSource.setCustomNetwork("BidMachine", Collections.singletonMap("App key", "bm-source-1"));
        Android_Ads ads = startAds(20);
        assertTrue(BidMachine.isInitialized());
        assertFalse(BidMachine.getTestMode());
        assertTrue(called("jni_callbackInterstitialAds(1, 0)"));
        assertTrue(called("callbackRewardVideo(0, 0, 0.0, )"));

        ads.mInterAds.onShow(Android_Ads.INTERSTITIAL_INTERSTITIAL);
        ads.mRewardVideo.onShow(0);
        GameRun.idle(100);
        assertTrue(called("jni_callbackInterstitialAds(1, 3)"));
        assertTrue(called("callbackRewardVideo(0, 4, 1.0, Reward)"));

        consent(false);
        assertEquals(Boolean.TRUE, BidMachine.getCoppa());
    }

    /**
     * After 31 minutes paused the first auction result has expired, so showing the interstitial
     * must lead to a new load report.
     */
    @Test
    public void aBidMachineInterstitialThatExpiredIsLoadedAgain() throws Exception {
        IronSource.setCustomNetwork("BidMachine", Collections.singletonMap("App key", "bm-source-1"));
        Android_Ads ads = startAds(20);
        assertTrue(called("jni_callbackInterstitialAds(1, 0)"));
        // half an hour away from the game: the ad's auction result expires
        game.pause();
        GameRun.idle(31 * 60 * 1000);
        game.resume();
        // Clearing the recorded calls means the check below only sees a load that follows the
        // show.
        FoxEngine.reset();

        ads.mInterAds.onShow(Android_Ads.INTERSTITIAL_INTERSTITIAL);
        // Gives the reload 15 s of looper time to report.
        GameRun.idle(15000);
        assertTrue(called("jni_callbackInterstitialAds(1, 0)"));
    }

    /**
     * showGridButton queries the promo server with title, version and country. Once state 3
     * arrives, the More button opens the grid with both promoted titles and the GL view renders
     * only when dirty. Back closes the grid with state 0.
     */
    @Test
    public void theGridButtonOpensThePromotedGamesFromThePromoServer() throws Exception {
        Android_Ads ads = startAds(20);
        assertTrue(called("callbackGridAds(2)"));

        ads.mGridAds.showGridButton();
        // The promo request runs on its own thread, so the test polls until it reports.
        until(() -> called("callbackGridAds(3)"));
        assertEquals("title=boom&version=2.7.1&country=us", grid.lastQuery());

        RelativeLayout main = game.get().getMainLayout();
        find(main, Button.class, "More").performClick();
        assertTrue(called("callbackGridAds(1)"));
        assertTrue(Android_GridAds.isGridShown());
        assertTrue(find(main, TextView.class, "Puzzle Park") != null && find(main, TextView.class, "Kart Rally") != null);
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, game.get().getGLView().getRenderMode());

        // The open grid consumes the back key.
        assertTrue(game.get().onHandleBackKey());
        GameRun.idle(100);
        assertTrue(called("callbackGridAds(0)"));
        assertFalse(Android_GridAds.isGridShown());
    }

    /**
     * At age 8 the PopJam button can be shown. Its click starts Android_PopJam_Activity, whose web
     * view loads the feed URL the engine answers. At age 20, setVisibleButton fails.
     */
    @Test
    public void thePopJamButtonOpensTheVideoFeedForChildrenOnly() throws Exception {
        game = GameRun.start();
        Android_PopJam.setPosition(Android_PopJam.POSITION_BOTTOM_RIGHT);
        FoxEngine.setAnswer("getPopJamVideoFeedUrl", "https://feed.example/videos");
        Android_Ads ads = startAds(8);
        assertTrue(called("callbackPopJam(5)"));

        assertEquals(RESULT.S_OK, ads.mPopJamAds.setVisibleButton(true));
        GameRun.idle(100);
        assertTrue(called("callbackPopJam(10)"));
        View button = game.get().findViewById(com.calvotor.f2fextension.R.id.bottom_right_position);
        ((ViewGroup) button).getChildAt(0).performClick();
        assertTrue(called("callbackPopJam(9)"));
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Android_PopJam_Activity.class.getName(), open.getComponent().getClassName());
        // Robolectric only records the started intent, so the activity is built from it here.
        Android_PopJam_Activity feed = Robolectric.buildActivity(Android_PopJam_Activity.class, open).setup().get();
        GameRun.idle(100);
        WebView web = feed.findViewById(com.calvotor.f2fextension.R.id.pj_web_view);
        assertEquals("https://feed.example/videos", shadowOf(web).getLastLoadedUrl());
        // PopJam's own links stay in the feed, others open outside
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://sdk.popjam.com/deeplink?v=1"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example/page"));

        Android_Age.setAge(20);
        assertEquals(RESULT.S_FAILED, ads.mPopJamAds.setVisibleButton(true));
    }

    /**
     * Built without an intent. A market: link is overridden and handed to a new activity carrying
     * the same data string.
     */
    @Test
    public void aFeedLinkOfASchemeUrlDoesNotKnowOpensOutside() throws Exception {
        game = GameRun.start();
        Android_PopJam_Activity feed = Robolectric.buildActivity(Android_PopJam_Activity.class).setup().get();
        WebView web = feed.findViewById(com.calvotor.f2fextension.R.id.pj_web_view);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=com.example.game"));
        assertEquals("market://details?id=com.example.game", shadowOf(feed).getNextStartedActivity().getDataString());
    }

    @Test
    public void adRequestsImpressionsAndTheUpdateAreTrackedThroughAppsFlyer() throws Exception {
        Android_Ads ads = startAds(20);
        ads.mRewardVideo.onShow(0);
        GameRun.idle(100);

        List<Map.Entry<String, Map<String, Object>>> events = AppsFlyerLib.getInstance().getTrackedEvents();
        // Map.Entry equality compares only key and value, so this immutable entry matches whatever
        // entry type the tracker stores. The update event must come first.
        assertEquals(new AbstractMap.SimpleImmutableEntry<>("game_update", Collections.singletonMap("app_version", "2.7.1")), events.get(0));
        assertTrue(events.contains(new AbstractMap.SimpleImmutableEntry<>("ad_request", Collections.singletonMap("ad_type", "interstitial"))));
        assertTrue(events.contains(new AbstractMap.SimpleImmutableEntry<>("ad_request", Collections.singletonMap("ad_type", "reward_ads"))));
        assertTrue(events.contains(new AbstractMap.SimpleImmutableEntry<>("ad_impression", Collections.singletonMap("ad_type", "reward_ads"))));
    }

    /**
     * A premium state saved before startAds leaves every ad unit null, skips state 3 and refuses
     * banner type 2.
     */
    @Test
    public void aPremiumUserGetsNoAds() throws Exception {
        game = GameRun.start();
        UserValue.saveValueInt(F2FAndroidJNI.NO_AD_SAVE, Android_IAB.STATE_PREMIUM_USER);
        Android_Ads ads = startAds(20);

        assertNull(ads.mBannerAds);
        assertNull(ads.mInterAds);
        assertNull(ads.mRewardVideo);
        assertFalse(called("jni_callback_SEGA_State(3)"));
        assertFalse(com.calvotor.f2fextension.Android_Utils.canShowBannerWithType(2));
    }
}
