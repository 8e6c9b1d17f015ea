/*
 * A final activity with an empty body, so every part of its behavior comes from FoxActivity_Core.
 */
package com.calvotor.sonic4ep2lite;

import com.fenrovio.fox.FoxActivity_Core;

public final class FoxActivity extends FoxActivity_Core {

}
