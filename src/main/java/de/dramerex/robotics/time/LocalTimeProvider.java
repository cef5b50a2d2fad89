package de.dramerex.robotics.time;

import de.dramerex.robotics.processor.AbstractProcessor;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.jetlang.core.Callback;
import org.jetlang.core.Disposable;
import org.jetlang.fibers.Fiber;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides the local clock. getTime works at any time; ticks are delivered while the processor
 * is running. Subscriptions are accepted at any time, and those made while stopped tick from the
 * next start.
 */
public class LocalTimeProvider extends AbstractProcessor implements TimeProvider {

	private static final Logger log = LoggerFactory.getLogger(LocalTimeProvider.class);

	/**
	 * Guarded by this, as is the scheduler.
	 */
	private final Set<Subscription> subscriptions = new HashSet<>();
	/**
	 * Null while stopped.
	 */
	private ScheduledExecutorService scheduler;

	@Override
	public long getTime() {
		return System.currentTimeMillis();
	}

	/**
	 * {@inheritDoc} A period of 0 ticks every millisecond.
	 * @throws IllegalArgumentException if <code>periodMillis</code> is negative.
	 */
	@Override
	public synchronized Disposable subscribe(Fiber fiber, Callback<Long> onTime, int periodMillis) {
		if (fiber == null || onTime == null) {
			throw new NullPointerException();
		}
		if (periodMillis < 0) {
			throw new IllegalArgumentException("The period must not be negative");
		}
		// scheduleAtFixedRate rejects a period of 0, so 1 ms, the clock's resolution, stands in.
		final Subscription subscription = new Subscription(fiber, onTime, Math.max(periodMillis, 1));
		subscriptions.add(subscription);
		if (scheduler != null) {
			subscription.schedule();
		}
		return subscription;
	}

	@Override
	public synchronized void start() {
		super.start();
		if (scheduler == null) {
			scheduler = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, getName() + "-Thread");
					thread.setDaemon(true);
					return thread;
				}
			});
			for (Subscription subscription : subscriptions) {
				subscription.schedule();
			}
		}
	}

	@Override
	public synchronized void stop() {
		if (scheduler != null) {
			scheduler.shutdownNow();
			scheduler = null;
		}
		super.stop();
	}

	private final class Subscription implements Disposable, Runnable {
		private final Fiber fiber;
		private final Callback<Long> onTime;
		private final int period;
		/**
		 * Guarded by the provider; null while not scheduled.
		 */
		private ScheduledFuture<?> future;

		Subscription(Fiber fiber, Callback<Long> onTime, int period) {
			this.fiber = fiber;
			this.onTime = onTime;
			this.period = period;
		}

		void schedule() {
			future = scheduler.scheduleAtFixedRate(this, 0, period, TimeUnit.MILLISECONDS);
		}

		/**
		 * Runs on the scheduler thread and only hands the tick to the fiber.
		 */
		@Override
		public void run() {
			final Long time = getTime();
			try {
				fiber.execute(new Runnable() {
					@Override
					public void run() {
						onTime.onMessage(time);
					}
				});
			}
			catch (RuntimeException exc) {
				// A task that throws is never run again by the scheduler, so the tick is dropped
				// instead.
				log.error("{}: a tick could not be passed to the fiber", getName(), exc);
			}
		}

		@Override
		public void dispose() {
			synchronized (LocalTimeProvider.this) {
				subscriptions.remove(this);
				if (future != null) {
					future.cancel(false);
					future = null;
				}
			}
		}
	}
}
