/*
 * Keeps every state whose time lies within period of the latest added state, newest first, for the
 * time lookups of InMemoryStateContainer.
 */
package de.dramerex.robotics.state.container;

import de.dramerex.robotics.state.State;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

import org.jetlang.fibers.Fiber;

class FixedPeriodStateContainer<T> extends InMemoryStateContainer<T> {
	private final int period;
	/**
	 * Newest state at the front; get and getAll rely on this descending order.
	 */
	private Deque<State<T>> states;

	public FixedPeriodStateContainer(Fiber fiber, int period) {
		super(fiber);
		if (period < 0) {
			throw new IllegalArgumentException("period must not be negative");
		}

		this.period = period;
		states = new LinkedList<>();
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
		return states.peekFirst();
	}

	@Override
	public synchronized List<State<T>> getAll() {
		return Collections.unmodifiableList(new ArrayList<>(states));
	}

	@Override
	protected synchronized void onAdd(State<T> state) {
		states.addFirst(state);

		// Example: with period 50 and states at 120 and 100, adding 160 drops 100 because 100 <
		// 110. A non-negative period always keeps the new state, so the deque never empties here.
		while (states.getLast().getTime() < state.getTime() - period) {
			states.removeLast();
		}
		
		// Wakes threads blocked in getStatesIncluding.
		notifyAll();
	}
	
	@Override
	public synchronized void clear() {
		super.clear();
		
		states.clear();
	}
}
