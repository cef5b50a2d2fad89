package de.dramerex.robotics.gui;

import de.dramerex.robotics.gui.environment.EnvironmentPlugin;
import de.dramerex.robotics.gui.plugin.PanelPlugin;
import de.dramerex.robotics.util.BackgroundWorker;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;

/**
 * <code>JPanel</code> that contains an <code>ImagePanel</code> and a window with which different kinds of views can be
 * selected which manipulate the image painted by the image panel.
 * 
 */
public class MultiViewImagePanel extends VisibilityAwarePanel {
	private static final long serialVersionUID = 1L;

	/**
	 * View of the image panel that switches and handles a predefined panel view at the same time.
	 * 
	 */
	public static class View {
		/**
		 * Each view owns its own background worker, so tasks of different views are scheduled
		 * independently of one another.
		 */
		private final BackgroundWorker backgroundWorker;
		private int delay;
		private MultiViewImagePanel panel;

		/**
		 * Constructs a new view.
		 * 
		 */
		public View() {
			this.backgroundWorker = new BackgroundWorker();
			// 25 fps
			this.delay = 40;
		}

		/**
		 * Delay passed with each later runInBackground call; the default 40 matches 25 fps because
		 * 1000 / 40 = 25.
		 */
		protected final void setDelay(int delay) {
			this.delay = delay;
		}

		/**
		 * Set by addView. getWriteImage and flipImages dereference the panel, so a view that was
		 * never added throws a NullPointerException there.
		 */
		private final void setPanel(MultiViewImagePanel panel) {
			this.panel = panel;
		}

		/**
		 * Called when this view is about to be activated, i.e., shown to the user.
		 * 
		 */
		protected void activated() {
		}

		/**
		 * Called when this view is getting deactivated, i.e., removed from view.
		 * 
		 */
		protected void deactivated() {
		}

		/**
		 * Delegates to the owning panel's image panel; only valid after the view has been added.
		 */
		protected final BufferedImage getWriteImage(int width, int height) {
			return this.panel.imagePanel.getWriteImage(width, height);
		}

		protected final void flipImages() {
			this.panel.imagePanel.flipImages();
		}
		
		/**
		 * Runs <code>command</code> in the background as a unique task.
		 * 
		 * @param command the command to run
		 */
		protected void runInBackground(Runnable command) {
			// The delay is read at call time, so setDelay affects only commands submitted
			// afterwards.
			this.backgroundWorker.execute(command, this.delay);
		}
	}

	private ButtonGroup viewButtonGroup;
	private JPanel switchPanel;
	private ImagePanel imagePanel;
	private View activeView;

	/**
	 * Constructs a new multi-view image panel.
	 * 
	 */
	public MultiViewImagePanel() {
		this.viewButtonGroup = new ButtonGroup();
		this.switchPanel = new JPanel();
		this.switchPanel.setLayout(new GridLayout());
		this.imagePanel = new ImagePanel();
		this.setLayout(new BorderLayout());
		this.add(this.switchPanel, BorderLayout.PAGE_START);
		this.add(new JScrollPane(this.imagePanel), BorderLayout.CENTER);
	}

	/**
	 * Adds a view and associates it with a button.
	 * 
	 * @param title title to display on button
	 * @param view the view to associate with the button
	 */
	public void addView(String title, final View view) {
		// Linked before the button exists, because selecting the first button may call
		// activated(), which can already draw.
		view.setPanel(this);

		JToggleButton switchToViewButton = new JToggleButton(title);
		switchToViewButton.setFont(switchToViewButton.getFont().deriveFont(Font.PLAIN));
		switchToViewButton.setMargin(new Insets(1, 1, 1, 1));
		switchToViewButton.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// activeView follows the button even while hidden, but activated and deactivated
				// fire only when showing; shown() and hidden() cover the rest, so the calls stay
				// paired with visibility.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					MultiViewImagePanel.this.activeView = view;
					if (MultiViewImagePanel.this.isShowing()) {
						view.activated();
					}
				} else if (e.getStateChange() == ItemEvent.DESELECTED) {
					// The result depends on the old button's DESELECTED arriving before the new
					// button's SELECTED; the reverse order would leave activeView null.
					MultiViewImagePanel.this.activeView = null;
					if (MultiViewImagePanel.this.isShowing()) {
						view.deactivated();
					}
				}
			}
		});
		// The default GridLayout is a single row, so all view buttons share the width equally.
		this.switchPanel.add(switchToViewButton);
		this.viewButtonGroup.add(switchToViewButton);

		// Set first view active
		if (this.activeView == null) {
			// This fires the item listener, making the first added view active; later views only
			// get a button.
			switchToViewButton.setSelected(true);
		}
	}

	@Override
	protected void shown() {
		// Called through VisibilityAwarePanel. activeView is null until a view is added.
		if (this.activeView != null) {
			this.activeView.activated();
		}
	}

	@Override
	protected void hidden() {
		if (this.activeView != null) {
			this.activeView.deactivated();
		}
	}

	/**
	 * Adds a plugin to this panel. The plugin is added to the bottom of the result stack.
	 * 
	 * @param plugin the plugin to add
	 * @param <T> the plugin type
	 * @return the added plugin
	 */
	public final <T extends PanelPlugin> T addPlugin(T plugin) {
		// Returns the argument so the caller keeps its concrete type.
		this.imagePanel.addPlugin(plugin);
		return plugin;
	}

	/**
	 * Adds a plugin to this panel.
	 * 
	 * @param plugin the plugin to add
	 * @param position the index where the plugin would be placed in the stack
	 * @param <T> the plugin type
	 * @return the added plugin
	 * @throws IndexOutOfBoundsException if the index is out of range
	 */
	public <T extends PanelPlugin> T addPlugin(T plugin, int position) {
		this.imagePanel.addPlugin(plugin, position);
		return plugin;
	}

	/**
	 * Adds a mouse movement plugin.
	 * 
	 * @param plugin the mouse plugin
	 */
	public final void setMouseMovePlugin(EnvironmentPlugin plugin) {
		this.imagePanel.setMouseMovePlugin(plugin);;
	}

	/**
	 * Resets the mouse movement plugin to <code>null</code>.
	 * 
	 */
	public final void resetMouseMovePlugin() {
		this.imagePanel.resetMouseMovePlugin();
	}

	/**
	 * Adds a mouse drag plugin.
	 * 
	 * @param plugin the mouse plugin
	 */
	public final void setMouseDragPlugin(EnvironmentPlugin plugin) {
		this.imagePanel.setMouseDragPlugin(plugin);;
	}

	/**
	 * Resets the mouse drag plugin to <code>null</code>.
	 * 
	 */
	public final void resetMouseDragPlugin() {
		this.imagePanel.resetMouseDragPlugin();
	}

	/**
	 * Adds a mouse click plugin.
	 * 
	 * @param plugin the mouse plugin
	 */
	public final void setMouseClickPlugin(EnvironmentPlugin plugin) {
		this.imagePanel.setMouseClickPlugin(plugin);;
	}

	/**
	 * Resets the mouse click plugin to <code>null</code>.
	 * 
	 */
	public final void resetMouseClickPlugin() {
		this.imagePanel.resetMouseClickPlugin();
	}

	/**
	 * Adds a mouse wheel plugin.
	 * 
	 * @param plugin the mouse plugin
	 */
	public final void setMouseWheelPlugin(EnvironmentPlugin plugin) {
		this.imagePanel.setMouseWheelPlugin(plugin);;
	}

	/**
	 * Resets the mouse wheel plugin to <code>null</code>.
	 * 
	 */
	public final void resetMouseWheelPlugin() {
		this.imagePanel.resetMouseWheelPlugin();
	}

	/**
	 * Returns a list of plugin instances that match a requested type. The list is ordered according to the order of the
	 * contained plugins.
	 * 
	 * @param pluginClass the wanted plugin class
	 * @param <T> the plugin type
	 * @return a list of plugins
	 */
	public <T extends PanelPlugin> List<T> getPlugins(Class<T> pluginClass) {
		return this.imagePanel.getPlugins(pluginClass);
	}

	/**
	 * Returns the plugin instance that matches a requested class. The topmost element in the stack that matches the type
	 * will be returned.
	 * 
	 * @param pluginClass the wanted plugin class
	 * @param <T> the plugin type
	 * @return the plugin instance or <code>null</code> if such a plugin is not in the stack
	 */
	public <T extends PanelPlugin> T getPlugin(Class<T> pluginClass) {
		return this.imagePanel.getPlugin(pluginClass);
	}
}
