/*
 * Runs the app the way a launcher would and prints a report. The launch intent is resolved from
 * the package manager and its activity is built; the intent that activity starts is then used to
 * build FoxActivity_Core. After sixty 17 ms frames, the report lists the chosen engine calls, call
 * and frame counts and the view tree, and a PNG of the decor view is written under OUT.
 * GameRun.end then pauses and destroys the game, and the report shows the engine's pause and
 * release counts. Every line goes to stdout with a [start] prefix.
 */
package com.calvotor.sonic4episode2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrovio.fox.FoxActivity_Core;
import com.fenrovio.fox.standin.FoxEngine;
import com.fenrovio.fox.standin.ShadowGameGLSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

/**
 * "Start" the game: launches the manifest's MAIN/LAUNCHER activity under Robolectric as Android
 * would, follows it into the game activity, lets the game run for a second, pauses and destroys it,
 * prints what happened and saves target/start/screenshot.png. Not part of `mvn test` (the name does
 * not end in Test); run it with `mvn -q -Pstart test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h360dp-land-hdpi")
public class AppStart {
    /**
     * Output directory, taken from the start.out system property and otherwise target/start.
     */
    private static final File OUT = new File(System.getProperty("start.out", "target/start"));

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when the manifest has no launcher activity, and
        // the next line would then throw.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        say("package " + app.getPackageName() + ", launcher " + launch.getComponent().getClassName()
                + " (screen " + RuntimeEnvironment.getQualifiers() + ")");

        // The class is loaded by name so that whichever launcher the manifest names is built, with
        // the launch intent as its own.
        Activity launcher = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // The intent the launcher started; the game activity is built from it.
        Intent next = shadowOf(app).getNextStartedActivity();
        say("launcher finishing=" + launcher.isFinishing() + ", it started " + next.getComponent().getClassName());

        ActivityController<FoxActivity_Core> game = Robolectric.buildActivity(FoxActivity_Core.class, next);
        game.setup();
        // one second of play: the GL frames on the main looper, the game thread in real time
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            Thread.sleep(17);
        }
        FoxActivity_Core a = game.get();
        GLSurfaceView gl = a.glSurfaceView;
        say("game activity resumed; screen " + FoxActivity_Core.ScreenWidth + "x" + FoxActivity_Core.ScreenHeight
                + ", GL view " + FoxActivity_Core.DrawWidth + "x" + FoxActivity_Core.DrawHeight
                + " at offset " + FoxActivity_Core.AjustX + "," + FoxActivity_Core.AjustY
                + ", frames drawn " + ((ShadowGameGLSurfaceView) Shadow.extract(gl)).getFrames());
        engine("SetGamePath", "SetLanguageId", "init", "DrawEGLCreated", "setGLScreenSize", "setSupportNewGGPlayAPI");
        // FileProcess counted exactly once is taken as the sign that the game thread finished its
        // start-up.
        say("game thread: SetGameInited, AudioHelper.Initialise done: " + (FoxEngine.count("FileProcess") == 1 ? "yes (FileProcess started)" : "no"));
        say("engine: GameProcess x" + FoxEngine.count("GameProcess") + ", DrawFrame x" + FoxEngine.count("DrawFrame"));
        say("views:");
        dump(a.getWindow().getDecorView(), 1);
        // FileOutputStream does not create parent directories, so mkdirs must run first.
        OUT.mkdirs();
        save(a.getWindow().getDecorView(), new File(OUT, "screenshot.png"));

        GameRun.end(game);
        say("paused: engine pauseEvent x" + FoxEngine.count("pauseEvent"));
        say("destroyed (onDestroy's System.exit(0) kept from ending the host JVM): engine Release x"
                + FoxEngine.count("Release"));
    }

    /**
     * For each name in turn, prints every recorded call of that name. A call matches only on the
     * name followed by an opening parenthesis, so names that merely share a prefix are not
     * printed.
     */
    private static void engine(String... names) {
        for (String n : names) {
            for (String c : FoxEngine.calls()) {
                if (c.startsWith(n + "("))
                    say("engine: " + c);
            }
        }
    }

    private static void save(View v, File file) throws IOException {
        // ARGB_8888 bitmap of the view's laid-out size. A zero width or height would make
        // createBitmap throw.
        Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        say("screenshot " + file.getAbsolutePath() + " (" + bmp.getWidth() + "x" + bmp.getHeight() + ")");
    }

    /**
     * Prints one line per view, indented two spaces per depth. Each line holds the class name, the
     * id's resource name or its hex value when it has none, the quoted text of text views, the
     * size, and a mark for views that are not VISIBLE. It then recurses into the children.
     */
    private static void dump(View v, int depth) {
        StringBuilder line = new StringBuilder("  ".repeat(depth)).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException e) {
                line.append(" #0x").append(Integer.toHexString(v.getId()));
            }
        }
        if (v instanceof TextView)
            line.append(" \"").append(((TextView) v).getText()).append('"');
        line.append(' ').append(v.getWidth()).append('x').append(v.getHeight());
        if (v.getVisibility() != View.VISIBLE)
            line.append(" (not visible)");
        say(line.toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++)
                dump(g.getChildAt(i), depth + 1);
        }
    }

    private static void say(String s) {
        System.out.println("[start] " + s);
    }

}
