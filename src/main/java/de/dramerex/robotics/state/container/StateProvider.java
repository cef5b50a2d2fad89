/*
 * Read side of a state container: has and get report the newest state, and get(time) may block
 * until a state for that time can be given or else throws. Observers and subscribe receive each
 * added state, and request answers a time asynchronously on the given fiber.
 */
package de.dramerex.robotics.state.container;

import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.StateObserver;
import de.dramerex.robotics.state.StateUnavailableException;

import org.jetlang.core.Callback;
import org.jetlang.core.Disposable;
import org.jetlang.fibers.Fiber;

public interface StateProvider<T> {
	boolean has();
	
	State<T> get();

	State<T> get(long time) throws InterruptedException, StateUnavailableException;
	State<T> get(long time, long timeout) throws InterruptedException, StateUnavailableException;
	
	void addObserver(StateObserver<T> observer);
	void removeObserver(StateObserver<T> observer);
	
	Disposable subscribe(Fiber fiber, Callback<State<T>> onReceive);
	
	void request(Fiber fiber, long time, Callback<State<T>> onReply);
	void request(Fiber fiber, long time, Callback<State<T>> onReply, long timeout, Runnable onTimeout);
}
