/* Stand-in for the MOGA controller SDK (com.bda.controller, a controller device, not rebuilt): only
 * the members the project calls. No device is attached: a test feeds events with the static
 * send* methods, which reach every controller that is initialised, has a listener and is not paused. */
package com.bda.controller;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class Controller {
    private static final String TAG = "MogaController";

    private static final List<Controller> sInitialised = new ArrayList<>();

    private ControllerListener mListener = null;
    private Handler mHandler = null;
    private boolean mPaused = false;

    private Controller() {
    }

    public static Controller getInstance(Context context) {
        return new Controller();
    }

    /** Binds the controller service; true once bound. */
    public boolean init() {
        synchronized (sInitialised) {
            if (!sInitialised.contains(this))
                sInitialised.add(this);
        }
        Log.i(TAG, "init");
        // Always true here; the library returns false when it cannot bind the controller service.
        return true;
    }

    /** Events go through handler, or straight to the listener when it is null. */
    public void setListener(ControllerListener listener, Handler handler) {
        mListener = listener;
        mHandler = handler;
    }

    public void onResume() {
        mPaused = false;
    }

    public void onPause() {
        mPaused = true;
    }

    /** Unbinds the service and drops the listener. */
    public void exit() {
        synchronized (sInitialised) {
            sInitialised.remove(this);
        }
        mListener = null;
        mHandler = null;
        Log.i(TAG, "exit");
    }

    private interface Delivery {
        void deliver(ControllerListener listener);
    }

    private static int send(final Delivery delivery) {
        List<Controller> controllers;
        synchronized (sInitialised) {
            controllers = new ArrayList<>(sInitialised);
        }
        int count = 0;
        for (Controller controller : controllers) {
            final ControllerListener listener = controller.mListener;
            if (listener == null || controller.mPaused)
                continue;
            if (controller.mHandler != null) {
                controller.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        delivery.deliver(listener);
                    }
                });
            } else {
                delivery.deliver(listener);
            }
            count++;
        }
        return count;
    }

    /** Test hook: a button event from the device. Returns how many listeners it went to. */
    public static int sendKeyEvent(final KeyEvent event) {
        return send(new Delivery() {
            @Override
            public void deliver(ControllerListener listener) {
                listener.onKeyEvent(event);
            }
        });
    }

    /** Test hook: a stick event from the device. */
    public static int sendMotionEvent(final MotionEvent event) {
        return send(new Delivery() {
            @Override
            public void deliver(ControllerListener listener) {
                listener.onMotionEvent(event);
            }
        });
    }

    /** Test hook: a state change of the device (e.g. connected). */
    public static int sendStateEvent(final StateEvent event) {
        return send(new Delivery() {
            @Override
            public void deliver(ControllerListener listener) {
                listener.onStateEvent(event);
            }
        });
    }
}
