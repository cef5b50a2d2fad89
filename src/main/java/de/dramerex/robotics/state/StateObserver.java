package de.dramerex.robotics.state;

/**
 * An interface that provides callback methods when a State of type T is
 * added to an observed StateProvider.
 * @see StateProvider
 */
public interface StateObserver<T> {

	/**
	 * Called, when a state is available for the observer.
	 * @param state The new state.
	 */
	void stateChanged(State<T> state);

}
