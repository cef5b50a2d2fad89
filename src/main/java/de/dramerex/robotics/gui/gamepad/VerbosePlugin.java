/*
 * Prints each button press, button release and stick deflection, with its values, to standard
 * output.
 */
package de.dramerex.robotics.gui.gamepad;

public class VerbosePlugin extends GamepadPanelPlugin {

	public VerbosePlugin() {
		super("Verbose-Plugin");
	}

	@Override
	public void buttonPressed(int button) {
		System.out.println("Button " + button + " pressed");
	}

	@Override
	public void buttonReleased(int button) {
		System.out.println("Button " + button + " released");
	}

	@Override
	public void stickDeflectionChanged(GamepadPanel.StickType type, float x, float y) {
		System.out.println(type + " stick deflection: " + x + ", " + y);
	}

}
