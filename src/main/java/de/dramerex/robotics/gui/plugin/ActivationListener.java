package de.dramerex.robotics.gui.plugin;

/**
 * ActivationListener listens to state changes of a {@link PanelPlugin}.
 * 
 */
public interface ActivationListener {

	/**
	 * Called when the activation state changes.
	 */
	void activationChanged();

}
