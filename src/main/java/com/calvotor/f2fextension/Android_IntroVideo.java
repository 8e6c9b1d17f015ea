package com.calvotor.f2fextension;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.fenrovio.fox.MovieHelper;

/**
 * Full-screen activity that Android_Utils.playIntroVideo starts: it plays the intro movie, an
 * asset opened as MovieHelper opens the game's movies, and finishes when the movie ends or on an
 * error.
 */
public class Android_IntroVideo extends Activity {
	/** The asset of the intro movie. */
	private static final String INTRO_MOVIE = "INTRO.MP4";

	private MovieHelper.myVideoView mVideoView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		RelativeLayout layout = new RelativeLayout(this);
		mVideoView = MovieHelper.CreatemyVideoView(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(mVideoView, params);
		setContentView(layout);

		mVideoView.setMovieEndListener(new MovieHelper.OnMovieEndListener() {
			@Override
			public void onMovieEnd(int reason) {
				// Every end reason, an error included, closes the intro.
				finishIntro();
			}
		});
		mVideoView.setVideoSource(INTRO_MOVIE);
		mVideoView.start();
	}

	private void finishIntro() {
		// The end listener can run while the activity is already finishing; a second finish is
		// skipped.
		if (isFinishing()) {
			return;
		}
		if (mVideoView != null) {
			mVideoView.stopPlayback();
		}
		finish();
		// No closing animation, so the game shows straight after the movie.
		overridePendingTransition(0, 0);
	}
}
