package com.calvotor.sonic4episode2.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.calvotor.f2fextension.Android_IntroVideo;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.sonic4episode2.GameRun;
import com.fenrovio.fox.AudioHelper;
import com.fenrovio.fox.FoxActivity_Core;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

/** A movie the engine asks for plays over the GL view, which comes back when the movie ends. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h360dp-land-hdpi")
public class MovieTest {

    private static File movieFile(FoxActivity_Core activity) throws Exception {
        File movie = new File(activity.getCacheDir(), "movie.mp4");
        // The file only has to exist in the cache dir. The checks look at its path, never at its
        // bytes.
        Files.write(movie.toPath(), new byte[64]);
        return movie;
    }

    /** The GL view is shown again and the engine is told the movie is over. */
    private static void assertGameIsBack(FoxActivity_Core activity) {
        // VideoIsPlaying is 1 while a movie is up and 0 once the game has it back.
        assertEquals(0, AudioHelper.getInstance().VideoIsPlaying());
        assertEquals(FoxActivity_Core.foxState_Normal, FoxActivity_Core.m_foxState);
        assertEquals(View.VISIBLE, activity.glSurfaceView.getVisibility());
        assertEquals(View.GONE, activity.myVideoView.getVisibility());
    }

    @Test
    public void aMovieShowsOverTheGameFollowsThePausesAndGivesTheGameBackAtItsEnd() throws Exception {
        ActivityController<FoxActivity_Core> game = GameRun.start();
        FoxActivity_Core activity = game.get();
        String path = movieFile(activity).getAbsolutePath();

        // 1 means the path was taken. The view itself is set up on the UI thread, hence the idle
        // below.
        assertEquals(1, AudioHelper.getInstance().VideoSetDataSource(path));
        assertEquals(1, AudioHelper.getInstance().VideoIsPlaying());
        GameRun.idle(10);
        ShadowVideoView video = shadowOf(activity.myVideoView);
        // The video view goes into the same layout as the GL view, which is hidden while the movie
        // shows.
        assertSame(activity.getMainLayout(), activity.myVideoView.getParent());
        assertEquals(path, video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(View.GONE, activity.glSurfaceView.getVisibility());

        game.pause().windowFocusChanged(false);
        // The movie pauses and resumes with the activity.
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        game.resume().windowFocusChanged(true);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // The listener is called with a null player, so it must not depend on its argument.
        video.getOnCompletionListener().onCompletion(null);
        GameRun.idle(10);
        assertGameIsBack(activity);
        GameRun.end(game);
    }

    @Test
    public void aMissingOrFailingMovieGivesTheGameBack() throws Exception {
        ActivityController<FoxActivity_Core> game = GameRun.start();
        FoxActivity_Core activity = game.get();

        // No asset OPENING.MP4 in the package.
        AudioHelper.getInstance().VideoSetDataSource("opening");
        GameRun.idle(10);
        assertGameIsBack(activity);

        AudioHelper.getInstance().VideoSetDataSource(movieFile(activity).getAbsolutePath());
        GameRun.idle(10);
        assertEquals(1, AudioHelper.getInstance().VideoIsPlaying());
        // The error path also gets a null player and must hand the game back as completion does.
        shadowOf(activity.myVideoView).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        GameRun.idle(10);
        assertGameIsBack(activity);
        GameRun.end(game);
    }

    @Test
    public void theIntroPlaysItsMovieAndClosesAtItsEnd() throws Exception {
        ActivityController<FoxActivity_Core> game = GameRun.start();
        Android_Utils.playIntroVideo();
        // The intro is its own activity, started from the game's activity and built here from that
        // intent.
        Android_IntroVideo intro = Robolectric.buildActivity(Android_IntroVideo.class,
                shadowOf(game.get()).getNextStartedActivity()).setup().get();

        // The intro's layout has no id, so its VideoView is found by position. Moving the view
        // breaks this lookup.
        ViewGroup layout = (ViewGroup) ((ViewGroup) intro.findViewById(android.R.id.content)).getChildAt(0);
        ShadowVideoView video = shadowOf((VideoView) layout.getChildAt(0));
        // The intro is played from INTRO.MP4 in the intro activity's cache dir.
        assertEquals(new File(intro.getCacheDir(), "INTRO.MP4").getAbsolutePath(), video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        video.getOnCompletionListener().onCompletion(null);
        assertTrue(intro.isFinishing());
        GameRun.end(game);
    }
}
