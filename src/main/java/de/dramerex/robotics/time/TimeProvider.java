package de.dramerex.robotics.time;

import org.jetlang.core.Callback;
import org.jetlang.core.Disposable;
import org.jetlang.fibers.Fiber;

/**
 * A clock in milliseconds that also delivers periodic ticks.
 */
public interface TimeProvider {

	/**
	 * @return the current time in ms.
	 */
	long getTime();

	/**
	 * Delivers the time of every tick, each <code>periodMillis</code> ms, to <code>onTime</code> on
	 * <code>fiber</code> (through its execute, so the fiber may drop ticks). Disposing the result
	 * stops the ticks.
	 * @param fiber the fiber to run the callback on.
	 * @param onTime receives the tick time in ms.
	 * @param periodMillis the period in ms; 0 ticks as often as the provider can.
	 * @return the subscription.
	 */
	Disposable subscribe(Fiber fiber, Callback<Long> onTime, int periodMillis);

}
