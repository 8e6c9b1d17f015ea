package com.calvotor.sonic4episode2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvotor.f2fextension.Android_Notification;
import com.calvotor.f2fextension.Android_GL_Sync;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.ads.Android_GridAds;
import com.calvotor.f2fextension.UserValue;
import com.fenrovio.fox.AudioHelper;
import com.fenrovio.fox.FoxActivity_Core;
import com.fenrovio.fox.bluetoothservice;
import com.fenrovio.fox.foxJniLib;
import com.fenrovio.fox.standin.FoxEngine;
import com.fenrovio.fox.standin.PromoGridServer;
import com.fenrovio.fox.standin.ShadowF2FAndroidJNI;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.selnevel.GoGameJniAdapter;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.RobolectricInternals;

/**
 * Runs the game activity in a test as the launcher starts it. The game keeps its state in statics,
 * which on a device end with the process (onDestroy calls System.exit); here they are set up afresh
 * for every run, and end() stops the game thread without ending the JVM.
 */
public final class GameRun {
    /**
     * One server is shared by all runs; it is created on first need.
     */
    private static PromoGridServer promoGrid;

    private GameRun() {}

    /** Starts FoxActivity_Core and lets it run for 200 ms (the engine is started and drawing). */
    public static ActivityController<FoxActivity_Core> start() throws Exception {
        fresh();
        ActivityController<FoxActivity_Core> game = Robolectric.buildActivity(FoxActivity_Core.class).setup();
        idle(200);
        return game;
    }

    /** The game's static state and the engine's as a new process has them. */
    public static void fresh() throws Exception {
        // a game left running by a failed test is ended first
        Field gameThread = foxJniLib.class.getDeclaredField("m_GameThread");
        gameThread.setAccessible(true);
        // A thread left running by a failed test is ended before its statics are cleared under it.
        if (gameThread.get(null) != null && ((Thread) gameThread.get(null)).isAlive())
            foxJniLib.SafeExit();
        for (Class<?> c : new Class<?>[] {FoxActivity_Core.class, foxJniLib.class, AudioHelper.class,
                bluetoothservice.class, GoGameJniAdapter.class, Android_Utils.class, Android_Notification.class,
                UserValue.class, Android_GL_Sync.class})
            freshStatics(c);
        FoxEngine.reset();
        ShadowF2FAndroidJNI.reset();
        // the promo grid server the code names is stood in on this machine, unless a test set its own
        Field grid = Android_GridAds.class.getDeclaredField("url_grid_server");
        grid.setAccessible(true);
        // A URL on this machine, such as a test's own server, is kept.
        if (!((String) grid.get(null)).startsWith("http://127.0.0.1")) {
            if (promoGrid == null)
                promoGrid = new PromoGridServer();
            grid.set(null, promoGrid.url());
        }
    }

    /** Sets the static fields of c as a new process has them. */
    public static void freshStatics(Class<?> c) throws Exception {
        for (Field f : c.getDeclaredFields()) {
            // Final fields cannot be reset and synthetic ones belong to the compiler, so both are
            // skipped.
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.isSynthetic()) {
                f.setAccessible(true);
                // Element 0 of a new one-element array is the type's default: 0, false or '\0'.
                f.set(null, f.getType().isPrimitive() ? Array.get(Array.newInstance(f.getType(), 1), 0) : null);
            }
        }
        try {
            // Running the static initializer again reapplies the field initializers. A class
            // without one throws IllegalArgumentException here.
            RobolectricInternals.performStaticInitialization(c);
        } catch (IllegalArgumentException noStaticInitializer) {
            // nothing but defaults
        }
    }

    /** Runs the main looper (the UI and GL threads here) for ms. */
    public static void idle(long ms) {
        // This advances looper time without sleeping, so it gives no time to the game thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits up to 10 s of real time for condition, which the game thread (not the looper) brings about. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds of 10 ms make the 10 s.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++)
            Thread.sleep(10);
        if (!condition.getAsBoolean())
            throw new AssertionError("not reached in 10 s");
    }

    /** Pauses, stops and destroys the game; onDestroy's System.exit is kept from ending the JVM. */
    public static void end(ActivityController<FoxActivity_Core> game) {
        // The activity is paused and stopped before it is destroyed, as the lifecycle requires.
        game.pause().stop();
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new NoExit());
        try {
            // onDestroy's System.exit becomes a SecurityException, so the rest of onDestroy after
            // the exit does not run.
            game.destroy();
        } catch (SecurityException exitCalled) {
            // the process would end here
        } finally {
            // The previous manager is restored even when destroy fails in another way.
            System.setSecurityManager(previous);
        }
    }

    static final class NoExit extends SecurityManager {
        @Override
        public void checkExit(int status) {
            throw new SecurityException("System.exit(" + status + ")");
        }

        @Override
        public void checkPermission(java.security.Permission perm) {
        }
    }
}
