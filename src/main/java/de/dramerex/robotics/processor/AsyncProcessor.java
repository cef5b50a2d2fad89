/*
 * Fiber processor that keeps a list of state subscriptions, registered only while stopped, and
 * attaches them all to its fiber on start and detaches them on stop. Each provider then delivers
 * its states to its callback on that fiber.
 */
package de.dramerex.robotics.processor;

import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.container.StateProvider;

import java.util.Collection;
import java.util.LinkedList;

import org.jetlang.core.Callback;
import org.jetlang.core.Disposable;
import org.jetlang.fibers.Fiber;

public class AsyncProcessor extends FiberProcessor {

	private final Collection<StateSubscription<?>> subscriptions;

	public AsyncProcessor(String name) {
		super(name);
		subscriptions = new LinkedList<>();
	}

	protected final <T> void addSubscription(StateProvider<T> provider, Callback<State<T>> callback) {
		// The list only changes while stopped, so subscribe and unsubscribe never iterate it
		// during a change.
		if (isRunning()) {
			throw new IllegalStateException(
					"Subscription cannot be added if the processor is running");
		}
		subscriptions.add(new StateSubscription<>(provider, callback));
	}

	protected final void clearSubscriptions() {
		if (isRunning()) {
			throw new IllegalStateException(
					"Subscriptions cannot be removed if the processor is running");
		}
		subscriptions.clear();
	}

	@Override
	public final synchronized void start() {
		if (!isRunning()) {
			super.start();
			// Must follow super.start, which creates the fiber that getFiber returns; called
			// earlier, getFiber would throw.
			subscribe();
		}
	}

	@Override
	public final synchronized void stop() {
		if (isRunning()) {
			// Subscriptions are disposed before super.stop disposes the fiber they were attached
			// to.
			unsubscribe();
			super.stop();
		}
	}

	private void subscribe() {
		for (StateSubscription<?> subscription : subscriptions) {
			subscription.subscribe(getFiber());
		}
	}

	private void unsubscribe() {
		for (StateSubscription<?> subscription : subscriptions) {
			subscription.unsubscribe();
		}
	}

	private static class StateSubscription<T> {

		private final StateProvider<T> provider;
		private final Callback<State<T>> callback;
		private Disposable cancelSubscription;

		public StateSubscription(StateProvider<T> provider, Callback<State<T>> callback) {
			this.provider = provider;
			this.callback = callback;
		}

		public void subscribe(Fiber fiber) {
			// Dropping any earlier subscription first keeps each entry bound to at most one active
			// subscription.
			unsubscribe();
			cancelSubscription = provider.subscribe(fiber, callback);
		}

		public void unsubscribe() {
			if (cancelSubscription != null) {
				cancelSubscription.dispose();
				cancelSubscription = null;
			}
		}

	}

}
