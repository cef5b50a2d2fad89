package de.dramerex.robotics.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs tasks one at a time on a background thread, in the order they were submitted; none is
 * dropped. The daemon thread is started by the first task, since every plug-in creates a worker.
 */
public class BackgroundWorker {

	private static final Logger log = LoggerFactory.getLogger(BackgroundWorker.class);
	private static final AtomicInteger threadNumber = new AtomicInteger();

	/**
	 * The executor creates its thread only for the first task.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "BackgroundWorker-" + threadNumber.incrementAndGet());
			thread.setDaemon(true);
			return thread;
		}
	});
	/**
	 * Start of the previous execution in ms; only read and written on the worker thread.
	 */
	private long lastStart;

	/**
	 * Queues <code>task</code>. It starts at least <code>delayMillis</code> after the start of
	 * the previous task; 0 means no delay. An exception thrown by the task is logged and the worker
	 * goes on with the next one.
	 * @param task The task.
	 * @param delayMillis The minimal delay between two executions in ms.
	 */
	public void execute(final Runnable task, final int delayMillis) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final long wait = lastStart + delayMillis - System.currentTimeMillis();
					if (wait > 0) {
						Thread.sleep(wait);
					}
					lastStart = System.currentTimeMillis();
					task.run();
				}
				catch (InterruptedException interrupted) {
					Thread.currentThread().interrupt();
				}
				catch (Exception exc) {
					log.error("A background task threw an exception", exc);
				}
			}
		});
	}
}
