package de.dramerex.robotics.processor;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetlang.core.Disposable;
import org.jetlang.fibers.Fiber;

/**
 * A fiber that, with preventQueuing, drops a command passed to {@link #execute(Runnable)} while
 * another command of this fiber is queued or running. Commands passed with force are always
 * queued. Everything else is delegated to the underlying fiber; scheduled commands are never
 * dropped.
 */
public class RejectingFiber implements Fiber {

	private final Fiber underlying;
	private final boolean preventQueuing;
	/**
	 * Commands accepted by execute and not finished yet.
	 */
	private final AtomicInteger pending = new AtomicInteger();

	public RejectingFiber(Fiber underlying, boolean preventQueuing) {
		if (underlying == null) {
			throw new NullPointerException();
		}
		this.underlying = underlying;
		this.preventQueuing = preventQueuing;
	}

	/**
	 * Queues <code>command</code>, or with preventQueuing drops it while another command is queued
	 * or running.
	 */
	@Override
	public void execute(Runnable command) {
		if (preventQueuing) {
			// Checked and counted in one step, so of two concurrent calls only one gets through.
			if (!pending.compareAndSet(0, 1)) {
				return;
			}
			underlying.execute(counted(command));
		}
		else {
			execute(command, true);
		}
	}

	/**
	 * Queues <code>command</code>; with <code>force</code> it is never dropped, otherwise as
	 * {@link #execute(Runnable)}.
	 */
	public void execute(Runnable command, boolean force) {
		if (force) {
			pending.incrementAndGet();
			underlying.execute(counted(command));
		}
		else {
			execute(command);
		}
	}

	private Runnable counted(final Runnable command) {
		return new Runnable() {
			@Override
			public void run() {
				try {
					command.run();
				}
				finally {
					pending.decrementAndGet();
				}
			}
		};
	}

	@Override
	public void start() {
		underlying.start();
	}

	@Override
	public void dispose() {
		underlying.dispose();
	}

	@Override
	public void add(Disposable disposable) {
		underlying.add(disposable);
	}

	@Override
	public boolean remove(Disposable disposable) {
		return underlying.remove(disposable);
	}

	@Override
	public int size() {
		return underlying.size();
	}

	@Override
	public Disposable schedule(Runnable command, long delay, TimeUnit unit) {
		return underlying.schedule(command, delay, unit);
	}

	@Override
	public Disposable scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
		return underlying.scheduleAtFixedRate(command, initialDelay, period, unit);
	}

	@Override
	public Disposable scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit) {
		return underlying.scheduleWithFixedDelay(command, initialDelay, delay, unit);
	}
}
