package de.dramerex.robotics.processor;

import java.util.concurrent.TimeUnit;

import org.jetlang.core.Disposable;
import org.jetlang.fibers.Fiber;

/**
 * A view of a {@link RejectingFiber} whose execute never drops a command, for replies and
 * timeouts that must not be lost. The processor that owns the fiber starts and disposes it, so
 * start and dispose do nothing here.
 */
public class NonRejectingFiber implements Fiber {

	private final RejectingFiber fiber;

	public NonRejectingFiber(RejectingFiber fiber) {
		if (fiber == null) {
			throw new NullPointerException();
		}
		this.fiber = fiber;
	}

	@Override
	public void execute(Runnable command) {
		fiber.execute(command, true);
	}

	@Override
	public void start() {
	}

	@Override
	public void dispose() {
	}

	@Override
	public void add(Disposable disposable) {
		fiber.add(disposable);
	}

	@Override
	public boolean remove(Disposable disposable) {
		return fiber.remove(disposable);
	}

	@Override
	public int size() {
		return fiber.size();
	}

	@Override
	public Disposable schedule(Runnable command, long delay, TimeUnit unit) {
		return fiber.schedule(command, delay, unit);
	}

	@Override
	public Disposable scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
		return fiber.scheduleAtFixedRate(command, initialDelay, period, unit);
	}

	@Override
	public Disposable scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit) {
		return fiber.scheduleWithFixedDelay(command, initialDelay, delay, unit);
	}
}
