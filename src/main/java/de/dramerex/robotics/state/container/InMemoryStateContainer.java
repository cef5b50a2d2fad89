/*
 * Answers timed lookups from the stored states that subclasses return from getAll, ordered newest
 * first. A blocking get waits on this object's monitor, which the subclasses' onAdd notifies,
 * until a state at or after the requested time exists, then binary-searches the list. A request
 * arriving on the fiber is answered the same way or parked until a newer state arrives.
 */
package de.dramerex.robotics.state.container;

import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.StateUnavailableException;

import java.util.Collections;
import java.util.List;

import org.jetlang.channels.Request;
import org.jetlang.fibers.Fiber;

abstract class InMemoryStateContainer<T> extends AbstractStateContainer<T> {
	public InMemoryStateContainer(Fiber fiber) {
		super(fiber);
	}

	public abstract List<State<T>> getAll();

	protected List<State<T>> getStatesIncluding(long time, long timeout) throws InterruptedException, StateUnavailableException {
		long timepassed;
		long remainingTimeout;
		long starttime = System.currentTimeMillis();

		// One timeout covers both waits and is measured from starttime; e.g. with timeout 10000
		// and 9990 ms passed, the next wait lasts at most 10 ms.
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

			// Wait until a state with time >= requested time has arrived
			while (get().getTime() < time) {
				timepassed = System.currentTimeMillis() - starttime;
				remainingTimeout = timeout - timepassed;

				if (remainingTimeout <= 0) {
					List<State<T>> states = getAll();
					
					throw new StateUnavailableException(time, states.size(), 
							states.get(states.size() - 1).getTime(), states.get(0).getTime());
				}
				
				wait(remainingTimeout);
			}
			
			return getAll();
		}
	}

	@Override
	public State<T> get(long time, long timeout) throws InterruptedException, StateUnavailableException {
		List<State<T>> states = getStatesIncluding(time, timeout);

		State<?> key = State.of(time);
		// Reversed order matches the newest-first list; a miss yields the insertion point ip =
		// -index - 1.
		int index = Collections.binarySearch(states, key, Collections.reverseOrder());

		if (index >= 0) {
			return states.get(index);
		} else {
			if (-index - 1 < states.size()) {
				// Example: with times 300, 200, 100 and time 250, ip is 1, so guess gets 200 as
				// previous and 300 as next; the wait above keeps ip from being 0.
				return guess(states.get(-index - 1), states.get(-index - 2), time);
			} else {
				// The requested time is older than every stored state.
				throw new StateUnavailableException(time, states.size(), 
						states.get(states.size() - 1).getTime(), states.get(0).getTime());
			}
		}
	}
	
	@Override
	protected synchronized void onRequest(Request<Long, State<T>> request) {
		List<State<T>> states = getAll();
		
		State<?> key = State.of(request.getRequest());
		int index = Collections.binarySearch(states, key, Collections.reverseOrder());
		
		if (index >= 0) {
			request.reply(states.get(index));
		} else if (-index - 1 == 0) {
			addPendingRequest(request);
		} else if (-index - 1 < states.size()) {
			request.reply(guess(states.get(-index - 1), states.get(-index - 2), key.getTime()));
		} else {
			// Older than every stored state, so there is nothing to guess between.
			request.reply(null);
		}
	}
}
