package de.dramerex.robotics.state;

/**
 * An interface for a value object that is computed when needed
 * @param <T> The type of the value object
 */
public interface StateDataComputer<T> {

	/**
	 * The method that calculates the data object for a state.
	 * @return The data element object.
	 */
	public T computeData();
}
