/*
 * Serializes the state changes and time-based requests of a container on one jetlang fiber. add()
 * queues a task that lets the subclass store the state in onAdd, publishes it on an internal
 * channel and notifies observers. The container's own subscription on that channel then answers
 * parked requests before remembering the state as lastState. Requests sent through request() reach
 * the subclass's onRequest on the same fiber, which either replies at once or parks them with
 * addPendingRequest until a state at or after their time arrives.
 */
package de.dramerex.robotics.state.container;

import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.StateObserver;
import de.dramerex.robotics.state.StateUnavailableException;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

import org.jetlang.channels.AsyncRequest;
import org.jetlang.channels.Channel;
import org.jetlang.channels.MemoryChannel;
import org.jetlang.channels.MemoryRequestChannel;
import org.jetlang.channels.Request;
import org.jetlang.channels.RequestChannel;
import org.jetlang.channels.Session;
import org.jetlang.channels.SessionClosed;
import org.jetlang.core.Callback;
import org.jetlang.core.Disposable;
import org.jetlang.fibers.Fiber;

public abstract class AbstractStateContainer<T> implements StateContainer<T> {
	/**
	 * Orders parked requests by requested time, so the queue head is the earliest time still
	 * waiting.
	 */
	private final Comparator<Request<Long, State<T>>> requestComparator = new Comparator<Request<Long, State<T>>>() {
		@Override
		public int compare(Request<Long, State<T>> o1, Request<Long, State<T>> o2) {
			return o1.getRequest().compareTo(o2.getRequest());
		}
	};
	
	private final Fiber fiber;
	private final Set<StateObserver<T>> observers;
	private final Channel<State<T>> channel;
	private final RequestChannel<Long, State<T>> requestChannel;
	private final Queue<Request<Long, State<T>>> requests;
	/**
	 * Sessions whose parked request was already answered, so that onSessionClosed knows there is
	 * nothing left to remove.
	 */
	private final Set<Session> handledRequestSessions;

	/**
	 * Latest state seen by the channel subscription; it serves as the earlier side when guessing a
	 * value for a parked request.
	 */
	private State<T> lastState;

	@SuppressWarnings("unchecked")
	public AbstractStateContainer(Fiber fiber) {
		this.fiber = fiber;
		observers = new CopyOnWriteArraySet<>();
		channel = new MemoryChannel<State<T>>();
		requestChannel = new MemoryRequestChannel<Long, State<T>>();
		requests = new PriorityQueue<>(11, requestComparator);
		handledRequestSessions = new HashSet<>();

		// Handle state requests
		requestChannel.subscribe(fiber, new Callback<Request<Long, State<T>>>() {
			@Override
			public void onMessage(Request<Long, State<T>> message) {
				onRequest(message);
			}
		}, new Callback<SessionClosed<Long>>() {
			@Override
			public void onMessage(SessionClosed<Long> message) {
				onSessionClosed(message);
			}
		});
		fiber.start();

		// Subscribes on the same fiber, so answering parked requests runs after onAdd has stored
		// the state.
		subscribe(fiber, new Callback<State<T>>() {
			@Override
			public void onMessage(State<T> message) {
				// Pending requests are answered before lastState moves on, so guess receives the
				// prior state and the new one.
				handlePendingRequests(message);
				lastState = message;
			}
		});
	}

	@Override
	public final void addObserver(StateObserver<T> observer) {
		if (observer == null) {
			throw new NullPointerException("The observer must not be null");
		}
		observers.add(observer);
	}
	
	@Override
	public final void removeObserver(StateObserver<T> observer) {
		observers.remove(observer);
	}

	@Override
	public final void add(final State<T> state) {
		// Running on the fiber keeps onAdd, publishing and observer calls in add() order and
		// serialized with request handling.
		fiber.execute(new Runnable() {
			@Override
			public void run() {
				onAdd(state);
				channel.publish(state);

				for (StateObserver<T> observer : observers) {
					observer.stateChanged(state);
				}
			}
		});
	}

	protected abstract void onAdd(State<T> state);

	@Override
	public final Disposable subscribe(Fiber fiber, Callback<State<T>> onReceive) {
		return channel.subscribe(fiber, onReceive);
	}
	
	@Override
	public State<T> get(long time) throws InterruptedException, StateUnavailableException {
		return get(time, 10000);
	}

	@Override
	public final void request(Fiber fiber, long time, Callback<State<T>> onReply) {
		AsyncRequest.withOneReply(fiber, requestChannel, time, onReply);
	}

	@Override
	public final void request(Fiber fiber, long time, Callback<State<T>> onReply, long timeout, Runnable onTimeout) {
		AsyncRequest.withOneReply(fiber, requestChannel, time, onReply, timeout, TimeUnit.MILLISECONDS, onTimeout);
	}
	
	protected abstract void onRequest(Request<Long, State<T>> request);
	
	private void onSessionClosed(SessionClosed<Long> message) {
		Session closedSession = message.getSession();
		
		// If the session was answered from the queue, dropping it from the set is enough;
		// otherwise its parked request, if any, is removed, stopping at the first match.
		if (!handledRequestSessions.remove(closedSession)) {
			for (Iterator<Request<Long, State<T>>> it = requests.iterator(); it.hasNext();) {
				Request<Long, State<T>> request = it.next();
				if (request.getSession() == closedSession) {
					it.remove();
					break;
				}
			}
		}
	}
	
	protected void addPendingRequest(Request<Long, State<T>> request) {
		requests.offer(request);
	}

	private void handlePendingRequests(State<T> newState) {
		// Example: with requests parked for times 90, 120 and 200, a new state at 150 answers 90
		// and 120 and leaves 200 waiting.
		List<Request<Long, State<T>>> readyRequests = getReadyRequests(newState.getTime());
		
		for (Request<Long, State<T>> request : readyRequests) {
			handledRequestSessions.add(request.getSession());
		}

		// Without an earlier state there is nothing to guess from, so ready requests get a null
		// reply, as after clear().
		if (lastState != null) {
			for (Request<Long, State<T>> request : readyRequests) {
				request.reply(guess(lastState, newState, request.getRequest()));
			}
		} else {
			for (Request<Long, State<T>> request : readyRequests) {
				request.reply(null);
			}
		}
	}

	private List<Request<Long, State<T>>> getReadyRequests(long time) {
		if (requests.isEmpty()) {
			return Collections.emptyList();
		}

		List<Request<Long, State<T>>> readyRequests = new LinkedList<>();

		// Polls in ascending requested time and stops at the first request newer than time.
		while (!requests.isEmpty() && requests.peek().getRequest() <= time) {
			readyRequests.add(requests.poll());
		}

		return readyRequests;
	}

	/**
	 * Default: next only on an exact time match, else previous; with states at 100 and 200, time
	 * 200 yields next and time 150 yields previous.
	 */
	protected State<T> guess(State<T> previous, State<T> next, long time) {
		if (next.getTime() == time) {
			return next;
		} else {
			return previous;
		}
	}
	
	@Override
	public void clear() {
		// Queued on the fiber, so it runs after adds already submitted; parked requests are
		// dropped without a reply.
		fiber.execute(new Runnable() {
			@Override
			public void run() {
				requests.clear();
				lastState = null;
			}
		});
	}
}
