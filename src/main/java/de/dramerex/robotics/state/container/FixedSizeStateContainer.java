/*
 * Keeps a bounded number of recent states in a CircularLifoQueue of the given capacity and serves
 * them to the time lookups of InMemoryStateContainer; onAdd wakes waiting readers.
 */
package de.dramerex.robotics.state.container;

import de.dramerex.robotics.state.State;
import de.dramerex.robotics.util.CircularLifoQueue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;

import org.jetlang.fibers.Fiber;

class FixedSizeStateContainer<T> extends InMemoryStateContainer<T> {
	private Queue<State<T>> states;

	public FixedSizeStateContainer(Fiber fiber, int size) {
		super(fiber);
		// Capacity must be at least 1; StateContainers.fixedSize(0) passes its own check and fails
		// here.
		if (size < 1) {
			throw new IllegalArgumentException("size must be greater than zero");
		}
		
		states = new CircularLifoQueue<>(size);
	}

	@Override
	public synchronized boolean has() {
		if (states.size() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public synchronized State<T> get() {
		return states.peek();
	}

	@Override
	public synchronized List<State<T>> getAll() {
		// Copies under the lock, so callers get a snapshot that later adds do not change.
		return Collections.unmodifiableList(new ArrayList<>(states));
	}

	@Override
	protected synchronized void onAdd(State<T> state) {
		states.offer(state);
		notifyAll();
	}
	
	@Override
	public synchronized void clear() {
		super.clear();
		
		states.clear();
	}
}
