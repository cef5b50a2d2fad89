/*
 * Processor that owns a jetlang fiber while running: start creates it and queues onStart on it,
 * and stop queues the shutdown on that same fiber and blocks until it has run. The work from
 * onStart to onStop therefore runs in order on one fiber.
 */
package de.dramerex.robotics.processor;

import de.dramerex.robotics.robot.Robot;

import org.jetlang.core.RunnableExecutorImpl;
import org.jetlang.fibers.Fiber;
import org.jetlang.fibers.PoolFiberFactory;
import org.jetlang.fibers.ThreadFiber;

public class FiberProcessor extends AbstractProcessor {

	/**
	 * Shared by every instance without a dedicated thread; its fibers run on the robot's thread
	 * pool.
	 */
	private static final PoolFiberFactory fiberFactory = new PoolFiberFactory(Robot.getThreadPool());

	private boolean useDedicatedThread;
	private Fiber fiber;

	public FiberProcessor(String name) {
		super(name);
	}

	public void setUseDedicatedThread(boolean useDedicatedThread) {
		this.useDedicatedThread = useDedicatedThread;
	}

	protected Fiber createFiber() {
		if (useDedicatedThread) {
			// The third argument makes the fiber's thread a daemon.
			return new ThreadFiber(new RunnableExecutorImpl(), getName() + "-Thread", true);
		}
		return fiberFactory.create();
	}

	@Override
	public synchronized void start() {
		super.start();

		if (fiber == null) {
			fiber = createFiber();
			fiber.start();
			execute(() -> onStart());
		}
	}

	@Override
	public synchronized void stop() {
		if (fiber != null) {
			invokeAndWaitForImmediateStop();
		}
	}

	private void invokeAndWaitForImmediateStop() {
		Fiber stopping = fiber;
		execute(() -> immediateStop());

		boolean wasInterrupted = false;
		while (fiber == stopping) {
			try {
				// wait releases the lock so the synchronized immediateStop can run on the fiber;
				// the loop keeps waiting until that method has replaced the fiber field.
				wait();
			}
			catch (InterruptedException interrupted) {
				wasInterrupted = true;
			}
		}
		if (wasInterrupted) {
			Thread.currentThread().interrupt();
		}
	}

	protected synchronized void immediateStop() {
		if (fiber != null) {
			onStop();
			fiber.dispose();
			fiber = null;
			super.stop();
			notifyAll();
		}
	}

	protected void execute(Runnable command) {
		getFiber().execute(command);
	}

	protected Fiber getFiber() {
		if (fiber == null) {
			throw new IllegalStateException(
					"the processor is not running and therefore does not have a fiber");
		}
		return fiber;
	}

	protected void onStart() {
	}

	protected void onStop() {
	}

}
