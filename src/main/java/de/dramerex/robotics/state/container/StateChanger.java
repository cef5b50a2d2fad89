/*
 * Write side of a container; add(time, data) wraps the pair with State.of and passes it to
 * add(State).
 */
package de.dramerex.robotics.state.container;

import de.dramerex.robotics.Container;
import de.dramerex.robotics.state.State;

public interface StateChanger<T> extends Container {
	void add(State<T> state);
	
	default void add(long time, T data) {
		add(State.of(time, data));
	}
}
