/*
 * Processor that subscribes to one primary state provider on its fiber and hands accepted states
 * to onData. A state is skipped once stopping, while a reply is awaited with queuing prevented, or
 * when it comes sooner than minTimeDistance after the last processed one. The fiber is wrapped so
 * that work can be rejected, and a non-rejecting view is kept for requested replies. An exception
 * in onData stops the processor from its own fiber.
 */
package de.dramerex.robotics.processor;

import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.container.StateContainers;
import de.dramerex.robotics.state.container.StateProvider;

import org.jetlang.core.Callback;
import org.jetlang.core.Disposable;
import org.jetlang.fibers.Fiber;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SyncProcessor1<T> extends FiberProcessor {

	private static final Logger log = LoggerFactory
			.getLogger(SyncProcessor1.class);

	private StateProvider<T> primaryProvider;
	private long timeout = 500;
	private boolean preventQueuing = true;
	/**
	 * Set by subclasses while a requested state is outstanding; with preventQueuing it blocks new
	 * primary states.
	 */
	private boolean awaitingReply;
	private long minTimeDistance = 0;
	private long previousTime;
	private NonRejectingFiber nonRejectingFiber;
	private Disposable subscription;

	public SyncProcessor1(String name) {
		this(name, StateContainers.<T> empty());
	}

	public SyncProcessor1(String name, StateProvider<T> primaryProvider) {
		super(name);
		setPrimaryProvider(primaryProvider);
	}

	protected final void setPrimaryProvider(StateProvider<T> stateProvider) {
		if (stateProvider == null) {
			throw new NullPointerException();
		}
		primaryProvider = stateProvider;
	}

	public final long getTimeout() {
		return timeout;
	}

	public final void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public final void setPreventQueuing(boolean preventQueuing) {
		this.preventQueuing = preventQueuing;
	}

	protected final void setAwaitingReply(boolean awaitingReply) {
		this.awaitingReply = awaitingReply;
	}

	public final long getMinTimeDistance() {
		return minTimeDistance;
	}

	public final void setMinTimeDistance(long minTimeDistance) {
		this.minTimeDistance = minTimeDistance;
	}

	/**
	 * The subscription field doubles as the stop signal: it is null before start and after stop or
	 * an error.
	 */
	protected final boolean isStopping() {
		return subscription == null;
	}

	private boolean shouldProcess(State<T> state) {
		// Example: a minTimeDistance of 100 with a last processed time of 1000 skips a state at
		// 1050 and accepts one at 1100; with the initial previousTime of -1 and a distance of 0,
		// any non-negative time passes.
		return !isStopping()
				&& !(preventQueuing && awaitingReply)
				&& (previousTime + minTimeDistance <= state.getTime());
	}

	@Override
	protected final Fiber createFiber() {
		// The RejectingFiber wraps the underlying fiber and, depending on
		// preventQueuing, may reject incoming execution requests.
		RejectingFiber fiber = new RejectingFiber(super.createFiber(),
				preventQueuing);

		// Requesting another secondary state should not be rejected.
		// Therefore, we need a fiber that doesn't limit the active execution
		// requests.
		nonRejectingFiber = new NonRejectingFiber(fiber);
		// preventQueuing is read here, so changing it takes effect on the next start.
		return fiber;
	}

	@Override
	protected RejectingFiber getFiber() {
		return (RejectingFiber) super.getFiber();
	}

	protected final Fiber getNonRejectingFiber() {
		return nonRejectingFiber;
	}

	@Override
	protected final void execute(Runnable command) {
		getFiber().execute(command, true);
	}

	@Override
	public final synchronized void start() {
		// super.start creates the fiber first; the null check keeps a repeated start from
		// subscribing twice.
		super.start();

		if (subscription == null) {
			awaitingReply = false;
			previousTime = -1;

			subscription = primaryProvider.subscribe(getFiber(),
					new Callback<State<T>>() {
						@Override
						public void onMessage(final State<T> primary) {
							if (shouldProcess(primary)) {
								try {
									previousTime = primary.getTime();
									onData(primary);
								}
								catch (Exception exc) {
									log.error("{}: onData(State) threw an exception", getName(), exc);
									// Called directly because this callback already runs on the
									// fiber; stop would queue the shutdown behind it and wait
									// forever.
									immediateStop();
								}
							}
						}
					});
		}
	}

	@Override
	public final synchronized void stop() {
		endSubscription();

		// Stop the fibers after we make sure no data will be added through the
		// primary subscription
		super.stop();
	}

	/**
	 * Also ends the subscription, so a processor stopped by its own error subscribes again on the
	 * next start.
	 */
	@Override
	protected synchronized void immediateStop() {
		endSubscription();
		super.immediateStop();
	}

	private void endSubscription() {
		if (subscription != null) {
			subscription.dispose();
			subscription = null;
		}
	}

	protected abstract void onData(State<T> primary);

}
