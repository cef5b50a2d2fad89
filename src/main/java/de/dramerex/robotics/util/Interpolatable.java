package de.dramerex.robotics.util;

/**
 * A value that can be interpolated with another value of the same type.
 * 
 * @param <T> the implementing type
 */
public interface Interpolatable<T> {

	/**
	 * Returns the value between this value and <code>other</code>.
	 * @param other the other value
	 * @param weight 0 gives this value and 1 gives <code>other</code>; values outside [0, 1]
	 * extrapolate
	 * @return the interpolated value
	 */
	T interpolate(T other, double weight);

}
