/*
 * Fixed-period container whose guess uses State.interpolate on the stored states around a time,
 * for both blocking gets and parked request replies.
 */
package de.dramerex.robotics.state.container;

import de.dramerex.robotics.state.State;
import de.dramerex.robotics.util.Interpolatable;

import org.jetlang.fibers.Fiber;

class InterpolatingFixedPeriodStateContainer<T extends Interpolatable<T>> extends FixedPeriodStateContainer<T> {

	public InterpolatingFixedPeriodStateContainer(Fiber fiber, int period) {
		super(fiber, period);
	}
	
	@Override
	protected State<T> guess(State<T> previous, State<T> next, long time) {
		return State.interpolate(previous, next, time);
	}
	
}
