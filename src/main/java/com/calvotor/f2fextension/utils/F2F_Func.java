package com.calvotor.f2fextension.utils;

/**
 * A function that takes one argument and returns a result.
 * Used to hand a task to Android_Utils.runOnUiThread / runOnThread.
 */
public interface F2F_Func<P, R> {
	/**
	 * F2F_Runable uses Void for R and ignores the result.
	 */
	R call(P param);
}
