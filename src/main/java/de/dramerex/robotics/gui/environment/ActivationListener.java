package de.dramerex.robotics.gui.environment;

/**
 * An interface to notify clients that the state of a panel has changed
 */
public interface ActivationListener {

	/**
	 * Notifies the implementors that the state of the panel has changed
	 */
	public abstract void activationChanged();
	
}
