package com.calvotor.f2fextension;

import android.util.Log;

/**
 * Logs caught exceptions.
 */
public class ExceptionHandler {
	private static final String TAG = "f2fextension_ExceptionHandler";
	private static ExceptionHandler mInstance = null;

	/**
	 * Created on first use. Synchronized so two threads cannot each create an instance.
	 */
	public static synchronized ExceptionHandler getInstance() {
		if (mInstance == null) {
			mInstance = new ExceptionHandler();
		}
		return mInstance;
	}

	/**
	 * @param e	the caught exception
	 * @param tag	log tag of the caller; may be null
	 */
	public void logException(Exception e, String tag) {
		// Passing e as the throwable also logs its stack trace.
		Log.e(tag != null ? tag : TAG, "exception: " + e, e);
	}
}
