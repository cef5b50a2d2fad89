package de.dramerex.robotics.state;

import de.dramerex.robotics.util.Interpolatable;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * An immutable pair of a point in time and an object associated with this
 * point in time. A state can either have a data value that must not be
 * <code>null</code> or it can be empty (just store the time).
 * @param <T> The type of the object.
 */
public abstract class State<T> implements Comparable<State<?>>, Serializable {

	/**
	 * Changing this value makes states serialized with the current value unreadable.
	 */
	private static final long serialVersionUID = -8503207797516979761L;

	/**
	 * The class for a state with a data value that must not be <code>null</code>.
	 * @param <T> The type of the data value.
	 */
	private static final class DataState<T> extends State<T>
			implements Serializable {

		private static final long serialVersionUID = -6769302926552176921L;

		/** The data element. The value stored here must not be <code>null</code>. */
		private final T data;

		/**
		 * Constructs a state from a time and a non-<code>null</code> data
		 * element.
		 * @param time The time in milliseconds.
		 * @param data The data element.
		 */
		public DataState(long time, T data) {
			super(time);
			// Null is rejected so that getData of a data state never returns null. A state without
			// data is an EmptyState instead.
			if (data == null) {
				throw new NullPointerException("The data must not be null");
			}
			this.data = data;
		}

		/**
		 * Returns the data value.
		 * @return The data value.
		 */
		@Override
		public T getData() {
			return data;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean equals(Object obj) {
			// Equal only when times match, the other object is also a DataState, and the data
			// values are equal.
			if (!super.equals(obj))
				return false;
			if (!(obj instanceof DataState<?>))
				return false;

			DataState<?> other = (DataState<?>) obj;
			return data.equals(other.data);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + super.hashCode();
			// data is never null here, as both the constructor and readObject enforce.
			result = prime * result + data.hashCode();
			return result;
		}


		/**
		 * {@inheritDoc}
		 */
		@Override
		public String toString() {
			return String.format("State(%d, %s)", getTime(), data);
		}


		/**
		 * Implements the custom deserialization for the data state to ensure that
		 * the data value can not be <code>null</code> after deserialization. This
		 * method is mandatory, because 'data' is a final field that must not be
		 * changed after the construction.
		 * <p>
		 * This method is called be the default de-serialization mechanism by using
		 * reflection.
		 * @param s The object input reader.
		 * @throws IOException An I/O error occurred.
		 * @throws ClassNotFoundException The type of the public field could not be
		 * restored.
		 */
		private void readObject(ObjectInputStream s)
				throws IOException, ClassNotFoundException {

			// defaultReadObject restores time and data. The check afterwards applies the
			// constructor's non-null rule to deserialized objects as well.
			s.defaultReadObject();
			if (data == null) {
				throw new InvalidObjectException("The data must not be null");
			}
		}
	}


	/**
	 * The class of a state with no data.
	 * @param <T> The value class for the state. No values will be stored.
	 */
	private static final class EmptyState<T> extends State<T>
			implements Serializable {

		private static final long serialVersionUID = 2845138959769597926L;

		/**
		 * Constructor.
		 * @param time The time in milliseconds.
		 */
		public EmptyState(long time) {
			super(time);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public T getData() {
			// An empty state carries only a time. Callers must not ask it for data.
			throw new UnsupportedOperationException(
					"An empty state does not have a data element");
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public String toString() {
			return String.format("EmptyState(%d)", getTime());
		}
	}


	/**
	 * A delay-computing state.
	 * The calculation of the data element is only done when necessary.
	 * <p>
	 * While a state is immutable, this type of state caches the calculation
	 * result and acts as if the value has always existed. This means, a state
	 * can still be as a <i>true</i> immutable object type.
	 * <p>
	 * The calculation is done synchronized. This means, only one thread computes
	 * the data value at one time.
	 * <p>
	 * Deserialization always results in a {@link DataState} instead of a
	 * delayed state.
	 * <p>
	 * The data computer is <code>null</code> after the data has been computed.
	 * @param <T> The data element class.
	 */
	private static final class DelayedDataState<T> extends State<T>
			implements Serializable {

		private static final long serialVersionUID = -5634583863707559795L;


		/** Generates the data value on demand. */
		private transient StateDataComputer<? extends T> dataComputer;

		/** The data element value. Volatile, because of the double-check lock. */
		private volatile T data;


		/**
		 * Constructor.
		 * @param time The time in milliseconds.
		 * @param dataComputer The data value computer object.
		 */
		public DelayedDataState(long time,
				StateDataComputer<? extends T> dataComputer) {
			super(time);
			if (dataComputer == null) {
				throw new NullPointerException("The data computer must not be null");
			}
			this.dataComputer = dataComputer;
		}


		/**
		 * Returns the data of this state.
		 * If this is the first invocation of this method, the data will first
		 * be computed.
		 * @return The data of the state.
		 * @see java.util.concurrent.Future#get()
		 */
		@Override
		public T getData() {
			// Surround with double-check lock.
			T result = data;
			// Once the value is set, reads take no lock at all.
			if (result == null) {
				synchronized(this) {
					// Re-read under the lock, since another thread may have finished computing
					// while this one waited.
					result = data;
					if (result == null) {
						// The volatile write publishes the fully computed value to readers that
						// skip the lock, so the computer runs only once per state.
						data = result = computeData();
					}
				}
			}
			return result;
		}

		/**
		 * Computes the value for the data element. This method may only be
		 * called once.
		 * @return The value for the data element.
		 */
		private T computeData() {
			T result = dataComputer.computeData();
			// Dropping the computer lets it and whatever it references be collected. This runs
			// only inside the lock.
			dataComputer = null;
			return result;
		}


		/**
		 * {@inheritDoc}
		 */
		@Override
		public String toString() {
			return String.format("DelayedState(%d)", getTime());
		}


		/**
		 * This type of state can not be serialized without calculating the data
		 * value before. Therefore, the serialization is not allowed directly
		 * without instantiating.
		 * <p>
		 * This method is called be the default de-serialization mechanism by using
		 * reflection.
		 * @param s The input stream to deserialize from (unused).
		 * @throws InvalidObjectException Always.
		 */
		private void readObject(ObjectInputStream s)
				throws InvalidObjectException {
			// Valid streams never contain this class, because writeReplace substitutes a
			// DataState.
			throw new InvalidObjectException("proxy required");
		}

		/**
		 * Returns a data state cloned from this delayed data state. The time and
		 * data elements are copied.
		 * <p>
		 * This method is used as replacement by the default serialization algorithm
		 * of the Java virtual machine. The data value is forced to be computed.
		 * @return The replacing object. Will result in a non-delayed object.
		 */
		private Object writeReplace() {
			// Serializing forces the computation. If the computer returns null, the DataState
			// constructor throws NullPointerException.
			return State.of(getTime(), getData());
		}
	}



	// -- Static Methods --


	/**
	 * Returns a new state without data.
	 * @param time The time of the state.
	 * @return A new immutable state.
	 */
	public static <T> State<T> of(long time) {
		return new EmptyState<T>(time);
	}

	/**
	 * Returns a new state with data.
	 * @param time The time of the state.
	 * @param data The data element. Must not be <code>null</code>.
	 * @return A new immutable state.
	 */
	public static <T> State<T> of(long time, T data) {
		return new DataState<T>(time, data);
	}

	/**
	 * Returns a new lazily-computed state with data. The data value is only
	 * computed when the {@link #getData()} method is called. This is
	 * implemented using double-check locks.
	 * @param time The time of the state.
	 * @param dataComputer The data computer that computes the value on demand.
	 * @return A new immutable lazily-computed state.
	 */
	public static <T> State<T> of(long time, StateDataComputer<T> dataComputer) {
		// A null computer is rejected with NullPointerException by the DelayedDataState
		// constructor.
		return new DelayedDataState<T>(time, dataComputer);
	}

	/**
	 * Interpolates two states and returns a new state at a given time.
	 * @param before The state before the new state to construct.
	 * @param after The state after the new state to construct.
	 * @param time The time of the interpolation point. Must be in between
	 * the times of <code>before</code> and <code>after</code>.
	 * @return The interpolated state at the given time.
	 */
	public static <T extends Interpolatable<T>> State<T> interpolate(
			State<T> before, State<T> after, long time) {
		// Casting to double avoids integer division. Example: before at 100, after at 200, time
		// 150 gives 50 / 100 = 0.5, with 0 at before and 1 at after.
		double weight = (double)(time - before.getTime()) /
				(after.getTime() - before.getTime());
		// Both states must carry data. An EmptyState throws UnsupportedOperationException here,
		// and a delayed state computes its data at this point.
		return State.of(time, before.getData().interpolate(after.getData(), weight));
	}



	// -- Instance Data --


	/**
	 * The time in milliseconds, relative to some reference time.
	 */
	private final long time;



	// -- Instance Methods --


	/**
	 * Constructs a new state from a time. The data element is not initialized.
	 * @param time The time in milliseconds.
	 */
	public State(long time) {
		this.time = time;
	}


	/**
	 * Returns the time of this state.
	 * The returned time is relative to a common reference time that is
	 * valid for this state container.
	 * @return The time.
	 */
	public long getTime() {
		return time;
	}

	/**
	 * Returns the data element of this state.
	 * @return The data element.
	 */
	public abstract T getData();


	/**
	 * Compares the time of this state with the one from another state.
	 * @param other The other state to compare with. This object must not be
	 * <code>null</code>.
	 * @return A negative integer, zero, or a positive integer as this state is
	 * before, equal to, or after the specified state.
	 */
	@Override
	public int compareTo(State<?> other) {
		// Orders by time only, matching equals, which also ignores data.
		return Long.signum(time - other.time);
	}

	/**
	 * Checks, if two states have the same time. The data element is not
	 * considered.
	 * @param obj The other object.
	 * @return <code>true</code>, if the other object is a state and is equal to
	 * this one, <code>false</code> otherwise.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof State<?>))
			return false;

		State<?> other = (State<?>) obj;
		// A DataState only equals another DataState, which also compares the data values.
		if (obj instanceof DataState<?> && !(this instanceof DataState<?>))
			return false;
		// Otherwise two states with the same time are equal here regardless of their data or subclass.
		if (time == other.time)
			return true;
		else
			return false;
	}

	/**
	 * Calculates the hash code from the time of this state.
	 * @return The hash code from the time.
	 */
	@Override
	public int hashCode() {
		// Folds the high 32 bits into the low ones. Example: time 2^32 + 5 gives 5 ^ 1 = 4.
		return (int)(time ^ (time >>> 32));
	}
}
