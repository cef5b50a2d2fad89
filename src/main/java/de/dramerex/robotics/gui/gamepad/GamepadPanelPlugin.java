package de.dramerex.robotics.gui.gamepad;

/**
 * Base class of the plug-ins a {@link GamepadPanel} binds to sticks and buttons. The hooks do
 * nothing by default and are called on the panel's polling thread.
 */
public abstract class GamepadPanelPlugin {

	private final String name;

	/**
	 * Constructs a plug-in.
	 *
	 * @param name the name shown in the plug-in choices
	 */
	protected GamepadPanelPlugin(String name) {
		this.name = name;
	}

	/**
	 * Returns the name of the plug-in.
	 *
	 * @return the name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Called when a button bound to this plug-in is pressed.
	 *
	 * @param button the 1-based button number
	 */
	public void buttonPressed(int button) {
	}

	/**
	 * Called when a button bound to this plug-in is released.
	 *
	 * @param button the 1-based button number
	 */
	public void buttonReleased(int button) {
	}

	/**
	 * Called when the deflection of a stick bound to this plug-in changes, and with (0, 0) when
	 * the gamepad is switched off.
	 *
	 * @param type the stick
	 * @param x the horizontal deflection in -1 to 1, right is positive
	 * @param y the vertical deflection in -1 to 1, up is negative
	 */
	public void stickDeflectionChanged(GamepadPanel.StickType type, float x, float y) {
	}

	/**
	 * Returns the name, which combo boxes show.
	 */
	@Override
	public String toString() {
		return getName();
	}
}
