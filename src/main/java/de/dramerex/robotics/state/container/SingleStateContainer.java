/*
 * Holds only the most recently added state. A blocking get can therefore only wait forward: it
 * fails for a time already passed, returns an exact match, or remembers the last state before the
 * time. In that last case it waits for a state at or after the time, then lets guess combine the
 * two.
 */
package de.dramerex.robotics.state.container;

import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.StateUnavailableException;

import org.jetlang.channels.Request;
import org.jetlang.fibers.Fiber;

class SingleStateContainer<T> extends AbstractStateContainer<T> {
	/**
	 * Guarded by this object's monitor; onAdd replaces it and notifies waiters.
	 */
	private State<T> state;

	public SingleStateContainer(Fiber fiber) {
		super(fiber);
	}

	@Override
	public boolean has() {
		if (get() != null) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public synchronized State<T> get() {
		return state;
	}

	@Override
	public State<T> get(long time, long timeout) throws InterruptedException, StateUnavailableException {
		long timepassed;
		long remainingTimeout;
		long starttime = System.currentTimeMillis();

		State<T> previous = null;
		State<T> next = null;
		
		synchronized (this) {
			// Wait for states
			while (!has()) {
				timepassed = System.currentTimeMillis() - starttime;
				remainingTimeout = timeout - timepassed;

				if (remainingTimeout <= 0) {
					throw new StateUnavailableException(time);
				}

				wait(remainingTimeout);
			}

			// If the current state is already newer than the requested time the
			// get operation was too late
			previous = get();
			if (previous != null) {
				// Older states are not kept, so a time before the current state cannot be
				// answered.
				if (previous.getTime() > time) {
					throw new StateUnavailableException(time, 1, previous.getTime(), previous.getTime());
				} else {
					if (previous.getTime() == time) {
						return previous;
					}
				}
			}

			next = null;

			// Wait until a state with time >= requested time has arrived
			while (get().getTime() < time) {
				// Tracks the latest state seen before time; a state replaced between two wakeups
				// is never seen.
				previous = get();

				timepassed = System.currentTimeMillis() - starttime;
				remainingTimeout = timeout - timepassed;

				if (remainingTimeout <= 0) {
					throw new StateUnavailableException(time, 1, previous.getTime(), previous.getTime());
				}

				wait(remainingTimeout);
			}

			next = get();
		}
		
		// Example: with current state 100 and request 150, states 140 then 180 arrive, giving
		// guess(140, 180, 150), which by default returns 140.
		return guess(previous, next, time);
	}

	@Override
	public synchronized void onRequest(Request<Long, State<T>> request) {
		State<T> current = get();

		// A time not yet reached is parked until handlePendingRequests sees a state at or after
		// it; a past time gets null.
		if (current == null || current.getTime() < request.getRequest()) {
			addPendingRequest(request);
		} else {
			if (current.getTime() == request.getRequest()) {
				request.reply(current);
			} else {
				request.reply(null);
			}
		}
	}

	@Override
	protected synchronized void onAdd(State<T> state) {
		this.state = state;
		notifyAll();
	}
	
	@Override
	public synchronized void clear() {
		super.clear();
		
		state = null;
	}
}
