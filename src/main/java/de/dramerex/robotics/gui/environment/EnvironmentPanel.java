package de.dramerex.robotics.gui.environment;

import de.dramerex.robotics.gui.VisibilityAwarePanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * The EnvironmentPanel is a special panel to display all data of the
 * robotos environment consists of plugins
 */
public final class EnvironmentPanel extends VisibilityAwarePanel {

	private static final long serialVersionUID = 1L;
	private EnvironmentPluginPanel pluginPanel;
	private JLabel zoomValue;
	private JLabel centerValue;
	private JLabel yValue;
	private JLabel xValue;

	/**
	 * Creates a new EnvironmentPanel without limiting the repaint rate.
	 */
	public EnvironmentPanel() {
		// A delay of 0 means repaints are not limited.
		this(0);
	}

	/**
	 * Creates a new EnvironmentPaitnPanel with a specified delay between panel
	 * redraws. If the delay is large enough, the cpu usage of this panel can be
	 * reduced drastically.
	 * 
	 * @param repaintDelay
	 *            the time between repaints in milliseconds. 0 will result in no
	 *            diminishing.
	 */
	public EnvironmentPanel(int repaintDelay) {
		Font font = getFont();
		// Status labels use 90% of the panel font, e.g. 12 pt gives 10.8 pt.
		Font smallFont = font.deriveFont(0.9f * font.getSize());

		zoomValue = new JLabel();
		zoomValue.setFont(smallFont);
		centerValue = new JLabel();
		centerValue.setFont(smallFont);
		xValue = new JLabel();
		xValue.setFont(smallFont);
		yValue = new JLabel();
		yValue.setFont(smallFont);
		// Sets the X/Y labels to "n/a" until the mouse reports a position.
		mouseMoved(null);

		JButton screenshotButton = new JButton("Shot");
		// The screenshot button is 60% of the small font, e.g. 10.8 pt gives about 6.5 pt.
		screenshotButton.setFont(smallFont.deriveFont(0.6f * smallFont.getSize()));
		screenshotButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pluginPanel.takeScreenshot();
			}
		});

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 2, 2));
		controlPanel.add(screenshotButton);
		controlPanel.add(zoomValue);
		controlPanel.add(centerValue);
		controlPanel.add(xValue);
		controlPanel.add(yValue);

		pluginPanel = new EnvironmentPluginPanel(this, repaintDelay);

		setLayout(new BorderLayout());
		add(pluginPanel, BorderLayout.CENTER);
		add(controlPanel, BorderLayout.PAGE_END);

		AbstractAction moveLeft = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				double scale = pluginPanel.getScale();
				Point2D center = pluginPanel.getCenter();
				// Each key press moves 10 screen pixels converted to meters. At a scale of 50 px
				// per meter that is 0.2 m. setCenter is always called, so the change applies
				// whether or not getCenter returns a copy.
				center.setLocation(center.getX() + 10 / scale, center.getY());
				pluginPanel.setCenter(center);
			}
		};
		AbstractAction moveRight = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				double scale = pluginPanel.getScale();
				Point2D center = pluginPanel.getCenter();
				// Same 10-pixel step as moveLeft, in the opposite direction along X.
				center.setLocation(center.getX() - 10 / scale, center.getY());
				pluginPanel.setCenter(center);
			}
		};
		AbstractAction moveUp = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				double scale = pluginPanel.getScale();
				Point2D center = pluginPanel.getCenter();
				// Vertical steps use the same 10 / scale distance. Up decreases Y and down
				// increases it.
				center.setLocation(center.getX(), center.getY() - 10 / scale);
				pluginPanel.setCenter(center);
			}
		};
		AbstractAction moveDown = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				double scale = pluginPanel.getScale();
				Point2D center = pluginPanel.getCenter();
				center.setLocation(center.getX(), center.getY() + 10 / scale);
				pluginPanel.setCenter(center);
			}
		};
		final AbstractAction zoomIn = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Each zoom step doubles or halves the scale, e.g. 50 → 100 px per meter.
				pluginPanel.setScale(2 * pluginPanel.getScale());
			}
		};
		zoomIn.putValue(Action.NAME, "Zoom in");
		zoomIn.putValue(Action.SHORT_DESCRIPTION, "Doubles the scale of the displayed contents");

		AbstractAction zoomOut = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				pluginPanel.setScale(0.5 * pluginPanel.getScale());
			}
		};
		zoomOut.putValue(Action.NAME, "Zoom out");
		zoomOut.putValue(Action.SHORT_DESCRIPTION, "Halves the scale of the displayed contents");

		AbstractAction resetView = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				pluginPanel.resetView();
			}
		};
		resetView.putValue(Action.NAME, "Reset view");
		resetView.putValue(Action.SHORT_DESCRIPTION, "Resets zoom and displacement to the default values");

		JMenuItem centerView = new JMenuItem("Center view");
		centerView.setToolTipText("Moves the given point to the center");
		centerView.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Centers the view on the point where the popup menu was opened.
				pluginPanel.setCenter(pluginPanel.getPopupPosition());
			}
		});

		pluginPanel.getPopupMenu().add(zoomIn);
		pluginPanel.getPopupMenu().add(zoomOut);
		pluginPanel.getPopupMenu().add(centerView);
		pluginPanel.getPopupMenu().add(resetView);

		// WHEN_IN_FOCUSED_WINDOW makes the keys work while any component in the window has focus.
		InputMap map = getInputMap(WHEN_IN_FOCUSED_WINDOW);
		// Keypad and main-keyboard plus and minus are both bound.
		map.put(KeyStroke.getKeyStroke("pressed ADD"), "zoomIn");
		map.put(KeyStroke.getKeyStroke("pressed SUBTRACT"), "zoomOut");
		map.put(KeyStroke.getKeyStroke("pressed PLUS"), "zoomIn");
		map.put(KeyStroke.getKeyStroke("pressed MINUS"), "zoomOut");

		map.put(KeyStroke.getKeyStroke("pressed LEFT"), "moveLeft");
		map.put(KeyStroke.getKeyStroke("pressed RIGHT"), "moveRight");
		map.put(KeyStroke.getKeyStroke("pressed UP"), "moveUp");
		map.put(KeyStroke.getKeyStroke("pressed DOWN"), "moveDown");

		map.put(KeyStroke.getKeyStroke("pressed HOME"), "resetView");

		// The action map keys must match the strings used in the input map above, or the keys do
		// nothing.
		getActionMap().put("zoomIn", zoomIn);
		getActionMap().put("zoomOut", zoomOut);
		getActionMap().put("moveLeft", moveLeft);
		getActionMap().put("moveRight", moveRight);
		getActionMap().put("moveUp", moveUp);
		getActionMap().put("moveDown", moveDown);
		getActionMap().put("resetView", resetView);
	}

	/**
	 * @deprecated user addPlugin() instead
	 */
	@Deprecated
	public <T extends EnvironmentPlugin> T addPlugIn(T plugin) {
		// Same as addPlugin(plugin).
		return addPlugin(plugin);
	}

	/**
	 * Adds a plugin at the back of the plugin stack
	 * 
	 * @param plugin
	 *            a plugin to add to the paint panel
	 * @return the paintPlugin that was added (convenient for following method
	 *         calls)
	 */
	public <T extends EnvironmentPlugin> T addPlugin(T plugin) {
		return pluginPanel.addPlugin(plugin);
	}

	/**
	 * Adds a plugin at the specified position
	 * 
	 * @param plugin
	 *            the plugin to add
	 * @param index
	 *            the index at which the panel shall be added, must be a value
	 *            from 0 (bottom) to plugins.count (top)
	 * @return the paintPlugin that was added (convenient for following method
	 *         calls)
	 */
	public <T extends EnvironmentPlugin> T addPlugin(T plugin, int index) {
		return pluginPanel.addPlugin(plugin, index);
	}

	/**
	 * Defines the plugin that is notified about mouse moves in the
	 * EnvironmentPaintPanel. Only one plugin will get notified about mouse moves
	 * at a time. The overlaying plugins will get it first.
	 * 
	 * @param plugin
	 *            the plugin to get notified about mouse moves
	 */
	public final void setMouseMovePlugin(EnvironmentPlugin plugin) {
		pluginPanel.setMouseMovePlugin(plugin);
	}

	/**
	 * Resets the MouseMovePlugin to null, so no plugin will get notified about
	 * mouse moves.
	 */
	public final void resetMouseMovePlugin() {
		pluginPanel.resetMouseMovePlugin();
	}
	
	/**
	 * Defines the plugin that is notified about mouse drags in the
	 * EnvironmentPaintPanel. Only one plugin will get notified about mouse drags
	 * at a time. The overlaying plugins will get it first.
	 * 
	 * @param plugin
	 *            the plugin to get notified about mouse drags
	 */
	public final void setMouseDragPlugin(EnvironmentPlugin plugin) {
		pluginPanel.setMouseDragPlugin(plugin);
	}

	/**
	 * Resets the MouseDragPlugin to null, so no plugin will get notified about
	 * mouse drags.
	 */
	public final void resetMouseDragPlugin() {
		pluginPanel.resetMouseDragPlugin();
	}
	
	/**
	 * Defines the plugin that is notified about mouse clicks in the
	 * EnvironmentPaintPanel. Only one plugin will get notified about mouse clicks
	 * at a time. The overlaying plugins will get this information first.
	 * 
	 * @param plugin
	 *            the plugin to get notified about mouse clicks
	 */
	public final void setMouseClickPlugin(EnvironmentPlugin plugin) {
		pluginPanel.setMouseClickPlugin(plugin);
	}

	/**
	 * Resets the MouseClickPlugin to null, so no plugin will get notified about
	 * mouse clicks.
	 */
	public final void resetMouseClickPlugin() {
		pluginPanel.resetMouseClickPlugin();
	}

	/**
	 * Defines the plugin that is notified about mouse wheel movements in the
	 * EnvironmentPaintPanel. Only one plugin will get notified about mouse wheel
	 * movements at a time. The overlaying plugins will get it first.
	 * 
	 * @param plugin
	 *            the plugin to get notified about mouse wheel movements. Invoke
	 *            setMouseMovePlugin(null) to disable the default zooming
	 *            behaviour.
	 */
	public final void setMouseWheelPlugin(EnvironmentPlugin plugin) {
		pluginPanel.setMouseWheelPlugin(plugin);
	}

	/**
	 * Resets the MouseWheelPlugin to null, so the default zooming behaviour will
	 * be registered.
	 */
	public final void resetMouseWheelPlugin() {
		pluginPanel.resetMouseWheelPlugin();
	}

	/**
	 * Defines the plugin that determines the panels focus point. Only one plugin
	 * can have the focus at a time. The plugins at a higher layer will get it
	 * first.
	 * 
	 * @param plugin
	 *            the plugin that determines the focus point
	 */
	public final void setFocusPlugin(EnvironmentPlugin plugin) {
		pluginPanel.setFocusPlugin(plugin);
	}

	/**
	 * Resets the focus plugin.
	 */
	public final void resetFocusPlugin() {
		pluginPanel.resetFocusPlugin();
	}
	
	/**
	 * Returns a list of plugins of the specified type that have been added to
	 * this panel. The list will not contain plugins that derive from the
	 * specified type.
	 * 
	 * @param clazz
	 *            the type of plugins to return
	 * @return a list of plugins of the specified type or an empty list
	 */
	public <T extends EnvironmentPlugin> List<T> getPlugins(Class<T> clazz) {
		return pluginPanel.getPlugins(clazz);
	}

	/**
	 * Returns the first plugin of the specified type that has been added to this
	 * panel. The plugin returned will not derive from the specified type.
	 * 
	 * @param clazz
	 *            the type of plugin to return
	 * @return the first found plugin of the specified type or null, if no plugin
	 *         is of that type
	 */
	public <T extends EnvironmentPlugin> T getPlugin(Class<T> clazz) {
		return pluginPanel.getPlugin(clazz);
	}

	/**
	 * Sets a new repaint delay to reduce panel redraws.
	 * 
	 * @param repaintDelay
	 *            the new repaint delay value in milliseconds
	 */
	public void setRepaintDelay(int repaintDelay) {
		pluginPanel.setRepaintDelay(repaintDelay);
	}

	/**
	 * Scale is in pixels per meter, e.g. 50 is shown as "Scale: 1m = 50.0px".
	 */
	public void transformationChanged(Point2D center, double scale) {
		centerValue.setText(String.format(Locale.US, "Center: (%.1f, %.1f)", center.getX(), center.getY()));
		zoomValue.setText(String.format(Locale.US, "Scale: 1m = %.1fpx", scale));
	}

	/**
	 * null means no position is available, and the labels show "n/a".
	 */
	public void mouseMoved(Point2D position) {
		if (position == null) {
			xValue.setText("X: n/a");
			yValue.setText("Y: n/a");
		} else {
			xValue.setText(String.format(Locale.US, "X: %.2fm", position.getX()));
			yValue.setText(String.format(Locale.US, "Y: %.2fm", position.getY()));
		}
	}

	/**
	 * Sets the zoom.
	 * 
	 * @param scaleFactor Factor for scaling the current zoom. 
	 */
	public void setScale(double scaleFactor) {
		// The factor multiplies the current scale, as the zoom actions do with 2 × or 0.5 ×.
		pluginPanel.setScale(scaleFactor * pluginPanel.getScale());
	}
}
