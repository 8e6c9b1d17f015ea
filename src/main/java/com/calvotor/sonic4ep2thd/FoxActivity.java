/*
 * A final activity with one override, onCreate, which only forwards the saved state to
 * FoxActivity_Core.
 */
package com.calvotor.sonic4ep2thd;

import android.os.Bundle;

import com.fenrovio.fox.FoxActivity_Core;

public final class FoxActivity extends FoxActivity_Core {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
