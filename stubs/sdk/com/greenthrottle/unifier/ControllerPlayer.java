/* Stand-in for the Green Throttle controller SDK (a controller device, not rebuilt): only the members the project calls. */
package com.greenthrottle.unifier;

/** A controller bound to a player; the project uses it as a type only. */
public final class ControllerPlayer {
}
