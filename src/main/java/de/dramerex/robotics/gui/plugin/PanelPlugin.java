package de.dramerex.robotics.gui.plugin;

import de.dramerex.robotics.util.BackgroundWorker;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * PanelPlugin is the base class for all plug-ins of a {@link PluginPanel}. It provides facilities for the handling of
 * mouse events and the painting of the panel.
 * 
 */
public class PanelPlugin {

	/**
	 * Each plug-in owns its own worker, and runInBackground passes it this plug-in's delay.
	 */
	private final BackgroundWorker backgroundWorker = new BackgroundWorker();
	private int delay;

	/**
	 * Null until setParent is called. Until then the repaint methods do nothing and
	 * getPopupPosition returns null. setBackgroundColor only stores the color.
	 */
	private PluginPanel<?> parent;
	private final String name;
	private boolean mouseMovePlugin;
	private boolean mouseDragPlugin;
	private boolean mouseClickPlugin;
	private boolean mouseWheelPlugin;
	/**
	 * active is the user switch shown as a checkbox and starts true. activated changes only
	 * through activate and deactivate and starts false.
	 */
	private boolean active;
	private boolean activated;
	private Color backgroundColor;
	/**
	 * A copy-on-write set ignores duplicate listeners. It also lets a listener be added while
	 * others are being notified.
	 */
	private Collection<ActivationListener> activationListeners = new CopyOnWriteArraySet<ActivationListener>();

	/**
	 * Constructs a PanelPlugin.
	 * 
	 * @param name
	 *            the name of the plug-in
	 */
	public PanelPlugin(String name) {
		// Uses a delay of 0 milliseconds between background runs.
		this(name, 0);
	}

	/**
	 * Constructs a PanelPlugin with a minimal delay between two executions of a background task.
	 * 
	 * @param name
	 *            the name of the plug-in
	 * @param delay
	 *            the delay between two executions in milliseconds
	 */
	public PanelPlugin(String name, int delay) {
		this.name = name;
		this.delay = delay;
		// A new plug-in is active but not yet activated.
		this.active = true;
		this.activated = false;
	}

	/**
	 * Returns the name of the plug-in.
	 * 
	 * @return the name
	 */
	public final String getName() {
		return name;
	}

	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Returns a reference to the parent panel.
	 * 
	 * @return the parent
	 */
	public PluginPanel<?> getParent() {
		return parent;
	}

	/**
	 * Injects the reference to the parent panel.
	 * 
	 * @param parent
	 *            the parent
	 */
	public void setParent(PluginPanel<?> parent) {
		this.parent = parent;
	}

	/**
	 * Called by the parent to modify or extend the pop-up menu of the panel.
	 * 
	 * @param menu
	 *            the menu to extend
	 */
	protected void populatePopupMenu(JPopupMenu menu) {
	}

	/**
	 * Returns the position of the popup menu if {@link #populatePopupMenu(JPopupMenu)} was called. You can use this
	 * position as the position where a plug-in item was activated.
	 * 
	 * @return the position or null
	 */
	protected final Point2D getPopupPosition() {
		if (parent != null) {
			return parent.getPopupPosition();
		}
		return null;
	}

	/**
	 * Repaints the whole panel.
	 */
	protected final void repaint() {
		if (parent != null) {
			parent.repaintAll();
		}
	}

	/**
	 * Requests painting of a particular rectangle on the panel.
	 * 
	 * @param rect
	 *            the rectangle
	 */
	protected final void repaint(Rectangle2D rect) {
		if (parent != null) {
			parent.repaint(rect);
		}
	}

	/**
	 * Paints the plug-in to the panel. The Graphics2D object is initialized with the transformation that transforms
	 * mathematical coordinates to panel coordinates.
	 * 
	 * @param g
	 *            the Graphics2D object to paint to
	 */
	protected void paint(Graphics2D g) {
	}

	/**
	 * Checks if the size of a paintable item is overlapping with the clipping area of the Graphics2D object.
	 * 
	 * @param g
	 *            the Graphics2D object
	 * @param size
	 *            the size of the item
	 * @return true if the item overlaps with the clipping area
	 */
	protected final boolean needsToPaint(Graphics2D g, Rectangle2D size) {
		if (size.getWidth() <= 0 && size.getHeight() <= 0) {
			return false;
		}

		// Without a clip the whole surface is painted, so every item is drawn.
		if (g.getClip() == null) {
			return true;
		}

		Rectangle2D clipBounds = g.getClip().getBounds2D();
		// Uses the clip's bounding box with strict comparisons. An item that only touches the clip
		// edge, e.g. x from 0 to 10 against a clip starting at 10, is not painted.
		if (size.getX() + size.getWidth() > clipBounds.getX() && size.getY() + size.getHeight() > clipBounds.getY()
				&& size.getX() < clipBounds.getX() + clipBounds.getWidth()
				&& size.getY() < clipBounds.getY() + clipBounds.getHeight()) {
			return true;
		}

		return false;
	}

	/**
	 * Returns whether the plug-in is active.
	 * 
	 * @return true, if active
	 */
	public final boolean isActive() {
		return active;
	}

	/**
	 * Sets if the plugin is active.
	 * 
	 * @param active
	 *            true, if activate
	 */
	public final void setActive(boolean active) {
		boolean oldActive = this.active;
		this.active = active;

		// Listeners fire only on a real change. Setting the current value again notifies no one,
		// which keeps the checkbox sync in PluginConfigurationPanel from looping.
		if (oldActive && !active) {
			// Active until now, not active from now:
			for (ActivationListener listener : activationListeners) {
				listener.activationChanged();
			}
		} else if (!oldActive && active) {
			// Inactive until now, active from now:
			for (ActivationListener listener : activationListeners) {
				listener.activationChanged();
			}
		}

	}

	/**
	 * Returns whether the plug-in is currently activated.
	 * 
	 * @return true if activated
	 */
	public final boolean isActivated() {
		return activated;
	}

	/**
	 * Activate the plug-in.
	 */
	final void activate() {
		// Package-private, so only this package drives activation. The flag is set before the
		// hook, so onActivate already sees isActivated() as true.
		this.activated = true;
		onActivate();
	}

	/**
	 * Deactivate the plug-in.
	 */
	final void deactivate() {
		// Cleared before the hook, so onDeactivate already sees isActivated() as false.
		this.activated = false;
		onDeactivate();
	}

	/**
	 * Called when the plug-in is activated.
	 */
	protected void onActivate() {
	}

	/**
	 * Called when the plug-in is deactivated.
	 */
	protected void onDeactivate() {
	}

	/**
	 * Returns the configuration panel of the plug-in.
	 * 
	 * @return the panel
	 */
	public JPanel getConfigurationPanel() {
		// Null means no configuration tab is added for this plug-in.
		return null;
	}

	/**
	 * Returns the background color that is set by the plug-in. May be null, in this case the background color of the
	 * panel or default background color will be used.
	 * 
	 * @return the background color
	 */
	public final Color getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * Sets the background color for the panel.
	 * 
	 * @param backgroundColor
	 *            the background color
	 */
	protected final void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;

		// The panel is told only after the field is set, so it reads the new color. Null falls
		// back to the panel or default color.
		if (parent != null) {
			parent.resetBackgroundColor();
		}
	}

	/**
	 * Returns if the plugin is always active to handle mouse movements.
	 * 
	 * @return true, if yes
	 */
	public final boolean isMouseMovePlugin() {
		return mouseMovePlugin;
	}

	/**
	 * Returns if the plugin is always active to handle mouse drag events.
	 * 
	 * @return true, if yes
	 */
	public final boolean isMouseDragPlugin() {
		return mouseDragPlugin;
	}

	/**
	 * Returns if the plugin is always active to handle mouse click events.
	 * 
	 * @return true, if yes
	 */
	public final boolean isMouseClickPlugin() {
		return mouseClickPlugin;
	}

	/**
	 * Returns if the plugin is always active to handle mouse wheel events.
	 * 
	 * @return true, if yes
	 */
	public final boolean isMouseWheelPlugin() {
		return mouseWheelPlugin;
	}

	/**
	 * Sets the plug-in to be an event handler for mouse moving.
	 */
	protected final void registerMouseMove() {
		// These flags can only be switched on; nothing in this class clears them.
		this.mouseMovePlugin = true;
	}

	/**
	 * Sets the plug-in to be an event handler for mouse dragging.
	 */
	protected final void registerMouseDrag() {
		this.mouseDragPlugin = true;
	}

	/**
	 * Sets the plug-in to be an event handler for mouse clicks.
	 */
	protected final void registerMouseClick() {
		this.mouseClickPlugin = true;
	}

	/**
	 * Sets the plug-in to be an event handler for mouse wheel events.
	 */
	protected final void registerMouseWheel() {
		this.mouseWheelPlugin = true;
	}

	/**
	 * Adds an {@link ActivationListener} to the PanelPlugin.
	 * 
	 * @param listener
	 *            to add
	 */
	public final void addActivationListener(ActivationListener listener) {
		activationListeners.add(listener);
	}

	/**
	 * Called when the mouse cursor is moved over the panel while this plug-in is registered as the mouse move handler.
	 */
	protected void mouseMoved() {
	}

	/**
	 * Called when the mouse cursor is moved over the panel while this plug-in is registered as the mouse move handler.
	 * 
	 * @param point
	 *            the position of the mouse cursor
	 */
	protected void mouseMoved(Point2D point) {
	}

	/**
	 * Called when the mouse button is pressed while this plug-in is registered as the mouse move handler.
	 * 
	 * @param point
	 *            the position of the mouse cursor
	 */
	protected void mousePressed(Point2D point) {
	}

	/**
	 * Called when the mouse button is released while this plug-in is registered as the mouse move handler.
	 * 
	 * @param point
	 *            the position of the mouse cursor
	 */
	protected void mouseReleased(Point2D point) {
	}

	/**
	 * Called when the mouse is dragged over the panel while this plug-in is registered as the mouse drag handler.
	 * 
	 * @param point
	 *            the position of the mouse cursor
	 */
	protected void mouseDragged(Point2D point) {
	}

	/**
	 * Called when a mouse button is clicked while this plug-in is registered as the mouse click handler.
	 * 
	 * @param point
	 *            the position of the mouse cursor
	 * @param clickCount
	 *            the number of rapid clicks
	 */
	protected void mouseClicked(Point2D point, int clickCount) {
	}

	/**
	 * Called when the mouse wheel is rotated while this plug-in is registered as the mouse wheel handler.
	 * 
	 * @param wheelRotation
	 *            the number of rotated notches
	 */
	protected void mouseWheelMoved(int wheelRotation) {
	}

	/**
	 * Runs a {@link Runnable} in the background, using the delay of this plug-in.
	 */
	protected final void runInBackground(Runnable task) {
		// Every task uses the delay fixed at construction.
		backgroundWorker.execute(task, delay);
	}

}
