package com.calvotor.f2fextension.utils;

import java.util.Map;

/**
 * Runnable that calls its callback with the info map it was made with.
 */
public class F2F_Runable implements Runnable {
	private Map<String, Object> mInfo;
	private F2F_Func<Map<String, Object>, Void> mCallback;

	public F2F_Runable(Map<String, Object> info, F2F_Func<Map<String, Object>, Void> callback) {
		mInfo = info;
		mCallback = callback;
	}

	@Override
	public void run() {
		// A null callback makes run do nothing. The map is passed as given, null included.
		if (mCallback != null) {
			mCallback.call(mInfo);
		}
	}
}
