/* Stand-in for the MOGA controller SDK (com.bda.controller, a controller device, not rebuilt): only the members the project calls. */
package com.bda.controller;

/** A stick movement; the project reads nothing from it. */
public final class MotionEvent {
}
