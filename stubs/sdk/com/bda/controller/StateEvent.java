/* Stand-in for the MOGA controller SDK (com.bda.controller, a controller device, not rebuilt): only the members the project calls. */
package com.bda.controller;

/** A change of the controller's state, e.g. state 1 (connection) with action 1 (connected) or 0. */
public final class StateEvent {
    private final int mState;
    private final int mAction;

    public StateEvent(int state, int action) {
        mState = state;
        mAction = action;
    }

    public int getState() {
        return mState;
    }

    public int getAction() {
        return mAction;
    }
}
