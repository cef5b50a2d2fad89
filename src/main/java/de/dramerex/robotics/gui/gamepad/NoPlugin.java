/*
 * Placeholder choice labelled "None" that overrides no plugin callbacks.
 */
package de.dramerex.robotics.gui.gamepad;

final class NoPlugin extends GamepadPanelPlugin {

	public NoPlugin() {
		super("None");
	}
}
