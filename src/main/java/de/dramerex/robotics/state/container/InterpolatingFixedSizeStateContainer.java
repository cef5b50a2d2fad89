/*
 * Fixed-size container that, between two stored states around a requested time, returns
 * State.interpolate of them instead of the earlier state.
 */
package de.dramerex.robotics.state.container;

import de.dramerex.robotics.state.State;
import de.dramerex.robotics.util.Interpolatable;

import org.jetlang.fibers.Fiber;

class InterpolatingFixedSizeStateContainer<T extends Interpolatable<T>> extends FixedSizeStateContainer<T> {

	public InterpolatingFixedSizeStateContainer(Fiber fiber, int size) {
		super(fiber, size);
	}

	@Override
	protected State<T> guess(State<T> previous, State<T> next, long time) {
		return State.interpolate(previous, next, time);
	}

}
