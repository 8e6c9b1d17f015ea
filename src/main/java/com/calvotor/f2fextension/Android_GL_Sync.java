package com.calvotor.f2fextension;

/**
 * Frame limiter for the GL thread: sync(fps) is called once per frame and sleeps so that frames
 * come at most fps times a second.
 */
public class Android_GL_Sync {
	/** When the next frame may start, in nanoseconds (System.nanoTime). */
	private static long mNextFrameTime = 0;

	public static void sync(int fps) {
		if (fps <= 0) {
			return;
		}
		// Frame length in nanoseconds; for example, 30 fps gives 33,333,333.
		long frameTime = 1000000000L / fps;
		long now = System.nanoTime();

		if (mNextFrameTime > now) {
			long sleepTime = mNextFrameTime - now;
			try {
				// Split into milliseconds and the leftover nanoseconds, 0 to 999,999, as
				// Thread.sleep takes them.
				Thread.sleep(sleepTime / 1000000L, (int) (sleepTime % 1000000L));
			} catch (InterruptedException e) {
				// The interrupt flag is set again so the thread's owner can still see it.
				Thread.currentThread().interrupt();
			}
			// Advances from the planned time, not from now, so oversleeping does not drift the
			// rate.
			mNextFrameTime += frameTime;
		} else {
			// Late (or first frame): start counting from now, so a slow frame is not followed
			// by a burst of frames catching up.
			mNextFrameTime = now + frameTime;
		}
	}
}
