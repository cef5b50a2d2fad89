package de.dramerex.robotics.processor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs loop() repeatedly on its own worker thread until stop, requestStop or an exception ends it.
 */
public abstract class SingleThreadedProcessor extends ExecutingProcessor
		implements Runnable {

	private static final Logger log = LoggerFactory
			.getLogger(SingleThreadedProcessor.class);

	private String threadName;
	private Thread workerThread;
	private int loopDelay;
	/**
	 * Volatile so the worker sees a false written by stop or requestStop at its next check.
	 */
	private volatile boolean run;
	private boolean interruptOnShutdown;
	private boolean scheduled;

	public SingleThreadedProcessor(String name, int loopDelay) {
		this(name, loopDelay, false);
	}

	public SingleThreadedProcessor(String name, int loopDelay,
			boolean interruptThread) {
		this(name, loopDelay, interruptThread, false);
	}

	public SingleThreadedProcessor(String name, int loopDelay,
			boolean interruptThread, boolean scheduled) {
		super(name);

		// Zero is allowed and means looping without any pause.
		if (loopDelay < 0) {
			throw new IllegalArgumentException(
					"Delay between the loops must not be negative");
		}

		threadName = getName() + "-Thread";
		this.loopDelay = loopDelay;
		interruptOnShutdown = interruptThread;
		this.scheduled = scheduled;
	}

	protected void requestStop() {
		run = false;
	}

	@Override
	public synchronized void start() {
		if (!isRunning()) {
			super.start();

			run = true;
			if (threadName == null) {
				workerThread = new Thread(this);
			}
			else {
				workerThread = new Thread(this, threadName);
			}
			workerThread.start();
		}
	}

	@Override
	public synchronized void stop() {
		if (isRunning()) {
			run = false;

			if (workerThread != null) {
				// Cuts short the worker's sleep. The InterruptedException is swallowed and the
				// loop then sees run as false, so stop need not wait out the delay.
				if (interruptOnShutdown) {
					workerThread.interrupt();
				}

				try {
					// Waits until the loop and onAfterLoop have finished. This is why the worker
					// hands its own stop to the executor.
					workerThread.join();
				}
				catch (InterruptedException exc) {
					log.warn("Interrupted joining with the working thread",
							exc);
				}
				finally {
					workerThread = null;
				}
			}

			super.stop();
		}
	}

	@Override
	public void run() {
		try {
			onBeforeLoop();

			if (loopDelay > 0) {
				if (scheduled) {
					scheduledLoop();
				}
				else {
					delayedLoop();
				}
			}
			else {
				undeleayedLoop();
			}
		}
		catch (Exception exc) {
			log.error("An exception occured in loop, thread will be stopped",
					exc);
		}
		finally {
			// Reached however the loop ends, so the processor is always marked stopped. If stop
			// already holds the lock, the queued call waits and then finds the processor stopped.
			onAfterLoop();

			// invoke stop in a separate thread, otherwise the thread would join
			// itself
			execute(new Runnable() {
				@Override
				public void run() {
					SingleThreadedProcessor.this.stop();
				}
			});
		}
	}

	private void scheduledLoop() {
		while (run) {
			long before = System.currentTimeMillis();
			loop();
			long after = System.currentTimeMillis();
			long executionTime = after - before;
			// Keeps a period of about loopDelay with a 10 ms minimum pause. With loopDelay 100, a
			// 30 ms loop sleeps 70 ms, and a 95 ms or 150 ms loop sleeps 10 ms.
			long balanceTime = Math.max(10, loopDelay - executionTime);
			try {
				Thread.sleep(balanceTime);
			}
			catch (InterruptedException exc) {
				// Don't do anything
			}
		}
	}

	private void delayedLoop() {
		while (run) {
			loop();
			try {
				Thread.sleep(loopDelay);
			}
			catch (InterruptedException exc) {
				// Don't do anything
			}
		}
	}

	private void undeleayedLoop() {
		while (run) {
			loop();
		}
	}

	/**
	 * Method that will be invoked before entering the loop. Sub classes won't
	 * be forced to implement this method as it is only optional.
	 */
	protected void onBeforeLoop() {
	}

	/**
	 * Method that will be invoked after the loop has been left. Sub classes
	 * won't be forced to implement this method as it is only optional.
	 */
	protected void onAfterLoop() {
	}

	/**
	 * The main loop, will be repeated if {@code run} is set to <code>true</code>. This method is called by the thread
	 * controlled by this {@code Processor}.
	 */
	protected abstract void loop();

}
