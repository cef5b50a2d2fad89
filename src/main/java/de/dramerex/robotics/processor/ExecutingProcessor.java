package de.dramerex.robotics.processor;

import de.dramerex.robotics.robot.Robot;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Hands work to an Executor fixed at construction. A null executor is rejected.
 */
public class ExecutingProcessor extends AbstractProcessor {

	private Executor executor;

	public ExecutingProcessor(String name) {
		this(name, false);
	}

	/**
	 * true gives this processor its own single-thread executor, whose daemon thread does not keep
	 * the program from exiting. false shares the robot's thread pool.
	 */
	public ExecutingProcessor(final String name, boolean dedicated) {
		this(name, (dedicated ? Executors.newSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, name + "-Thread");
				thread.setDaemon(true);
				return thread;
			}
		}) : Robot.getThreadPool()));
	}

	public ExecutingProcessor(String name, Executor executor) {
		super(name);

		if (executor == null) {
			throw new NullPointerException();
		}
		this.executor = executor;
	}

	protected void execute(Runnable command) {
		executor.execute(command);
	}

	protected Executor getExecutor() {
		return executor;
	}

}
