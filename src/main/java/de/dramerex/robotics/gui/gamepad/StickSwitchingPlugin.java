/*
 * Cycles the plug-in bound to one stick of a gamepad panel: the constructor binds the first list
 * entry, and each button release binds the next, wrapping to the first after the last.
 */
package de.dramerex.robotics.gui.gamepad;

import java.util.List;

public class StickSwitchingPlugin extends GamepadPanelPlugin {

	private GamepadPanel parent;
	private GamepadPanel.StickType stickType;
	private List<GamepadPanelPlugin> plugins;

	private int index;

	public StickSwitchingPlugin(GamepadPanel parent, GamepadPanel.StickType stickType, List<GamepadPanelPlugin> plugins) {
		this("Switch", parent, stickType, plugins);
	}

	public StickSwitchingPlugin(String name, GamepadPanel parent, GamepadPanel.StickType stickType, List<GamepadPanelPlugin> plugins) {
		super(name);
		this.parent = parent;
		this.stickType = stickType;
		this.plugins = plugins;

		this.index = 0;
		// Needs a non-empty list, since index 0 is read here at construction.
		parent.setStickPlugin(stickType, plugins.get(index));
	}

	@Override
	public void buttonReleased(int button) {
		this.index++;
		if (index >= plugins.size()) {
			index = 0;
		}

		this.parent.setStickPlugin(stickType, plugins.get(index));
	}

}
