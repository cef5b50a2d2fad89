/*
 * Single-state container whose guess delegates to State.interpolate, combining the last state
 * before a time with the first one at or after it.
 */
package de.dramerex.robotics.state.container;

import de.dramerex.robotics.state.State;
import de.dramerex.robotics.util.Interpolatable;

import org.jetlang.fibers.Fiber;

class InterpolatingSingleStateContainer<T extends Interpolatable<T>> extends SingleStateContainer<T> {

	public InterpolatingSingleStateContainer(Fiber fiber) {
		super(fiber);
	}

	@Override
	protected State<T> guess(State<T> previous, State<T> next, long time) {
		return State.interpolate(previous, next, time);
	}

}
