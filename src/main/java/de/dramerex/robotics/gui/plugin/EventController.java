package de.dramerex.robotics.gui.plugin;

import java.util.ArrayList;
import java.util.List;

/**
 * EventController provides methods that handles all events in Plugins.
 * 
 */
public class EventController<T extends PanelPlugin> {
	private final String name;
	private final List<T> plugins;
	private transient T eventPlugin;
	private List<EventControllerListener<T>> listeners;

	/**
	 * Create an EventController with name
	 * @param name
	 */
	public EventController(String name) {
		this.name = name;

		plugins = new ArrayList<T>();
		listeners = new ArrayList<EventControllerListener<T>>();
	}

	/**
	 * Returns all plug-in instances that handle this event.
	 * 
	 * @return the plugins
	 */
	public List<T> getPlugins() {
		// Returns the live list, so plug-ins added through it never become the default handler.
		return plugins;
	}

	/**
	 * Adds the plug-in as a handler for the event.
	 * 
	 * @param plugin
	 *            the plug-in
	 */
	public void addPlugin(T plugin) {
		plugins.add(plugin);

		// Only the first added plug-in becomes the handler. No listener is told of this choice.
		if (eventPlugin == null) {
			eventPlugin = plugin;
		}
	}

	/**
	 * Returns the plug-in that handles the event.
	 * 
	 * @return the plug-in
	 */
	public T getEventPlugin() {
		return eventPlugin;
	}

	/**
	 * Sets the plug-in that handles the event.
	 * 
	 * @param plugin
	 *            the plug-in
	 */
	public void setEventPlugin(T plugin) {
		// Listeners are notified on every call, even if the plug-in is unchanged or null.
		T oldPlugin = this.eventPlugin;
		this.eventPlugin = plugin;

		for (EventControllerListener<T> listener : listeners) {
			listener.eventPluginChanged(oldPlugin, eventPlugin);
		}
	}

	/**
	 * Adds an {@link EventControllerListener} to the EventController.
	 * 
	 * @param listener
	 *            to add
	 */
	public void addListener(EventControllerListener<T> listener) {
		listeners.add(listener);
	}

	/**
	 * Returns the name of the event.
	 * 
	 * @return the name
	 */
	public String getName() {
		return name;
	}

}
