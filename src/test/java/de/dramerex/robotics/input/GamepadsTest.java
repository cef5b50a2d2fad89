package de.dramerex.robotics.input;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dramerex.robotics.input.FakeController.FakeComponent;

import net.java.games.input.Component.Identifier.Axis;
import net.java.games.input.Controller;
import net.java.games.input.ControllerEnvironment;

import org.junit.jupiter.api.Test;

class GamepadsTest {

	@Test
	void givesNullWhenNoControllerIsAGamepadWithTwoSticks() {
		// JInput reads these on its first scan: no native platform plug-in, only the one below.
		System.setProperty("jinput.useDefaultPlugin", "false");
		System.setProperty("jinput.plugins", Environment.class.getName());

		assertNull(Gamepads.getGamepad());
		assertTrue(Environment.asked, "JInput scanned its controllers before this test");
	}

	/**
	 * Offers a keyboard with stick axes and a gamepad without a right stick.
	 */
	public static final class Environment extends ControllerEnvironment {

		static volatile boolean asked;

		@Override
		public Controller[] getControllers() {
			asked = true;
			return new Controller[] {
					new FakeController("Keyboard", Controller.Type.KEYBOARD, new FakeComponent(Axis.X), new FakeComponent(Axis.Y),
							new FakeComponent(Axis.RX), new FakeComponent(Axis.RY)),
					new FakeController("One-stick pad", Controller.Type.GAMEPAD, new FakeComponent(Axis.X), new FakeComponent(Axis.Y)) };
		}

		@Override
		public boolean isSupported() {
			return true;
		}
	}
}
