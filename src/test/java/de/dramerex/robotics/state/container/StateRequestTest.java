/*
 * Covers timed gets and asynchronous requests on state containers. A timed get for a time after
 * the newest state blocks until a later state arrives or the timeout ends. A request delivers its
 * answer through a callback run on the given jetlang fiber: at once, when a later state arrives,
 * or through a timeout callback. A request that has timed out gets no late answer.
 */
package de.dramerex.robotics.state.container;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dramerex.robotics.pose.Pose;
import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.StateUnavailableException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jetlang.fibers.Fiber;
import org.jetlang.fibers.ThreadFiber;
import org.junit.jupiter.api.Test;

class StateRequestTest {

	/**
	 * Adds from another thread after 100 ms, so that a get already blocking in the test thread is
	 * the one that receives it; on interrupt nothing is added.
	 */
	private static void addLater(StateContainer<Pose> container, long time, Pose pose) {
		new Thread(() -> {
			try {
				Thread.sleep(100);
			}
			catch (InterruptedException e) {
				return;
			}
			container.add(State.of(time, pose));
		}).start();
	}

	@Test
	void timedGetOfASingleStateWaitsForALaterStateOrTimesOut() throws Exception {
		// Both non-interpolating and interpolating single-state containers must wait and time out
		// the same way.
		for (boolean interpolating : new boolean[] { false, true }) {
			StateContainer<Pose> container = StateContainers.fixedSize(1, interpolating);
			container.add(State.of(1000, new Pose(0, 0, 0)));
			// A state at exactly the asked time is returned without waiting.
			assertEquals(1000, container.get(1000, 1000).getTime());
			addLater(container, 2000, new Pose(2, 0, 0));

			// Blocks until the state at 2000 arrives, then guesses between it and the one before.
			State<Pose> state = container.get(1500, 5000);
			assertEquals(interpolating ? 1 : 0, state.getData().getX(), 1e-9);
			// A single state cannot answer for an earlier time, and none comes for a later one.
			assertThrows(StateUnavailableException.class, () -> container.get(1999, 1000));
			long start = System.nanoTime();
			StateUnavailableException late = assertThrows(StateUnavailableException.class,
					() -> container.get(3000, 100));
			// Allows 10 ms of timer slack under the 100 ms timeout to show that the get really
			// waited.
			assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(90));
			// The exception reports 2000, the newest time the container holds.
			assertEquals(2000, late.getTimeTo());
		}
	}

	@Test
	void fixedPeriodDropsStatesOlderThanThePeriodBeforeTheNewest() throws Exception {
		StateContainer<Pose> container = StateContainers.fixedPeriod(1000);
		for (long time : new long[] { 0, 500, 1000, 1600 }) {
			container.add(State.of(time, new Pose(time, 0, 0)));
		}
		// Waits until all four adds have been applied before the stored states are read.
		container.get(1600, 2000);

		List<Long> times = new ArrayList<>();
		for (State<Pose> state : ((InMemoryStateContainer<Pose>) container).getAll()) {
			times.add(state.getTime());
		}
		// The newest state is 1600, so anything before 1600 - 1000 = 600 goes: 0 and 500 are
		// dropped and 1000 stays.
		assertEquals(Arrays.asList(1600L, 1000L), times);
		assertEquals(1000, container.get(1300, 100).getTime());
		// 700 would need the dropped state at 500.
		assertThrows(StateUnavailableException.class, () -> container.get(700, 100));
	}

	@Test
	void requestsAreAnsweredOnTheCallersFiberWaitOrTimeOut() throws Exception {
		StateContainer<Pose> container = StateContainers.fixedPeriod(1000);
		container.add(State.of(1000, new Pose(1, 0, 0)));
		container.add(State.of(2000, new Pose(2, 0, 0)));
		Fiber fiber = new ThreadFiber();
		fiber.start();
		BlockingQueue<Object> replies = new LinkedBlockingQueue<>();
		BlockingQueue<Long> timeouts = new LinkedBlockingQueue<>();
		try {
			for (long time : new long[] { 2000, 1500, 100 }) {
				container.request(fiber, time, state -> replies.add(state == null ? "none" : state.getTime()));
				// 2000 is answered exactly, 1500 by the state at 1000 before it, and 100, which
				// lies before every state, with null.
				assertEquals(time == 100 ? "none" : time == 2000 ? 2000L : 1000L, replies.poll(5, TimeUnit.SECONDS));
			}

			// A request for a time not reached yet waits for a later state, unless it times out.
			container.request(fiber, 3000, state -> replies.add(state.getTime()), 100, () -> timeouts.add(3000L));
			container.request(fiber, 2500, state -> replies.add(state.getTime()), 5000, () -> timeouts.add(2500L));
			assertEquals(Long.valueOf(3000), timeouts.poll(5, TimeUnit.SECONDS));
			// 3500 comes later than both requested times: the 2500 request is answered with the
			// state at 2000, the latest at or before 2500.
			container.add(State.of(3500, new Pose(3, 0, 0)));
			assertEquals(2000L, replies.poll(5, TimeUnit.SECONDS));
			// Gives a late answer to the timed-out 3000 request time to show up before checking
			// that none came.
			Thread.sleep(100);
			// The timed-out request is not answered late.
			assertNull(replies.poll());
			assertNull(timeouts.poll());
		}
		finally {
			fiber.dispose();
		}
	}
}
