/*
 * Null-object container that stores nothing: adds, observers and subscriptions are ignored, has()
 * is false, get() is null, and every timed get throws StateUnavailableException without waiting.
 */
package de.dramerex.robotics.state.container;

import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.StateObserver;
import de.dramerex.robotics.state.StateUnavailableException;

import org.jetlang.core.Callback;
import org.jetlang.core.Disposable;
import org.jetlang.fibers.Fiber;

class EmptyStateContainer<T> implements StateContainer<T> {
	/**
	 * Shared no-op handle returned by every subscribe call.
	 */
	private static final Disposable dummyDisposable = new Disposable() {
		@Override
		public void dispose() {}
	};

	@Override
	public void addObserver(StateObserver<T> observer) {}

	@Override
	public void removeObserver(StateObserver<T> observer) {}

	@Override
	public Disposable subscribe(Fiber fiber, Callback<State<T>> onReceive) {
		return dummyDisposable;
	}
	
	@Override
	public boolean has() {
		return false;
	}

	@Override
	public State<T> get() {
		return null;
	}

	@Override
	public State<T> get(long time) throws StateUnavailableException {
		return get(time, 10000);
	}

	@Override
	public State<T> get(long time, long timeout) throws StateUnavailableException {
		throw new StateUnavailableException(time);
	}

	/**
	 * No request is forwarded, so onReply is never called; the timeout variant below never runs
	 * onTimeout either.
	 */
	@Override
	public void request(Fiber fiber, long time, Callback<State<T>> onReply) {
		
	}

	@Override
	public void request(Fiber fiber, long time, Callback<State<T>> onReply, long timeout, Runnable onTimeout) {
		
	}

	@Override
	public void add(State<T> state) {}
	
	@Override
	public void clear() {}

}
