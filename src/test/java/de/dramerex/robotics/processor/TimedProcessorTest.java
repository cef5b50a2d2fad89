/*
 * Checks a processor driven by a running local time provider. It ticks with non-decreasing times
 * between its start and its stop, and stops ticking after stop(). Ticks that come due while a slow
 * tick runs are dropped, so stop() stays quick. A processor stopped by its own exception ticks
 * again after a restart. The provider must be started before the ticker, and it is stopped after
 * each test.
 */
package de.dramerex.robotics.processor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dramerex.robotics.time.LocalTimeProvider;
import de.dramerex.robotics.time.TimeProvider;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

// A rejected stop task would leave stop() waiting for ever.
@Timeout(30)
class TimedProcessorTest {

	/**
	 * JUnit creates a new instance for each test, so each test has its own provider.
	 */
	private final LocalTimeProvider timeProvider = new LocalTimeProvider();

	private static class Ticker extends TimedProcessor {
		final List<Long> times = new CopyOnWriteArrayList<>();
		/**
		 * Counts three ticks, so tests can wait for that many without polling.
		 */
		final CountDownLatch ticks = new CountDownLatch(3);
		/**
		 * Each tick sleeps this long, to stand in for work.
		 */
		final long workMillis;

		Ticker(TimeProvider timeProvider, int period, long workMillis) {
			super("Ticker", timeProvider, period);
			this.workMillis = workMillis;
		}

		@Override
		protected void onTime(long time) {
			times.add(time);
			ticks.countDown();
			try {
				Thread.sleep(workMillis);
			}
			catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	@AfterEach
	void stopTimeProvider() {
		timeProvider.stop();
	}

	@Test
	void ticksWithTheLocalTimeUntilStopped() throws Exception {
		timeProvider.start();
		// A period of 0 is accepted as well.
		for (int period : new int[] { 10, 0 }) {
			// Taken before the ticker starts, as a lower bound for the first tick time.
			long before = timeProvider.getTime();
			Ticker ticker = new Ticker(timeProvider, period, 0);
			ticker.start();
			assertTrue(ticker.ticks.await(5, TimeUnit.SECONDS));
			ticker.stop();
			int count = ticker.times.size();

			for (int i = 1; i < count; i++) {
				// Tick times never decrease.
				assertTrue(ticker.times.get(i - 1) <= ticker.times.get(i));
			}
			assertTrue(ticker.times.get(0) >= before && ticker.times.get(count - 1) <= timeProvider.getTime());
			Thread.sleep(50);
			// A 50 ms pause after stop() brings no new tick.
			assertTrue(ticker.times.size() == count, "ticked after stop");
		}
	}

	@Test
	void slowTicksAreDroppedInsteadOfQueued() throws Exception {
		timeProvider.start();
		// A period of 1 with 50 ms of work, so ticks come due far faster than they can run.
		Ticker ticker = new Ticker(timeProvider, 1, 50);
		ticker.start();
		Thread.sleep(500);

		// Queued ticks would hold the stop behind hundreds of 50 ms runs.
		long stopStart = System.nanoTime();
		ticker.stop();
		assertTrue(System.nanoTime() - stopStart < TimeUnit.MILLISECONDS.toNanos(1000));
		// About 500 / 50 = 10 runs fit into the sleep; 13 leaves margin, while queuing would have
		// run far more.
		assertTrue(ticker.times.size() <= 13, "ran " + ticker.times.size() + " ticks");
	}

	@Test
	void aProcessorStoppedByItsOwnErrorTicksAgainAfterARestart() throws Exception {
		timeProvider.start();
		Ticker ticker = new Ticker(timeProvider, 10, 0) {
			@Override
			protected void onTime(long time) {
				super.onTime(time);
				// Recorded and counted first, then the first tick throws and stops the ticker.
				if (times.size() == 1)
					throw new IllegalStateException("first tick");
			}
		};
		ticker.start();
		while (ticker.isRunning()) {
			Thread.sleep(5);
		}

		ticker.start();
		// The failed tick already counted once, so two more ticks after the restart release the
		// latch.
		assertTrue(ticker.ticks.await(5, TimeUnit.SECONDS), "ran " + ticker.times.size() + " ticks");
		ticker.stop();
	}
}
