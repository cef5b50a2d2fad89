/*
 * Adds a tertiary provider on top of the two-state processor: once a primary state and its
 * secondary state arrive, it requests the tertiary state and passes all three to onData. The
 * secondary callback clears awaitingReply and then, through this onData, sets it again before the
 * tertiary request, so the gate stays closed across both requests.
 */
package de.dramerex.robotics.processor;

import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.container.StateContainers;
import de.dramerex.robotics.state.container.StateProvider;

import org.jetlang.core.Callback;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SyncProcessor3<A, B, C> extends SyncProcessor2<A, B> {

	private static final Logger log = LoggerFactory
			.getLogger(SyncProcessor3.class);

	private StateProvider<C> tertiaryProvider;

	public SyncProcessor3(String name) {
		super(name);
		tertiaryProvider = StateContainers.<C> empty();
	}

	public SyncProcessor3(String name, StateProvider<A> primaryProvider,
			StateProvider<B> secondaryProvider, StateProvider<C> tertiaryProvider) {
		super(name, primaryProvider, secondaryProvider);
		setTertiaryProvider(tertiaryProvider);
	}

	protected final void setTertiaryProvider(StateProvider<C> stateProvider) {
		if (stateProvider == null) {
			throw new NullPointerException();
		}
		tertiaryProvider = stateProvider;
	}

	@Override
	protected final void onData(final State<A> primary, final State<B> secondary) {
		setAwaitingReply(true);
		// Defaults to the primary's time, so all three states match the same moment unless the
		// time methods are overridden.
		final long requestTime = getTertiaryTime(primary, secondary);
		tertiaryProvider.request(getNonRejectingFiber(), requestTime,
				new Callback<State<C>>() {
					@Override
					public void onMessage(final State<C> tertiary) {
						setAwaitingReply(false);
						if (!isStopping()) {
							if (tertiary == null) {
								log.debug(
										"{}: The requested tertiary state at time {} is not available.",
										getName(), requestTime);
							}
							else {
								try {
									onData(primary, secondary, tertiary);
								}
								catch (Exception exc) {
									log.error(
											"{}: onData(State, State, State) threw an exception",
											getName(), exc);
									// Stops from the fiber, which also ends the primary
									// subscription so the next start subscribes again.
									immediateStop();
								}
							}
						}
					}
				}, getTimeout(), new Runnable() {
					@Override
					public void run() {
						// Clearing the flag on timeout lets the next primary state through even
						// though no tertiary state came.
						setAwaitingReply(false);
						log.debug(
								"{}: The request of a tertiary state at time {} timed out.",
								getName(), requestTime);
					}
				});
	}

	protected long getTertiaryTime(State<A> primary, State<B> secondary) {
		return primary.getTime();
	}

	protected abstract void onData(State<A> primary, State<B> secondary, State<C> tertiary);

}
