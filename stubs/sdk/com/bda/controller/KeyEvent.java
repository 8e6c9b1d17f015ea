/* Stand-in for the MOGA controller SDK (com.bda.controller, a controller device, not rebuilt): only the members the project calls. */
package com.bda.controller;

/** A button of the controller; key codes and actions are android.view.KeyEvent's. */
public final class KeyEvent {
    private final int mKeyCode;
    private final int mAction;

    public KeyEvent(int keyCode, int action) {
        mKeyCode = keyCode;
        mAction = action;
    }

    public int getKeyCode() {
        return mKeyCode;
    }

    public int getAction() {
        return mAction;
    }
}
