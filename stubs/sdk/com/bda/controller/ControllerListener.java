/* Stand-in for the MOGA controller SDK (com.bda.controller, a controller device, not rebuilt): only the members the project calls. */
package com.bda.controller;

public interface ControllerListener {
    void onKeyEvent(KeyEvent event);

    void onMotionEvent(MotionEvent event);

    void onStateEvent(StateEvent event);
}
