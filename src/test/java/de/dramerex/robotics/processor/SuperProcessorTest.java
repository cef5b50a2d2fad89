/*
 * Checks processor lifecycles. A composite starts its children in order, skips any child that
 * fails, clears its containers on start and stops its children in reverse. A four-input sync
 * processor joins states that share the primary's time and drops a primary whose partners time
 * out. A looping processor stops itself when a loop throws. A processor with a dedicated executor
 * runs its work on a daemon thread.
 */
package de.dramerex.robotics.processor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.container.StateContainer;
import de.dramerex.robotics.state.container.StateContainers;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class SuperProcessorTest {

	/** Records its start and stop in a shared log; may fail to start. */
	private static final class Child extends AbstractProcessor {
		/**
		 * Shared by all children, so the order of their starts and stops can be read from one
		 * list.
		 */
		private final List<String> log;
		private final boolean failing;

		Child(String name, List<String> log, boolean failing) {
			super(name);
			this.log = log;
			this.failing = failing;
		}

		@Override
		public synchronized void start() {
			if (failing) {
				throw new IllegalStateException("cannot start");
			}
			super.start();
			log.add("start " + getName());
		}

		@Override
		public synchronized void stop() {
			// Logs only if running, so a child that never started leaves no stop entry.
			if (isRunning()) {
				log.add("stop " + getName());
			}
			super.stop();
		}
	}

	@Test
	void startsChildrenInOrderAndStopsThemInReverse() throws Exception {
		List<String> log = new CopyOnWriteArrayList<>();
		SuperProcessor root = new SuperProcessor("root");
		SuperProcessor inner = new SuperProcessor("inner");
		// addContainer returns the container it was given, so states can be put in directly.
		StateContainer<String> container = root.addContainer(StateContainers.<String> single());
		container.add(State.of(1, "left over"));
		root.addProcessor(new Child("a", log, false));
		root.addProcessor(new Child("broken", log, true));
		// addProcessor returns the added processor, which means b becomes a child of inner, not of
		// root.
		root.addProcessor(inner).addProcessor(new Child("b", log, false));
		root.addProcessor(new Child("c", log, false));
		// inner already has a parent and cannot be added to a second one.
		assertThrows(IllegalArgumentException.class, () -> new SuperProcessor("other").addProcessor(inner));

		container.get(1, 2000);
		root.start();
		// A child that fails to start is skipped; containers start empty.
		assertEquals(Arrays.asList("start a", "start b", "start c"), log);
		assertTrue(root.isRunning() && inner.isRunning());
		// The state added before the start was cleared by root.start().
		assertNull(container.get());
		// Children cannot be added while the parent runs.
		assertThrows(IllegalStateException.class, () -> root.addProcessor(new Child("d", log, false)));

		log.clear();
		root.stop();
		// Reverse order: c first, then b through inner, then a. The broken child logs nothing
		// because it never ran.
		assertEquals(Arrays.asList("stop c", "stop b", "stop a"), log);
		assertFalse(root.isRunning() || inner.isRunning());
	}

	/** Collects the four states it is handed. */
	private static final class Joiner extends SyncProcessor4<String, String, String, String> {
		final BlockingQueue<String> joined = new LinkedBlockingQueue<>();

		Joiner(StateContainer<String> a, StateContainer<String> b, StateContainer<String> c,
				StateContainer<String> d) {
			super("joiner", a, b, c, d);
			// The test waits 300 after a2000 so that this timeout passes first.
			setTimeout(100);
		}

		@Override
		protected void onData(State<String> a, State<String> b, State<String> c, State<String> d) {
			// Joins the four values in input order, for instance "a3000b3000c3000d3000".
			joined.add(a.getData() + b.getData() + c.getData() + d.getData());
		}
	}

	@Test
	void syncProcessorJoinsTheStatesOfAllInputsAtThePrimaryTime() throws Exception {
		// a is the primary input. b, c and d keep a history, so the join can find states with the
		// primary's time.
		StateContainer<String> a = StateContainers.single();
		StateContainer<String> b = StateContainers.fixedPeriod(10000);
		StateContainer<String> c = StateContainers.fixedPeriod(10000);
		StateContainer<String> d = StateContainers.fixedPeriod(10000);
		// b and c get 1000 and 2000, but d only gets 1000, so a primary at 2000 finds no fourth
		// partner.
		for (long time : new long[] { 1000, 2000 }) {
			b.add(State.of(time, "b" + time));
			c.add(State.of(time, "c" + time));
		}
		d.add(State.of(1000, "d1000"));
		Joiner joiner = new Joiner(a, b, c, d);
		joiner.start();
		try {
			// Lets onStart leave the fiber, which rejects states while busy.
			Thread.sleep(50);
			// The quaternary state at 2000 is missing: the request times out and the primary
			// state is dropped without stopping the processor.
			a.add(State.of(2000, "a2000"));
			Thread.sleep(300);
			d.add(State.of(2000, "d2000"));
			d.add(State.of(3000, "d3000"));
			b.add(State.of(3000, "b3000"));
			c.add(State.of(3000, "c3000"));
			// a3000 is added last, so every partner at 3000 is already present when the primary
			// arrives.
			a.add(State.of(3000, "a3000"));
			assertEquals("a3000b3000c3000d3000", joiner.joined.poll(5, TimeUnit.SECONDS));
			// No late join for a2000 follows d2000: the timed-out primary is not retried.
			assertNull(joiner.joined.poll(100, TimeUnit.MILLISECONDS));
			assertTrue(joiner.isRunning());
		}
		finally {
			joiner.stop();
		}
	}

	/** Counts loops; fails in the third. */
	private static final class Looper extends SingleThreadedProcessor {
		/**
		 * Volatile because the test thread reads it while the processor's thread writes it.
		 */
		volatile int loops;

		Looper() {
			super("looper", 5);
		}

		@Override
		protected void loop() {
			// The failure happens on the third loop.
			if (++loops == 3) {
				throw new IllegalStateException("failed loop");
			}
		}
	}

	@Test
	void anExceptionInTheLoopStopsTheProcessor() throws Exception {
		Looper looper = new Looper();
		looper.start();
		// The wait is bounded so that a processor that never stops fails the test instead of
		// hanging it.
		long deadline = System.currentTimeMillis() + 5000;
		while (looper.isRunning() && System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
		}
		assertFalse(looper.isRunning());
		// Exactly three: once the loop has thrown, no further loop runs.
		assertEquals(3, looper.loops);
	}

	@Test
	void aDedicatedExecutorDoesNotKeepTheProgramAlive() throws Exception {
		BlockingQueue<Boolean> daemon = new LinkedBlockingQueue<>();
		// The flag asks for a dedicated executor. The task reports whether it runs on a daemon
		// thread.
		new ExecutingProcessor("dedicated", true).execute(() -> daemon.add(Thread.currentThread().isDaemon()));
		assertEquals(Boolean.TRUE, daemon.poll(5, TimeUnit.SECONDS));
	}
}
