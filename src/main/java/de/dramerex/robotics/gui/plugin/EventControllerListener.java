package de.dramerex.robotics.gui.plugin;

/**
 * EventControllerListener listens to events of the EventController.
 * 
 */
public interface EventControllerListener<T extends PanelPlugin> {

	/**
	 * Notifies the listener that the active plug-in of an event controller has changed.
	 * 
	 * @param oldPlugin
	 *            the old plug-in
	 * @param newPlugin
	 *            the new plug-in
	 */
	void eventPluginChanged(T oldPlugin, T newPlugin);

}
