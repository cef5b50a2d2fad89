package de.dramerex.robotics.input;

import net.java.games.input.Controller;
import net.java.games.input.ControllerEnvironment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds the gamepad attached to this machine.
 */
public final class Gamepads {

	private static final Logger log = LoggerFactory.getLogger(Gamepads.class);

	private Gamepads() {
	}

	/**
	 * Returns the first gamepad or joystick JInput finds that has two sticks. This never throws,
	 * since robot frames call it while they are built: if JInput or its native part cannot be
	 * used, it logs the cause and returns null.
	 *
	 * @return the gamepad, or null if there is none
	 */
	public static Gamepad getGamepad() {
		try {
			for (Controller controller : ControllerEnvironment.getDefaultEnvironment().getControllers()) {
				if (controller.getType() == Controller.Type.GAMEPAD || controller.getType() == Controller.Type.STICK) {
					try {
						return new DefaultGamepad(controller);
					} catch (IllegalArgumentException e) {
						log.info("Skipping controller: " + e.getMessage());
					}
				}
			}
		} catch (Throwable t) {
			log.warn("Gamepads are not available", t);
		}
		return null;
	}
}
