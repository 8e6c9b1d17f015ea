package com.fenrovio.fox;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes the full-screen movie view that FoxActivity_Core.requestMovie puts over the GL view.
 * Movies are APK assets opened like AudioHelper opens its sounds: by the upper-cased name, with
 * ".MP4" added when the name has no extension. A name starting with '/' is a file path and is
 * played as is.
 */
public class MovieHelper
{
	private static final String TAG = "MovieHelper";

	public interface OnMovieEndListener
	{
		void onMovieEnd(int reason);
	}

	public static myVideoView CreatemyVideoView(Context context)
	{
		return new myVideoView(context);
	}

	public static class myVideoView extends VideoView
	{
		/** Passed to onMovieEnd when the movie played to its end. */
		public static final int MOVIE_END_COMPLETE = 0;
		/** Passed to onMovieEnd when the movie could not be opened or played. */
		public static final int MOVIE_END_ERROR = 1;

		private OnMovieEndListener mMovieEndListener = null;
		/**
		 * Makes sure the listener is called at most once per source, even if both error and
		 * completion fire. setVideoSource resets it.
		 */
		private boolean mEnded = false;

		public myVideoView(Context context)
		{
			super(context);
			setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					movieEnd(MOVIE_END_COMPLETE);
				}
			});
			setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.e(TAG, "movie error " + what + " " + extra);
					movieEnd(MOVIE_END_ERROR);
					// Returning true marks the error as handled, so VideoView does not show its
					// own error dialog.
					return true;
				}
			});
		}

		public void setMovieEndListener(OnMovieEndListener listener)
		{
			mMovieEndListener = listener;
		}

		/**
		 * VideoView plays only paths and URIs, so an asset movie is copied once to the cache
		 * folder and played from there.
		 */
		public void setVideoSource(String mvName)
		{
			mEnded = false;
			// mvName must be non-empty; charAt(0) throws on "".
			if (mvName.charAt(0) == '/')
			{
				setVideoPath(mvName);
				return;
			}

			String assetName = mvName.toUpperCase();
			// .MP4 is added only when there is no dot after the last slash. "DIR.V1/INTRO" becomes
			// "DIR.V1/INTRO.MP4"; "INTRO.MP4" is left as is.
			if (assetName.lastIndexOf('.') <= assetName.lastIndexOf('/'))
				assetName += ".MP4";

			// The cache file keeps the asset's relative path, so its subfolders may need creating
			// before the copy.
			File movieFile = new File(getContext().getCacheDir(), assetName);
			try {
				InputStream in = getContext().getAssets().open(assetName);
				// available() is the asset's full length here, so an unchanged copy is reused.
				if (!movieFile.exists() || movieFile.length() != in.available())
				{
					movieFile.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(movieFile);
					byte[] buf = new byte[64 * 1024];
					int n;
					while ((n = in.read(buf)) > 0)
						out.write(buf, 0, n);
					out.close();
				}
				in.close();
			}
			catch (IOException e) {
				Log.e(TAG, "setVideoSource: can't open movie " + assetName + " : " + e.getMessage());
				// The end listener is set after this call (requestMovie), so the end is posted.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						movieEnd(MOVIE_END_ERROR);
					}
				});
				return;
			}
			Log.d(TAG, "setVideoSource: " + assetName);
			setVideoPath(movieFile.getAbsolutePath());
		}

		private void movieEnd(int reason)
		{
			if (mEnded)
				return;
			mEnded = true;
			// Playback stops before the listener runs, so the listener sees a stopped view.
			stopPlayback();
			if (mMovieEndListener != null)
				mMovieEndListener.onMovieEnd(reason);
		}
	}
}
