/*
 * Extends the primary-state processor with a secondary provider: for each accepted primary state
 * it requests the secondary state at a chosen time and, when that arrives, calls onData with both.
 * awaitingReply stays set from the request until the reply or the timeout, so with queuing
 * prevented, primary states arriving meanwhile are dropped.
 */
package de.dramerex.robotics.processor;

import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.container.StateContainers;
import de.dramerex.robotics.state.container.StateProvider;

import org.jetlang.core.Callback;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SyncProcessor2<A, B> extends SyncProcessor1<A> {

	private static final Logger log = LoggerFactory
			.getLogger(SyncProcessor2.class);

	private StateProvider<B> secondaryProvider;

	public SyncProcessor2(String name) {
		this(name, StateContainers.<A> empty(), StateContainers.<B> empty());
	}

	public SyncProcessor2(String name, StateProvider<A> primaryProvider,
			StateProvider<B> secondaryProvider) {
		super(name, primaryProvider);
		setSecondaryProvider(secondaryProvider);
	}

	protected final void setSecondaryProvider(StateProvider<B> stateProvider) {
		if (stateProvider == null) {
			throw new NullPointerException();
		}
		secondaryProvider = stateProvider;
	}

	@Override
	protected final void onData(final State<A> primary) {
		setAwaitingReply(true);
		final long requestTime = getSecondaryTime(primary);
		// Replies go to the non-rejecting fiber so they are not rejected like incoming primary
		// states.
		secondaryProvider.request(getNonRejectingFiber(), requestTime,
				new Callback<State<B>>() {
					@Override
					public void onMessage(final State<B> secondary) {
						setAwaitingReply(false);
						// A reply that arrives after stopping began is ignored.
						if (!isStopping()) {
							// A null reply means no state is available for that time; it is logged
							// and the primary state is dropped.
							if (secondary == null) {
								log.debug(
										"{}: The requested secondary state at time {} is not available.",
										getName(), requestTime);
							}
							else {
								try {
									onData(primary, secondary);
								}
								catch (Exception exc) {
									log.error(
											"{}: onData(State, State) threw an exception",
											getName(), exc);
									immediateStop();
								}
							}
						}
					}
				}, getTimeout(), new Runnable() {
					@Override
					public void run() {
						setAwaitingReply(false);
						log.debug(
								"{}: The request of a secondary state at time {} timed out.",
								getName(), requestTime);
					}
				});
	}

	/**
	 * Defaults to the primary's own time; override to request a secondary state from another
	 * moment.
	 */
	protected long getSecondaryTime(State<A> primary) {
		return primary.getTime();
	}

	protected abstract void onData(State<A> primary, State<B> secondary);

}
