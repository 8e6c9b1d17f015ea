/* Stand-in for the Green Throttle controller SDK (a controller device, not rebuilt): only the members the project calls. */
package com.greenthrottle.gcs.api;

public final class ControllerEvent {

    private ControllerEvent() {
    }

    /** Buttons and pads of the controller; v() is the code's number, __LAST__ the count. */
    public enum CommonCodes {
        A_BUTTON, B_BUTTON, X_BUTTON, Y_BUTTON, START_BUTTON, BACK_BUTTON,
        L1_BUTTON, L2_BUTTON, R1_BUTTON, R2_BUTTON,
        DPAD_UP, DPAD_RIGHT, DPAD_DOWN, DPAD_LEFT,
        __LAST__;

        public int v() {
            return ordinal();
        }
    }
}
