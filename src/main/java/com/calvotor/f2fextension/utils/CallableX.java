package com.calvotor.f2fextension.utils;

/**
 * A task with no argument, no result and no checked exception.
 */
@FunctionalInterface
public interface CallableX {
	/**
	 * It has no parameters and no checked exceptions, so a no-argument lambda fits it.
	 */
	void call();
}
