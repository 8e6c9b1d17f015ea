/* Stand-in for the Green Throttle controller SDK (a controller device, not rebuilt): only the members the project calls. */
package com.greenthrottle.unifier;

import com.greenthrottle.gcs.api.ControllerEvent;

import java.util.ArrayList;
import java.util.List;

/** Receives the events of the bound controllers; a subclass handles them. No device is attached. */
public abstract class GreenThrottleService {

    /** The controllers bound to players. */
    protected final List<ControllerPlayer> m_boundPlayerControllers = new ArrayList<>();

    protected GreenThrottleService() {
    }

    protected abstract void ButtonAction(ControllerPlayer player, ControllerEvent.CommonCodes code, boolean pressed);

    protected abstract void ControllerAction(ControllerPlayer player, boolean connected);

    protected abstract void AnalogEvent(ControllerPlayer player, ControllerEvent.CommonCodes code, float x, float y);

    protected abstract void ServiceStatus(boolean started);
}
