package de.dramerex.robotics.gui.plugin;

import de.dramerex.robotics.gui.ListBasedComboBoxModel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * PluginConfigurationPanel is the configuration panel of a {@link PluginPanel} containing tabs for its controls. You can activate plug-ins or control for which events which plug-ins are responsible.
 * 
 * @param <T> the type of plugins the panel can handle
 */
class PluginConfigurationPanel<T extends PanelPlugin> extends JTabbedPane {

	private static final long serialVersionUID = 1L;

	private ActivationConfigurationPanel activationPanel;
	private EventConfigurationPanel eventPanel;

	/**
	 * The two fixed tabs come first. Plug-in configuration tabs are appended behind them in the
	 * order the plug-ins are added.
	 */
	public PluginConfigurationPanel() {
		activationPanel = new ActivationConfigurationPanel();
		eventPanel = new EventConfigurationPanel();

		addTab("Plug-ins", new JScrollPane(activationPanel));
		addTab("Events", new JScrollPane(eventPanel));
	}

	/**
	 * Adds an event controller to the panel. It creates a combo box that allows the selection of an plug-in to actually handle the event.
	 * 
	 * @param controller the event controller
	 */
	public void addEvent(EventController<T> controller) {
		eventPanel.addEvent(controller);
	}

	/**
	 * Designates a plug-in as new, ie. a plug-in that has been added to the parent panel. If the plug-in has a configuration panel of its own, add it as a separate tab.
	 * 
	 * @param plugin the new plug-in
	 * @param position the position in the plug-in list
	 */
	public void pluginAdded(PanelPlugin plugin, int position) {
		// position is the index among the checkboxes. It must lie between 0 and the current count,
		// or Swing rejects it.
		activationPanel.addPlugin(plugin, position);

		// Add the plug-ins configuration panel, if it has one.
		JPanel configPanel = plugin.getConfigurationPanel();
		if (configPanel != null) {
			// The tab is always appended at the end, whatever the checkbox position. Its title is
			// the plug-in name.
			addTab(plugin.getName(), new JScrollPane(configPanel));
		}
	}

	/**
	 * ActivationConfigurationPanel enthält für jedes Plugin eine Checkbox.
	 * <p/>
	 * Über diese kann jedes Plugin aktiviert bzw. deaktiviert werden.
	 * 
	 * 
	 */
	private static class ActivationConfigurationPanel extends JPanel {

		private static final long serialVersionUID = 1L;

		public ActivationConfigurationPanel() {
			setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
			setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		}

		/**
		 * Standard Methode zum hinzufügen eines Plugins mit ItemListener für Änderungen von plugin.setActive
		 * 
		 * @param plugin das Plugin
		 * @param position Position der Checkbox im Panel
		 */
		public void addPlugin(final PanelPlugin plugin, int position) {
			final JCheckBox checkBox = new JCheckBox(plugin.getName());
			checkBox.setSelected(plugin.isActive());

			// ItemListener anhängen und mit plugin.setActive(true) bzw. plugin.setActive(false) auf Änderungen Reagieren
			ItemListener itemListener = new ItemListener() {

				@Override
				public void itemStateChanged(ItemEvent e) {
					// Reads the checkbox, which already holds the new state when the event
					// arrives.
					plugin.setActive(checkBox.isSelected());
				}

			};
			checkBox.addItemListener(itemListener);
			// Keeps the checkbox in line when setActive is called from elsewhere.
			plugin.addActivationListener(new ActivationListener() {

				@Override
				public void activationChanged() {
					// Der ItemListener wird während des Setzens entfernt, damit die Checkbox
					// nicht erneut plugin.setActive auslöst.
					checkBox.removeItemListener(itemListener);
					checkBox.setSelected(plugin.isActive());
					checkBox.addItemListener(itemListener);
				}

			});
			add(checkBox, position);
		}

	}

	/**
	 * EventConfigurationPanel stellt für jeden EventController eine Auswahlbox bereit.
	 * <p/>
	 * Über diese wird das Plugin gewählt, welches den jeweiligen Event behandelt.
	 * <p/>
	 * Ändert sich das Plugin am EventController, wird die Auswahlbox entsprechend angepasst.
	 * 
	 * 
	 */
	private class EventConfigurationPanel extends JPanel {

		private static final long serialVersionUID = 1L;

		private Component verticalGlue;

		private int row;

		public EventConfigurationPanel() {
			row = 0;
			verticalGlue = Box.createVerticalGlue();

			setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
			setLayout(new GridBagLayout());
		}

		/**
		 * Fügt für den EventController eine Auswahlbox hinzu, mit der das behandelnde Plugin gewählt wird.
		 * 
		 * @param controller der EventController
		 */
		public void addEvent(final EventController<T> controller) {

			// Erzeuge eine Auswahlbox welche die jeweiligen Eventhandler auflistet, sowie einen zugehörigen Listener
			final JComboBox<T> pluginChooser = new JComboBox<T>(new ListBasedComboBoxModel<T>(controller.getPlugins()));
			// A JComboBox fires one item event for the deselected item and another for the
			// selected one. One change therefore calls setEventPlugin twice with the same plug-in,
			// notifying listeners twice.
			final ItemListener itemListener = new ItemListener() {

				@Override
				public void itemStateChanged(ItemEvent e) {
					// Unchecked cast; the model is built from the controller's list of T.
					T plugin = (T) pluginChooser.getSelectedItem();
					controller.setEventPlugin(plugin);
				}

			};
			pluginChooser.addItemListener(itemListener);

			// Den Controller einen Listener hinzufügen, welches das richtige Plugin als Eventhandler setzt
			controller.addListener(new EventControllerListener<T>() {

				@Override
				public void eventPluginChanged(T oldPlugin, T newPlugin) {
					// Reference comparison: the box is changed only when it shows a different
					// instance.
					if (newPlugin != pluginChooser.getSelectedItem()) {
						// Compare: If the shown plugin is not the newPlugin

						// If they do not match:
						// The Listener has to be removed so that selecting the item does not call
						// controller.setEventPlugin(...) again
						pluginChooser.removeItemListener(itemListener);

						// Set the new instance:
						pluginChooser.setSelectedItem(newPlugin);

						// Add the ItemListener again
						pluginChooser.addItemListener(itemListener);

						// Repaint
						pluginChooser.repaint();
					}
				}

			});

			// Einen Titel für das Label konstruieren, der den Event beschreibt
			String title = controller.getName();
			// Drops the 6-character "Mouse " prefix for the label, e.g. "Mouse wheel" becomes
			// "wheel". The tooltip keeps the full name in lower case.
			if (title.startsWith("Mouse ")) {
				title = title.substring(6);
			}

			String eventName = controller.getName().toLowerCase();
			addPluginChooser(title, pluginChooser, "The plug-in that handles " + eventName + " events");
		}

		/**
		 * Fügt dem Panel eine neue Zeile mit Label und Auswahlbox hinzu.
		 * 
		 * @param labelText
		 * @param chooser
		 * @param toolTipText
		 */
		private void addPluginChooser(String labelText, JComboBox<T> chooser, String toolTipText) {
			// Erzeuge das Label
			JLabel label = new JLabel(labelText + ":");
			label.setToolTipText(toolTipText);
			chooser.setToolTipText(toolTipText);

			// Füge das Label dem internen Panel hinzu
			GridBagConstraints c;
			c = new GridBagConstraints();
			c.gridx = 0;
			// Every chooser takes the next free row. row is increased only after both cells are
			// placed.
			c.gridy = row;
			c.anchor = GridBagConstraints.LINE_END;
			// Leaves 6 pixels between label and chooser.
			c.insets = new Insets(0, 0, 0, 6);
			add(label, c);

			// Und die Auswahlbox
			c = new GridBagConstraints();
			c.gridx = 1;
			c.gridy = row;
			c.anchor = GridBagConstraints.LINE_START;
			c.fill = GridBagConstraints.HORIZONTAL;
			// Only the chooser column takes extra width.
			c.weightx = 1.0;
			c.insets = new Insets(1, 0, 1, 0);
			add(chooser, c);

			row++;
			addVerticalGlue();
		}

		/**
		 * Setzt den vertikalen Füller unter die letzte Zeile.
		 */
		private void addVerticalGlue() {
			// The glue moves one row below the last chooser, so rows stay at the top and spare
			// height goes to the glue. Removing it before its first add has no effect.
			remove(verticalGlue);

			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = row;
			// Spans both columns so the glue fills the full width.
			c.gridwidth = 2;
			c.weighty = 1.0;
			c.fill = GridBagConstraints.VERTICAL;
			add(verticalGlue, c);
		}

	}
}
