package de.dramerex.robotics.state;

import de.dramerex.robotics.processor.SingleThreadedProcessor;
import de.dramerex.robotics.state.container.StateContainer;
import de.dramerex.robotics.state.container.StateContainers;
import de.dramerex.robotics.state.container.StateProvider;

/**
 * A processor that repeatedly loads the current state from a state provider and
 * adds it to a state container. The state provider can for example be an
 * interpolating state container that provides the current state at a constant
 * frame rate.
 * 
 * @param <T> The state data type.
 */
public class RepeatingStateProcessor<T> extends SingleThreadedProcessor {

	/** The state provider that provides states to add to the container. */
	private StateProvider<T> stateProvider;

	/** The state container to add the states to. */
	private StateContainer<T> repeatedStateContainer = StateContainers.single();


	/**
	 * Constructor.
	 * @param name The name of the thread.
	 * @param repeatingTime The minimum time one processor loop takes (in
	 * milliseconds).
	 * @param stateProvider The state provider.
	 */
	public RepeatingStateProcessor(String name, int repeatingTime,
			StateProvider<T> stateProvider) {
		// The repeating time is the minimum duration of one loop, in milliseconds.
		super(name, repeatingTime);
		this.stateProvider = stateProvider;
	}

	/**
	 * Constructor.
	 * @param name The name of the thread.
	 * @param repeatingTime The minimum time one processor loop takes (in
	 * milliseconds).
	 * @param stateProvider The state provider.
	 * @param repeatedStateContainer The state container to add the states to.
	 */
	public RepeatingStateProcessor(String name, int repeatingTime,
			StateProvider<T> stateProvider,
			StateContainer<T> repeatedStateContainer) {
		this(name, repeatingTime, stateProvider);
		// Replaces the default single-state container created at field initialisation.
		this.repeatedStateContainer = repeatedStateContainer;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onBeforeLoop() {
		// Each start begins with an empty target, so states from an earlier run are not mixed with
		// new ones.
		repeatedStateContainer.clear();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loop() {
		State<T> currentState = stateProvider.get();
		// A provider may have no state yet. Null is skipped so the container never receives it.
		if (currentState != null) {
			repeatedStateContainer.add(currentState);
		}
	}


	/**
	 * Sets the state container to store the states.
	 * @param repeatedStateContainer The state container.
	 */
	public void setStateChanger(StateContainer<T> repeatedStateContainer) {
		this.repeatedStateContainer = repeatedStateContainer;
	}

	/**
	 * Returns a state provider interface for the repeated states.
	 * @return The state provider interface to the repeated state container.
	 */
	public StateProvider<T> getRepeatedStateProvider() {
		// The container is returned as a provider. A later setStateChanger does not redirect
		// providers handed out before it.
		return repeatedStateContainer;
	}
}
