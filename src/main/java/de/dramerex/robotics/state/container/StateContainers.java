/*
 * Static factory that picks a container implementation from a size or period and an interpolation
 * flag. Each new container gets its own fiber from a pool fiber factory over
 * Robot.getThreadPool(), and the container's constructor starts that fiber. The empty container is
 * one shared instance. A size of 1 or a period of 0 maps to the single-state container, other
 * values to the fixed-size or fixed-period ones, and the interpolating variants replace the guess
 * between stored states.
 */
package de.dramerex.robotics.state.container;

import de.dramerex.robotics.robot.Robot;
import de.dramerex.robotics.util.Interpolatable;

import org.jetlang.fibers.PoolFiberFactory;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class StateContainers {
	// Raw and shared across all element types, which is why unchecked and rawtypes warnings are
	// suppressed; it has no fields of its own.
	private static final StateContainer EMPTY = new EmptyStateContainer();
	private static final PoolFiberFactory fiberFactory = new PoolFiberFactory(Robot.getThreadPool());

	@Deprecated
	public static <T> StateContainer<T> emptyContainer() {
		return EMPTY;
	}

	@Deprecated
	public static <T> StateContainer<T> newInstance() {
		return new SingleStateContainer<>(fiberFactory.create());
	}

	@Deprecated
	public static <T> StateContainer<T> newInstance(int size) {
		// Unlike fixedSize, no negative check is made here; the FixedSizeStateContainer
		// constructor rejects any size below 1.
		if (size == 1) {
			return newInstance();
		} else {
			return new FixedSizeStateContainer<>(fiberFactory.create(), size);
		}
	}

	@Deprecated
	public static <T extends Interpolatable<T>> StateContainer<T> newInstance(int size, boolean interpolating) {
		if (interpolating) {
			if (size == 1) {
				return new InterpolatingSingleStateContainer<>(fiberFactory.create());
			} else {
				return new InterpolatingFixedSizeStateContainer<>(fiberFactory.create(), size);
			}
		} else {
			return newInstance(size);
		}
	}
	
	
	
	
	public static <T> StateContainer<T> empty() {
		return EMPTY;
	}
	
	public static <T> StateContainer<T> single() {
		return new SingleStateContainer<>(fiberFactory.create());
	}
	
	public static <T> StateContainer<T> fixedSize(int size) {
		if (size < 0) {
			throw new IllegalArgumentException("size must not be negative");
		}
		
		// Size 0 passes the check above but is rejected by the FixedSizeStateContainer
		// constructor.
		if (size == 1) {
			return single();
		} else {
			return new FixedSizeStateContainer<>(fiberFactory.create(), size);
		}
	}
	
	public static <T extends Interpolatable<T>> StateContainer<T> fixedSize(int size, boolean interpolating) {
		if (size < 0) {
			throw new IllegalArgumentException("size must not be negative");
		}
		
		if (interpolating) {
			if (size == 1) {
				return new InterpolatingSingleStateContainer<>(fiberFactory.create());
			} else {
				return new InterpolatingFixedSizeStateContainer<>(fiberFactory.create(), size);
			}
		} else {
			return fixedSize(size);
		}
	}
	
	public static <T> StateContainer<T> fixedPeriod(int period) {
		if (period < 0) {
			throw new IllegalArgumentException("period must not be negative");
		}
		
		// Period 0 returns a single-state container instead of a fixed-period one.
		if (period == 0) {
			return single();
		} else {
			return new FixedPeriodStateContainer<>(fiberFactory.create(), period);
		}
	}
	
	public static <T extends Interpolatable<T>> StateContainer<T> fixedPeriod(int period, boolean interpolating) {
		if (period < 0) {
			throw new IllegalArgumentException("period must not be negative");
		}
		
		if (interpolating) {
			if (period == 0) {
				return new InterpolatingSingleStateContainer<>(fiberFactory.create());
			} else {
				return new InterpolatingFixedPeriodStateContainer<>(fiberFactory.create(), period);
			}
		} else {
			return fixedPeriod(period);
		}
	}
	
	private StateContainers() {}
	
}
