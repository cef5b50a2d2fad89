package de.dramerex.robotics.input;

/**
 * A gamepad with buttons and at least two analog sticks. Stick 0 is the left stick and stick 1 the
 * right stick. The values read from sticks and buttons are those of the last successful
 * {@link #poll()}.
 */
public interface Gamepad {

	/**
	 * An analog stick with two axes.
	 */
	interface Stick {

		/**
		 * Returns the name of the stick.
		 *
		 * @return the name
		 */
		String getName();

		/**
		 * Returns the horizontal axis; right is positive.
		 *
		 * @return the x axis
		 */
		Axis getX();

		/**
		 * Returns the vertical axis; up is negative.
		 *
		 * @return the y axis
		 */
		Axis getY();
	}

	/**
	 * One axis of a stick.
	 */
	interface Axis {

		/**
		 * Returns the deflection in -1 to 1. Values inside the dead zone are returned as 0.
		 *
		 * @return the deflection
		 */
		float getDeflection();
	}

	/**
	 * A digital button.
	 */
	interface Button {

		/**
		 * Returns the name of the button.
		 *
		 * @return the name
		 */
		String getName();

		/**
		 * Returns whether the button is held down.
		 *
		 * @return true if pressed
		 */
		boolean isPressed();
	}

	/**
	 * Returns the name of the gamepad.
	 *
	 * @return the name
	 */
	String getName();

	/**
	 * Returns the number of buttons. It does not change over the life of the gamepad.
	 *
	 * @return the number of buttons
	 */
	int getButtonCount();

	/**
	 * Returns a button.
	 *
	 * @param index the 0-based index, below {@link #getButtonCount()}
	 * @return the button
	 */
	Button getButton(int index);

	/**
	 * Returns a stick: 0 is the left stick, 1 the right stick.
	 *
	 * @param index the stick index
	 * @return the stick
	 */
	Stick getStick(int index);

	/**
	 * Reads the current state of the device.
	 *
	 * @return false if the gamepad is not valid anymore
	 */
	boolean poll();
}
