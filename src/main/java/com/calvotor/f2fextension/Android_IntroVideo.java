package com.calvotor.f2fextension;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.VideoView;

/**
 * Full-screen activity that plays the intro movie named by its intent's data URI
 * (Android_Utils.playIntroVideo). It finishes when the movie ends, on an error, or at once when
 * the intent names no movie.
 */
public class Android_IntroVideo extends Activity {
	private static final String TAG = "f2fextension_Android_IntroVideo";

	private VideoView mVideoView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Intent intent = getIntent();
		Uri movie = intent != null ? intent.getData() : null;
		if (movie == null) {
			Log.e(TAG, "no movie named in the intent");
			finishIntro();
			return;
		}

		RelativeLayout layout = new RelativeLayout(this);
		mVideoView = new VideoView(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(mVideoView, params);
		setContentView(layout);

		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finishIntro();
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e(TAG, "movie error " + what + " " + extra);
				finishIntro();
				return true;
			}
		});
		mVideoView.setVideoURI(movie);
		mVideoView.start();
	}

	private void finishIntro() {
		if (isFinishing()) {
			return;
		}
		if (mVideoView != null) {
			mVideoView.stopPlayback();
		}
		finish();
		overridePendingTransition(0, 0);
	}
}
