package de.dramerex.robotics.gui.environment;

import de.dramerex.robotics.gui.plugin.PanelPlugin;
import de.dramerex.robotics.gui.plugin.PluginPanel;

import java.awt.geom.Point2D;

/**
 * A basic plugin class to draw in an EnvironmentPlugin. This
 * plugin is drawn under the grid and can display any graphics.
 */
public abstract class EnvironmentPlugin extends PanelPlugin {

	/**
	 * A shared no-op listener, so changeFocus never needs a null check. resetFocusListener
	 * restores it.
	 */
	private static FocusListener ignoringFocusListener = new FocusListener() {
		public void focusChanged(Point2D focus) {
			// ignore changes in focus
		}
	};

	private boolean focusPlugin;
	private Point2D focus;
	private FocusListener focusListener = ignoringFocusListener;

	/**
	 * Creates a new EnvironmentPaintPlugin that does not blink.
	 * 
	 * @param name the display name of the plugin
	 */
	public EnvironmentPlugin(String name) {
		this(name, 0);
	}

	/**
	 * Creates a new blinking EnvironmentPaintPlugin.
	 * 
	 * @param name the display name of the plugin
	 * @param delay the blinking delay in milliseconds
	 */
	public EnvironmentPlugin(String name, int delay) {
		super(name, delay);
	}

	@Override
	public EnvironmentPluginPanel getParent() {
		return (EnvironmentPluginPanel) super.getParent();
	}

	@Override
	public void setParent(PluginPanel<?> parent) {
		// getParent's cast and pixels2meters depend on the parent being an EnvironmentPluginPanel.
		if (!(parent instanceof EnvironmentPluginPanel)) 
			throw new IllegalArgumentException("The parent panel must be of type EnvironmentPaintPanel");
		super.setParent(parent);
	}

	protected final double pixels2meters(double pixels) {
		// Delegates to the parent panel, so this needs setParent to have run first.
		return getParent().pixels2meters(pixels);
	}

	public final boolean isFocusPlugin() {
		return focusPlugin;
	}

	/**
	 * This method is to register to get the focus of the panel. The focus
	 * point is a virtual point that is used for scaling and moving the view of
	 * the panel. Only registered plugins are able to manipulate the focus.
	 */
	protected final void registerFocus() {
		// This only sets a flag and does not change the focus point itself.
		this.focusPlugin = true;
	}

	public final Point2D getFocus() {
		return focus;
	}

	protected final void changeFocus(Point2D newFocus) {
		// The focus is stored before notifying, so a listener that calls getFocus sees the new
		// value.
		this.focus = newFocus;
		focusListener.focusChanged(newFocus);
	}

	public final void setFocusListener(FocusListener listener) {
		// Passing null makes the next changeFocus throw. Use resetFocusListener to stop listening.
		this.focusListener = listener;
	}

	public final void resetFocusListener() {
		this.focusListener = ignoringFocusListener;
	}
}
