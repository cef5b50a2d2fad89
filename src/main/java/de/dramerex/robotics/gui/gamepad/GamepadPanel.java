/*
 * Swing panel that lets the user pick a plugin for each stick and each button, polls the gamepad
 * every 50 ms on a daemon thread and forwards only changes to the chosen plugins. Plugins go into
 * two lists handed to the combo box models, with a NoPlugin at index 0 as the default choice.
 * Values are polled only while the "active" checkbox is ticked; notifyOnPolledValues compares
 * against cached stick values and a BitSet of pressed buttons. When polling fails, the checkbox is
 * cleared or the JVM shuts down, notifyOnDefaultValues zeroes the sticks and releases held
 * buttons.
 */
package de.dramerex.robotics.gui.gamepad;

import de.dramerex.robotics.gui.ListBasedComboBoxModel;
import de.dramerex.robotics.input.DefaultGamepad;
import de.dramerex.robotics.input.Gamepad;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.java.games.input.Controller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * GamepadPanel is a JPanel for GUI displays.
 */
public final class GamepadPanel extends JPanel implements Runnable {

	/**
	 * Only accepted by a constructor that does not use it.
	 */
	@Deprecated
	public enum OperatingSystem {
		LINUX, WINDOWS
	}

	public enum StickType {
		LEFT, RIGHT
	}

	private final static Logger log = LoggerFactory.getLogger(GamepadPanel.class);
	private static final long serialVersionUID = 1L;

	/**
	 * Passed to both stick combo boxes; entry 0 is the NoPlugin that resetStickPlugin selects.
	 */
	private List<GamepadPanelPlugin> availableStickPlugins;
	/**
	 * Passed to every button combo box; entry 0 is the NoPlugin that resetButtonPlugin selects.
	 */
	private List<GamepadPanelPlugin> availableButtonPlugins;
	private JComboBox<GamepadPanelPlugin> leftStickPlugins;
	private JComboBox<GamepadPanelPlugin> rightStickPlugins;
	/**
	 * Indexed from 0 by gamepad button, while the public button numbers are 1-based.
	 */
	private List<JComboBox<GamepadPanelPlugin>> buttonsPlugins;
	private JCheckBox gamepadActive;

	/**
	 * Set by each notifyOnPolledValues and cleared by notifyOnDefaultValues, so run() sends
	 * defaults only once after the checkbox is cleared rather than every cycle.
	 */
	private boolean sentPolledValues;
	private Gamepad gamepad;
	/**
	 * Last values sent to the stick plugins; starting at 0 means only a non-zero first deflection
	 * is reported.
	 */
	private float leftStickXValue;
	private float leftStickYValue;
	private float rightStickXValue;
	private float rightStickYValue;
	/**
	 * Bit i is set while button i was last seen pressed.
	 */
	private BitSet buttonsPressed;
	/**
	 * Volatile because the shutdown hook thread writes it while the polling thread reads it.
	 */
	volatile boolean pollingThreadRunning;

	public GamepadPanel(Controller controller, OperatingSystem os) {
		this(controller);
	}

	public GamepadPanel(Controller controller) {
		this(new DefaultGamepad(controller));
	}

	public GamepadPanel(Gamepad gamepad) {

		this.gamepad = gamepad;

		this.availableStickPlugins = new ArrayList<>();
		this.availableStickPlugins.add(new NoPlugin());
		this.availableButtonPlugins = new ArrayList<>();
		this.availableButtonPlugins.add(new NoPlugin());

		this.leftStickXValue = 0f;
		this.leftStickYValue = 0f;
		this.rightStickXValue = 0f;
		this.rightStickYValue = 0f;
		this.buttonsPressed = new BitSet(gamepad.getButtonCount());

		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		setLayout(new GridBagLayout());

		this.gamepadActive = new JCheckBox();
		this.leftStickPlugins = new JComboBox<>(new ListBasedComboBoxModel<GamepadPanelPlugin>(this.availableStickPlugins));
		this.rightStickPlugins = new JComboBox<>(new ListBasedComboBoxModel<GamepadPanelPlugin>(this.availableStickPlugins));

		// Each button gets its own combo box, but all share availableButtonPlugins as their
		// choices.
		this.buttonsPlugins = new ArrayList<>(gamepad.getButtonCount());
		for (int i = 0; i < gamepad.getButtonCount(); i++) {
			this.buttonsPlugins.add(new JComboBox (new ListBasedComboBoxModel<GamepadPanelPlugin>(this.availableButtonPlugins)));
		}

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		add(this.gamepadActive, c);

		c = new GridBagConstraints();
		c.gridx = 2;
		c.gridy = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.insets = new Insets(2, 2, 0, 0);
		c.weightx = 1;
		add(new JLabel("Gamepad active"), c);

		// Rows 1 and 2 hold the sticks and buttons start at row 3; the gamepad must provide sticks
		// 0 and 1.
		addPluginChoice(1, gamepad.getStick(0).getName(), this.leftStickPlugins);
		addPluginChoice(2, gamepad.getStick(1).getName(), this.rightStickPlugins);
		for (int i = 0; i < gamepad.getButtonCount(); i++) {
			addPluginChoice(3 + i, "Button " + (i+1) + " (" + gamepad.getButton(i).getName() + ")", this.buttonsPlugins.get(i));
		}

		// Set before the thread starts so the loop runs; the daemon flag keeps the thread from
		// holding the JVM open.
		this.pollingThreadRunning = true;
		Thread pollingThread = new Thread(this, "GamepadPanel");
		pollingThread.setDaemon(true);
		pollingThread.start();
		
		// Stops the loop and pushes zero deflections and releases, so plugins such as a drive
		// command do not keep acting on the last stick position after exit.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				pollingThreadRunning = false;
				
				// set default values at application end
				notifyOnDefaultValues();
			}
		});
	}

	/**
	 * Puts the right-aligned label in column 0 and the combo box across columns 1 and 2 of the
	 * given row.
	 */
	private void addPluginChoice(int row, String label, JComboBox<GamepadPanelPlugin> choice) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = row;
		c.anchor = GridBagConstraints.LINE_END;
		c.insets = new Insets(1, 0, 0, 6);
		add(new JLabel(label + ":"), c);

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = row;
		c.gridwidth = 2;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		add(choice, c);
	}

	/**
	 * Return the number of buttons the gamepad has.
	 *
	 * @return int Number of buttons
	 */
	public int getButtonCount() {
		return this.gamepad.getButtonCount();
	}

	/**
	 * Get all plugins of given class.
	 *
	 * @param pluginClass Plugin class
	 * @return List<GamepadPanelPlugin> Plugins
	 */
	public List<GamepadPanelPlugin> getPlugins(Class<? extends GamepadPanelPlugin> pluginClass) {
		// Button plugins come first, then stick plugins; an instance registered in both lists
		// appears twice, and GamepadPanelPlugin.class matches both NoPlugin entries.
		List<GamepadPanelPlugin> pluginsOfType = new LinkedList<>();

		// check all button plugins
		for (GamepadPanelPlugin plugin : this.availableButtonPlugins) {
			if (pluginClass.isInstance(plugin)) {
				pluginsOfType.add(plugin);
			}
		}

		// check all stick plugins
		for (GamepadPanelPlugin plugin : this.availableStickPlugins) {
			if (pluginClass.isInstance(plugin)) {
				pluginsOfType.add(plugin);
			}
		}

		return pluginsOfType;
	}

	/**
	 * Get the <i>first</i> plugin of the given class.
	 *
	 * @param pluginClass Plugin class
	 * @return GamepadPanelPlugin Plugin, null if not exist
	 */
	public GamepadPanelPlugin getPlugin(Class<? extends GamepadPanelPlugin> pluginClass) {
		// check all button plugins
		for (GamepadPanelPlugin plugin : this.availableButtonPlugins) {
			// Button plugins are searched before stick plugins, so a match there wins.
			if (pluginClass.isInstance(plugin)) {
				return plugin;
			}
		}

		// check all stick plugins
		for (GamepadPanelPlugin plugin : this.availableStickPlugins) {
			if (pluginClass.isInstance(plugin)) {
				return plugin;
			}
		}

		// nothing found
		return null;
	}

	public void addStickPlugin(GamepadPanelPlugin plugin) {
		this.availableStickPlugins.add(plugin);
	}

	public void addButtonPlugin(GamepadPanelPlugin plugin) {
		this.availableButtonPlugins.add(plugin);
	}

	public void resetStickPlugin(StickType type) {
		// Any type other than LEFT, including null, resets the right stick.
		if (type == StickType.LEFT) {
			this.leftStickPlugins.setSelectedIndex(0);
		} else {
			this.rightStickPlugins.setSelectedIndex(0);
		}
	}

	public void resetButtonPlugin(int button) {
		// Button numbers are 1-based; 0 or a number above getButtonCount() makes the list lookup
		// throw IndexOutOfBoundsException.
		this.buttonsPlugins.get(button - 1).setSelectedIndex(0);
	}

	public void setStickPlugin(StickType type, GamepadPanelPlugin plugin) {
		if (type == StickType.LEFT) {
			this.leftStickPlugins.setSelectedItem(plugin);
			this.leftStickPlugins.repaint();
		} else {
			this.rightStickPlugins.setSelectedItem(plugin);
			this.rightStickPlugins.repaint();
		}
	}

	public void setButtonPlugin(int button, GamepadPanelPlugin plugin) {
		JComboBox<GamepadPanelPlugin> comboBox = this.buttonsPlugins.get(button - 1); 
		comboBox.setSelectedItem(plugin);
		comboBox.repaint();
	}

	public void setGamepadActive(boolean active) {
		this.gamepadActive.setSelected(active);
	}
	
	@Override
	public void run() {
		// Each cycle either forwards polled values, handles a lost gamepad, or once sends defaults
		// after deactivation, then sleeps.
		while (this.pollingThreadRunning) {
			if (this.gamepadActive.isSelected()) {
				if (this.gamepad.poll()) {
					notifyOnPolledValues();
				} else {
					log.error("Gamepad '" + this.gamepad.getName() + "' is not valid anymore");
					// Unticking stops further polling; since notifyOnDefaultValues clears
					// sentPolledValues, later cycles send nothing more.
					this.gamepadActive.setSelected(false);

					notifyOnDefaultValues();
				}
			} else if (this.sentPolledValues) {
				notifyOnDefaultValues();
			}

			try {
				// About 20 polls per second; an interrupt is ignored and the loop continues until
				// pollingThreadRunning is false.
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Synchronized with notifyOnDefaultValues so the polling thread and shutdown hook never
	 * interleave; the early return keeps a late poll from overwriting the defaults the hook sent.
	 */
	private synchronized void notifyOnPolledValues() {
		if (!this.pollingThreadRunning) {
			return;
		}
		this.sentPolledValues = true;

		// left stick
		float leftX = this.gamepad.getStick(0).getX().getDeflection();
		float leftY = this.gamepad.getStick(0).getY().getDeflection();
		// A stick is reported only if either axis changed, e.g. (0.3, 0) to (0.3, 0.1) notifies
		// once with (0.3, 0.1).
		if (leftStickXValue != leftX || leftStickYValue != leftY) {
			this.leftStickXValue = leftX;
			this.leftStickYValue = leftY;
			((GamepadPanelPlugin) this.leftStickPlugins.getSelectedItem()).stickDeflectionChanged(StickType.LEFT, this.leftStickXValue, this.leftStickYValue);
		}

		// right stick
		float rightX = this.gamepad.getStick(1).getX().getDeflection();
		float rightY = this.gamepad.getStick(1).getY().getDeflection();
		if (this.rightStickXValue != rightX || this.rightStickYValue != rightY) {
			this.rightStickXValue = rightX;
			this.rightStickYValue = rightY;
			((GamepadPanelPlugin) this.rightStickPlugins.getSelectedItem()).stickDeflectionChanged(StickType.RIGHT, this.rightStickXValue, this.rightStickYValue);
		}

		// buttons
		for (int i = 0; i < this.gamepad.getButtonCount(); i++) {
			boolean buttonPressed = this.gamepad.getButton(i).isPressed();
			// Only transitions notify: a newly pressed button calls buttonPressed and a newly
			// released one buttonReleased, with index 0 reported as button 1.
			if (this.buttonsPressed.get(i) != buttonPressed) {
				if (buttonPressed) {
					this.buttonsPressed.set(i);
					((GamepadPanelPlugin) this.buttonsPlugins.get(i).getSelectedItem()).buttonPressed(i+1);
				}

				else {
					this.buttonsPressed.clear(i);
					((GamepadPanelPlugin) this.buttonsPlugins.get(i).getSelectedItem()).buttonReleased(i+1);
				}
			}
		}
	}

	/**
	 * Only non-zero sticks and set button bits notify, so a second call in a row sends nothing.
	 */
	private synchronized void notifyOnDefaultValues() {
		this.sentPolledValues = false;

		// left stick
		if (this.leftStickXValue != 0f || this.leftStickYValue != 0f) {
			this.leftStickXValue = 0f;
			this.leftStickYValue = 0f;
			((GamepadPanelPlugin) this.leftStickPlugins.getSelectedItem()).stickDeflectionChanged(StickType.LEFT, this.leftStickXValue, this.leftStickYValue);
		}

		// right stick
		if (this.rightStickXValue != 0f || this.rightStickYValue != 0f) {
			this.rightStickXValue = 0f;
			this.rightStickYValue = 0f;
			((GamepadPanelPlugin) this.rightStickPlugins.getSelectedItem()).stickDeflectionChanged(StickType.RIGHT, this.rightStickXValue, this.rightStickYValue);
		}

		// buttons
		for (int i = 0; i < this.gamepad.getButtonCount(); i++) {
			if (this.buttonsPressed.get(i)) {
				this.buttonsPressed.clear(i);
				((GamepadPanelPlugin) this.buttonsPlugins.get(i).getSelectedItem()).buttonReleased(i+1);
			}
		}
	}
}
