/*
 * Checks the single-input sync processor, on a dedicated thread, in two ways. Whether states that
 * arrive while it is busy are dropped or queued depends on setPreventQueuing. A processor stopped
 * by an exception from onData processes states again once restarted. The recorder blocks in its
 * first onData until the test releases it, so later states arrive while it is busy.
 */
package de.dramerex.robotics.processor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.container.StateContainer;
import de.dramerex.robotics.state.container.StateContainers;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

// A rejected stop task would leave stop() waiting for ever.
@Timeout(30)
class SyncProcessor1Test {

	/**
	 * Records the time of every state it processes; stays busy with the first until released.
	 */
	private static final class Recorder extends SyncProcessor1<String> {
		/**
		 * Safe to read from the test thread while the processor's thread appends.
		 */
		final List<Long> processed = new CopyOnWriteArrayList<>();
		/**
		 * One count, so after the release no later call blocks.
		 */
		final CountDownLatch release = new CountDownLatch(1);

		Recorder(StateContainer<String> input) {
			super("Recorder", input);
		}

		@Override
		protected void onData(State<String> primary) {
			// The time is recorded before blocking, so the test sees that processing began.
			processed.add(primary.getTime());
			try {
				// Bounded wait, so the processor cannot hang if the test never releases it.
				release.await(5, TimeUnit.SECONDS);
			}
			catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		long last() {
			// Returns 0 when nothing has been processed, which is below every time the test
			// offers.
			return processed.isEmpty() ? 0 : processed.get(processed.size() - 1);
		}
	}

	@Test
	void dropsStatesArrivingWhileBusyOnlyWhenPreventingQueuing() throws Exception {
		// The same sequence runs once with dropping and once with queuing.
		for (boolean preventQueuing : new boolean[] { true, false }) {
			StateContainer<String> input = StateContainers.single();
			Recorder recorder = new Recorder(input);
			recorder.setPreventQueuing(preventQueuing);
			recorder.setUseDedicatedThread(true);
			CountDownLatch thirdPublished = new CountDownLatch(1);
			// Observers run after the state was handed to the processor's fiber.
			input.addObserver(state -> {
				if (state.getTime() == 3000)
					thirdPublished.countDown();
			});
			recorder.start();

			// After this, the recorder is blocked on its first state, and 2000 and 3000 arrive
			// while it is busy.
			offerUntilProcessed(input, recorder, 1000);
			input.add(State.of(2000, "b"));
			input.add(State.of(3000, "c"));
			// Once the observer hears 3000, both busy-time states have been handed over.
			assertTrue(thirdPublished.await(5, TimeUnit.SECONDS));
			recorder.release.countDown();
			offerUntilProcessed(input, recorder, 4000);
			// stop is queued with force and must not be dropped.
			recorder.stop();

			List<Long> processed = recorder.processed;
			if (preventQueuing) {
				// With dropping, only the first state and one offered at or after 4000 are
				// processed; 2000 and 3000 were lost.
				assertEquals(2, processed.size(), processed::toString);
				assertTrue(processed.get(1) >= 4000);
			}
			else {
				// With queuing, every state is processed, in the order it arrived.
				assertEquals(Arrays.asList(1000L, 2000L, 3000L, 4000L), processed);
			}
		}
	}

	@Test
	void aProcessorStoppedByItsOwnErrorProcessesStatesAgainAfterARestart() throws Exception {
		StateContainer<String> input = StateContainers.single();
		List<Long> processed = new CopyOnWriteArrayList<>();
		SyncProcessor1<String> processor = new SyncProcessor1<String>("Failing once", input) {
			@Override
			protected void onData(State<String> primary) {
				processed.add(primary.getTime());
				// Only the first call throws, which stops the processor.
				if (processed.size() == 1)
					throw new IllegalStateException("first state");
			}
		};
		processor.start();
		input.add(State.of(1000, "a"));
		// Waits for the error to stop the processor before restarting it.
		while (processor.isRunning()) {
			Thread.sleep(5);
		}

		processor.start();
		// Offers states with new times, up to 100 of them, until a second one has been processed.
		for (long time = 2000; processed.size() < 2 && time < 2100; time++) {
			input.add(State.of(time, "b"));
			Thread.sleep(20);
		}
		processor.stop();
		// Exactly two: the failing first state and one after the restart.
		assertEquals(2, processed.size(), processed::toString);
		assertFalse(processor.isRunning());
	}

	/**
	 * A state dropped because the fiber is still busy (with onStart or the end of a previous
	 * state) is offered again with a later time.
	 */
	private static void offerUntilProcessed(StateContainer<String> input, Recorder recorder, long time)
			throws InterruptedException {
		// Up to 20 tries, each with a later time, and each waiting up to a second for the recorder
		// to reach the target time.
		for (long next = time; recorder.last() < time && next < time + 20; next++) {
			input.add(State.of(next, "s"));
			long deadline = System.currentTimeMillis() + 1000;
			while (recorder.last() < time && System.currentTimeMillis() < deadline) {
				Thread.sleep(5);
			}
		}
	}
}
