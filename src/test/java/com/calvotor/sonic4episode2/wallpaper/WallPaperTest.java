/*
 * Runs the wallpaper gallery against a WallPaperServer on this machine under Robolectric. Each
 * test starts the game, refreshes WallPaper's statics and points its server setting at that
 * server. It then calls WallPaper from a separate thread as the engine would, and polls the main
 * layout until the real downloads land. The tests cover browsing and saving an image to
 * DCIM/Camera, which list entries are shown, broken or missing lists, and missing icons or images.
 */
package com.calvotor.sonic4episode2.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvotor.sonic4episode2.GameRun;
import com.fenrovio.fox.FoxActivity_Core;
import com.fenrovio.fox.R;
import com.fenrovio.fox.WallPaper;
import com.fenrovio.fox.standin.FoxEngine;
import com.fenrovio.fox.standin.WallPaperServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h360dp-land-hdpi")
public class WallPaperTest {
    /**
     * Serves the list, icons and images; a test changes what it holds with put and remove before
     * calling Init.
     */
    private WallPaperServer server;
    private ActivityController<FoxActivity_Core> game;

    @Before
    public void startGame() throws Exception {
        server = new WallPaperServer();
        game = GameRun.start();
        // The field is set after freshStatics, so that the refresh cannot put back its own value
        // over the test server's address.
        GameRun.freshStatics(WallPaper.class);
        // the setting that points WallPaper at the server on this machine
        Field portal = WallPaper.class.getDeclaredField("PORTAL_APP_SERVER");
        // set(null, ...) writes the field as a static; setAccessible lets the test write it
        // whatever its access.
        portal.setAccessible(true);
        portal.set(null, server.url());
    }

    @After
    public void endGame() {
        GameRun.end(game);
        server.close();
    }

    @Test
    public void engineOpensTheGalleryAndAChosenWallpaperIsSavedToThePictures() throws Exception {
        // Init runs on an engine thread, and the state reaches WPSTATE_LIST only after the list
        // has been fetched.
        engine(() -> WallPaper.Inst().Init());
        until(() -> WallPaper.Inst().GetState() == WallPaper.WPSTATE_LIST);
        GridView grid = find(root(), GridView.class);
        // The server's default list gives three items; index 1 is the second one, "Green".
        assertEquals(3, grid.getCount());
        ViewGroup green = (ViewGroup) grid.getAdapter().getView(1, null, grid);
        // The item's first child is a frame holding the icon once it has loaded; it stays a
        // ProgressBar while the icon has not loaded, so a width of 120 shows the downloaded bitmap
        // is in place.
        ImageView icon = (ImageView) ((FrameLayout) green.getChildAt(0)).getChildAt(0);   // under the New mark
        assertEquals(120, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
        assertEquals("Green", ((TextView) green.getChildAt(1)).getText().toString());

        green.performClick();
        // Clicking an item opens its full image; SaveBtn appears only once that view is built, and
        // the state is then WPSTATE_IMG.
        View save = until(() -> root().findViewWithTag("SaveBtn"));
        assertEquals(WallPaper.WPSTATE_IMG, WallPaper.Inst().GetState());
        save.performClick();
        String done = game.get().getString(R.string.wall_complete_capture);
        // The end of saving is detected through the latest dialog's message, matched against the
        // wall_complete_capture string.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && done.equals(shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // The second item is saved under its image's file name, wallpaper02.png, in DCIM/Camera on
        // external storage, byte for byte as served, and the path is passed to the media scanner.
        File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/wallpaper02.png");
        assertArrayEquals(server.get("image/wallpaper02.png"), Files.readAllBytes(saved.toPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.toString()));
        assertFalse(WallPaper.Inst().IsSaving());
        assertEquals(WallPaper.WPSTATE_LIST, WallPaper.Inst().GetState());
        // The OK sound may reach the engine after the dialog, so it is waited on rather than
        // checked once.
        until(() -> FoxEngine.last("nativePlaySe") != null && "OK".equals(FoxEngine.last("nativePlaySe")[0]));

        // closing keeps the seen item as no longer new, for the next run of the game
        engine(() -> WallPaper.Inst().Release());
        // Release takes the gallery views out of the main layout.
        assertNull(find(root(), GridView.class));
        // Refreshing the statics stands for a new run of the game, so the flags below come only
        // from what LoadFile reads back: item 1 was opened and is no longer new, while item 0 was
        // not opened and still is.
        GameRun.freshStatics(WallPaper.class);
        assertTrue(WallPaper.Inst().LoadFile());
        assertFalse(WallPaper.Inst().GetNewFlag(1));
        assertTrue(WallPaper.Inst().GetNewFlag(0));
    }

    @Test
    public void listItemsNeedAnImageAndKeepTheirOrder() throws Exception {
        // Of three entries, the one without an image is dropped and the other two keep their
        // order; the third, with a period from 2000/01/01 to 2001/01/01, is still listed.
        server.put("sonicapp.xml", "<wallpapers>"
                + "<wallpaper><image>image/wallpaper01.png</image><icon>icon/wallpaper01.png</icon><comment>A</comment></wallpaper>"
                + "<wallpaper><icon>icon/wallpaper02.png</icon><comment>no image</comment></wallpaper>"
                + "<wallpaper><period>2000/01/01,2001/01/01</period><image>image/wallpaper03.png</image>"
                + "<icon>icon/wallpaper03.png</icon><comment>B</comment></wallpaper>"
                + "</wallpapers>");
        engine(() -> WallPaper.Inst().Init());
        until(() -> WallPaper.Inst().GetState() == WallPaper.WPSTATE_LIST);
        GridView grid = find(root(), GridView.class);
        assertEquals(2, grid.getCount());
        // Each item's text is found by searching its view rather than by child position.
        assertEquals("A", find((ViewGroup) grid.getAdapter().getView(0, null, grid), TextView.class).getText().toString());
        assertEquals("B", find((ViewGroup) grid.getAdapter().getView(1, null, grid), TextView.class).getText().toString());
    }

    @Test
    public void aBrokenListOpensAnEmptyGallery() throws Exception {
        String item = "<wallpaper><image>image/wallpaper01.png</image><icon>icon/wallpaper01.png</icon></wallpaper>";
        // Three cases: a list cut off before its closing tag, a period that is not a date range,
        // and no list at all on the server.
        String[] lists = {
            "<wallpapers>" + item,                                                              // cut short
            "<wallpapers>" + item.replace("<image>", "<period>today</period><image>") + "</wallpapers>", // bad period
            null,                                                                               // no list
        };
        // Each case runs Init and Release again on the same game, so Release must leave WallPaper
        // ready for the next Init.
        for (String list : lists) {
            if (list == null)
                server.remove("sonicapp.xml");
            else
                server.put("sonicapp.xml", list);
            engine(() -> WallPaper.Inst().Init());
            // the spinner is taken away and no grid is made
            until(() -> find(root(), HorizontalScrollView.class) != null
                    && find(root(), HorizontalScrollView.class).getChildCount() == 0);
            // Even with nothing to show, the state ends as WPSTATE_LIST.
            assertEquals(WallPaper.WPSTATE_LIST, WallPaper.Inst().GetState());
            engine(() -> WallPaper.Inst().Release());
        }
    }

    @Test
    public void aMissingIconKeepsItsSpinnerAndAMissingWallpaperCannotBeSaved() throws Exception {
        server.remove("icon/wallpaper01.png");
        server.remove("image/wallpaper02.png");
        engine(() -> WallPaper.Inst().Init());
        until(() -> WallPaper.Inst().GetState() == WallPaper.WPSTATE_LIST);
        GridView grid = find(root(), GridView.class);
        // Without its icon, item 0's first child stays the ProgressBar.
        assertTrue(((ViewGroup) grid.getAdapter().getView(0, null, grid)).getChildAt(0) instanceof ProgressBar);

        grid.getAdapter().getView(1, null, grid).performClick();
        // Waits for a BackBtn whose parent no longer holds a spinner, that is, the image load has
        // ended; returning null keeps until polling.
        View back = until(() -> {
            View b = root().findViewWithTag("BackBtn");
            return b != null && find((ViewGroup) b.getParent(), ProgressBar.class) == null ? b : null;
        });
        // No SaveBtn is added when the image never arrived, while Back still returns to the list
        // and shows the scroller again.
        assertNull(root().findViewWithTag("SaveBtn"));
        back.performClick();
        GameRun.idle(10);
        assertEquals(WallPaper.WPSTATE_LIST, WallPaper.Inst().GetState());
        assertEquals(View.VISIBLE, find(root(), HorizontalScrollView.class).getVisibility());
    }

    private ViewGroup root() {
        // The gallery views are added to the activity's main layout, so every lookup starts there.
        return game.get().getMainLayout();
    }

    /** Calls WallPaper from a thread of its own, as the engine does, while the UI thread runs. */
    private static void engine(Runnable call) throws InterruptedException {
        // Runs call on a new thread and keeps pumping main-looper tasks in 10 ms steps while it
        // lives; a plain join would stall whenever call waits on work posted to the main looper.
        Thread t = new Thread(call, "engine");
        t.start();
        while (t.isAlive()) {
            GameRun.idle(10);
            t.join(10);
        }
    }

    /** Runs the UI until what is true or not null (the downloads are real), then once more. */
    private static <T> T until(Supplier<T> what) throws InterruptedException {
        // Up to 1000 tries, each with 10 ms of idling and a 10 ms sleep; a value counts once it is
        // non-null and not Boolean.FALSE, so Boolean checks and view lookups share this helper.
        for (int i = 0; i < 1000; i++) {
            T t = what.get();
            GameRun.idle(10);
            if (t != null && !Boolean.FALSE.equals(t))
                return t;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Depth-first search in child order that checks a child before its descendants and returns the
     * first match; it gives null when nothing matches, including when in has no children.
     */
    private static <T extends View> T find(ViewGroup in, Class<T> type) {
        for (int i = 0; i < in.getChildCount(); i++) {
            View v = in.getChildAt(i);
            if (type.isInstance(v))
                return type.cast(v);
            if (v instanceof ViewGroup) {
                T t = find((ViewGroup) v, type);
                if (t != null)
                    return t;
            }
        }
        return null;
    }
}
