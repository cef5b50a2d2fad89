/*
 * Checks that BackgroundWorker runs submitted tasks one at a time in submission order on a daemon
 * thread other than the caller's. It also checks that the worker continues after a task throws and
 * leaves at least the given delay between two runs.
 */
package de.dramerex.robotics.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class BackgroundWorkerTest {

	@Test
	void runsTasksInOrderOnADaemonThreadAndSurvivesExceptions() throws Exception {
		BackgroundWorker worker = new BackgroundWorker();
		List<Integer> order = new CopyOnWriteArrayList<>();
		List<Thread> threads = new CopyOnWriteArrayList<>();
		CountDownLatch done = new CountDownLatch(1);
		for (int i = 0; i < 5; i++) {
			final int index = i;
			worker.execute(() -> {
				threads.add(Thread.currentThread());
				// Task 2 throws, so the order list lacks 2, yet tasks 3 and 4 must still run.
				if (index == 2)
					throw new IllegalStateException("test");
				order.add(index);
			}, 0);
		}
		// Queued last, so with in-order execution its countdown means every earlier task has
		// finished.
		worker.execute(done::countDown, 0);

		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals(Arrays.asList(0, 1, 3, 4), order);
		// threads.get(0) is the thread that ran the first task.
		assertNotSame(Thread.currentThread(), threads.get(0));
		assertTrue(threads.get(0).isDaemon());
	}

	@Test
	void keepsTheDelayBetweenTwoExecutions() throws Exception {
		BackgroundWorker worker = new BackgroundWorker();
		List<Long> starts = new CopyOnWriteArrayList<>();
		CountDownLatch done = new CountDownLatch(2);
		for (int i = 0; i < 2; i++) {
			worker.execute(() -> {
				starts.add(System.nanoTime());
				done.countDown();
			}, 100);
		}

		assertTrue(done.await(5, TimeUnit.SECONDS));
		// The 95 ms bound leaves 5 ms of timer slack below the 100 ms delay.
		assertTrue(starts.get(1) - starts.get(0) >= TimeUnit.MILLISECONDS.toNanos(95));
	}
}
