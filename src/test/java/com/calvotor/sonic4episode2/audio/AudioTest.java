package com.calvotor.sonic4episode2.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.calvotor.sonic4episode2.GameRun;
import com.fenrovio.fox.AudioHelper;
import com.fenrovio.fox.FoxActivity_Core;
import com.fenrovio.fox.foxJniLib;
import com.fenrovio.fox.standin.ShadowAssetSoundPool;
import com.fenrovio.fox.standin.FoxEngine;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

/** Music slots and sound effects, played as the engine asks AudioHelper for them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h360dp-land-hdpi")
public class AudioTest {
    /**
     * The data source is rebuilt before each test, so a test may register its own media info for
     * it.
     */
    private DataSource bgm;

    @Before
    public void registerSounds() throws Exception {
        // The device's media player knows the placeholder music asset (1.1 s).
        bgm = DataSource.toDataSource(assets().openFd("PLACEHOLDER_BGM.MP3"));
        // MediaInfo(1100, 0) gives a 1100 ms track that is ready with no preparation delay. The
        // shadow player needs this before it accepts the asset as a source.
        ShadowMediaPlayer.addMediaInfo(bgm, new ShadowMediaPlayer.MediaInfo(1100, 0));
    }

    private static AssetManager assets() {
        return RuntimeEnvironment.getApplication().getAssets();
    }

    @Test
    public void musicPlaysInItsSlotHeldBySystemPauseUntilStopped() throws Exception {
        ActivityController<FoxActivity_Core> game = GameRun.start();
        AudioHelper audio = AudioHelper.getInstance();

        audio.MusicSetDataSource(0, "PLACEHOLDER_BGM");
        audio.MusicSetLoopFlag(0, 1);
        audio.MusicStart(0);
        audio.MusicVolume(0, 0.5f);
        MediaPlayer player = audio.m_ScbInfoArray[0].player;
        assertEquals(bgm, shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0f);
        // From these checks, GetMusicState is 0 while a slot plays, 1 once it is paused, stopped
        // or has failed, and 99 once it is released or never opened.
        assertEquals(0, audio.GetMusicState(0));

        // The activity pauses: the music is held, and the engine still sees it as playing.
        game.pause().windowFocusChanged(false);
        // pauseEvent reaches the engine from another thread, so it is waited for.
        GameRun.waitFor(() -> FoxEngine.count("pauseEvent") == 1);
        assertFalse(player.isPlaying());
        // The hold comes from the system pause, not from the engine, so the state the engine reads
        // stays 0.
        assertEquals(0, audio.GetMusicState(0));
        game.resume().windowFocusChanged(true);
        GameRun.waitFor(() -> FoxEngine.count("resumeEvent") == 1);
        assertTrue(player.isPlaying());

        audio.MusicPause(0);
        assertEquals(1, audio.GetMusicState(0));
        audio.MusicStart(0);
        audio.MusicStop(0);
        // A stop after a start reads as 1, the same as a pause.
        assertEquals(1, audio.GetMusicState(0));
        audio.MusicRelease(0);
        assertEquals(99, audio.GetMusicState(0));

        // Slot 5 is not a music slot, and an unknown cue opens nothing.
        audio.MusicSetDataSource(5, "PLACEHOLDER_BGM");
        audio.MusicSetDataSource(1, "NO_SUCH_TUNE");
        // Slot 5 takes no player, so nothing was opened there.
        assertNull(audio.m_ScbInfoArray[5].player);
        assertEquals(99, audio.GetMusicState(1));
        GameRun.end(game);
    }

    @Test
    public void aMusicErrorEndsThePlayAndTheSlotOpensAgain() throws Exception {
        ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(1100, 0);
        // The error fires at 300 ms, inside the 1100 ms track, so the 500 ms idle below passes it.
        failing.scheduleErrorAtOffset(300, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // Registering the same source again replaces the media info from @Before, for this test
        // only.
        ShadowMediaPlayer.addMediaInfo(bgm, failing);
        ActivityController<FoxActivity_Core> game = GameRun.start();
        AudioHelper audio = AudioHelper.getInstance();

        audio.MusicSetDataSource(0, "PLACEHOLDER_BGM");
        audio.MusicStart(0);
        GameRun.idle(500);
        assertEquals(1, audio.GetMusicState(0));

        // After the error the slot takes the same source again and plays from a fresh start.
        audio.MusicSetDataSource(0, "PLACEHOLDER_BGM");
        audio.MusicStart(0);
        assertEquals(0, audio.GetMusicState(0));
        GameRun.end(game);
    }

    @Test
    public void effectSetsLoadPerZoneAndPlayTheNamedEffects() throws Exception {
        ActivityController<FoxActivity_Core> game = GameRun.start();
        AudioHelper audio = AudioHelper.getInstance();
        // Sounds is private and is read by reflection. A rename breaks this test when it runs, not
        // when it compiles.
        Field sounds = AudioHelper.class.getDeclaredField("Sounds");
        sounds.setAccessible(true);
        ShadowSoundPool pool = Shadow.extract((SoundPool) sounds.get(audio));
        // Playbacks are looked up by a key built from the asset's file descriptor, so this must
        // open the same asset the game loads.
        String se = ShadowAssetSoundPool.key(assets().openFd("PLACEHOLDER_SE.OGG"));

        // The game thread builds the first set before it starts the engine's file thread; the
        // sample is loaded once the pool reports in.
        GameRun.waitFor(() -> FoxEngine.count("FileProcess") == 1 && audio.isDoneBuildSp() == 1);
        // A short idle lets the main looper run work the pool posted, before the first play.
        GameRun.idle(10);
        audio.PlaySound("OK", 0.5f, 3);
        List<ShadowSoundPool.Playback> plays = pool.getPathPlaybacks(se);
        assertEquals(1, plays.size());
        assertEquals(0.5f, plays.get(0).leftVolume, 0f);

        // A zone's set keeps the loaded sample; an unknown cue plays nothing.
        audio.asyncBuildSpData("zone2_act1");
        assertEquals(1, audio.isDoneBuildSp());
        audio.PlaySound("Cancel", 1f, 3);
        audio.PlaySound("NO_SUCH_CUE", 1f, 4);
        plays = pool.getPathPlaybacks(se);
        // The count is 2, not 3: the unknown cue added no playback.
        assertEquals(2, plays.size());
        // The zone's set reuses the sample already loaded, so both plays share one sound id.
        assertEquals(plays.get(0).soundId, plays.get(1).soundId);

        // A click sound asked for on the UI thread is played by the game thread.
        foxJniLib.PlaySE("OK");
        // The call is handed to the game thread, so it is waited for rather than checked at once.
        GameRun.waitFor(() -> FoxEngine.count("nativePlaySe") == 1);
        assertEquals("OK", FoxEngine.last("nativePlaySe")[0]);
        GameRun.end(game);
    }

    @Test
    public void anEffectWhosePoolReportsBeforeTheLoaderGoesOnIsPlayed() throws Exception {
        // The loader thread is held just after its load call, while the pool reports the sample.
        CountDownLatch loading = new CountDownLatch(1), reported = new CountDownLatch(1);
        PrintStream log = ShadowLog.stream;
        // Every log line passes through this stream. Only the loader thread's "sfi name" line
        // blocks, and only until the main thread has let the pool report.
        ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String line) {
                if (line.contains("sfi name") && Thread.currentThread().getName().equals("buildSpThread")) {
                    loading.countDown();
                    try {
                        // The 10 s limit keeps a stuck loader from hanging the test run.
                        reported.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        // The interrupt flag is restored, so the loader thread can still see it.
                        Thread.currentThread().interrupt();
                    }
                }
            }
        };
        try {
            ActivityController<FoxActivity_Core> game = GameRun.start();
            AudioHelper audio = AudioHelper.getInstance();
            assertTrue(loading.await(10, TimeUnit.SECONDS));
            // While the loader is held after its load call, the main looper is idled. This
            // delivers the pool's report before the loader records anything, which is the order
            // under test.
            GameRun.idle(10);
            reported.countDown();
            GameRun.waitFor(() -> audio.isDoneBuildSp() == 1);

            Field sounds = AudioHelper.class.getDeclaredField("Sounds");
            sounds.setAccessible(true);
            ShadowSoundPool pool = Shadow.extract((SoundPool) sounds.get(audio));
            audio.PlaySound("OK", 1f, 3);
            assertEquals(1, pool.getPathPlaybacks(ShadowAssetSoundPool.key(assets().openFd("PLACEHOLDER_SE.OGG"))).size());
            GameRun.end(game);
        } finally {
            // The log stream is put back even when an assertion fails, so later tests log
            // normally.
            ShadowLog.stream = log;
        }
    }
}
