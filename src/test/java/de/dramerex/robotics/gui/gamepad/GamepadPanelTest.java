/*
 * Checks that a GamepadPanel polling a fake controller forwards stick deflections and button
 * changes to the plug-ins bound to them. One anonymous plug-in turns every callback into a string
 * in a shared queue, and the test reads these in order, waiting up to two seconds for each. The
 * recorder is registered and bound before the panel is switched on, and after it is switched off
 * the test expects one neutral stick event and then silence.
 */
package de.dramerex.robotics.gui.gamepad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.dramerex.robotics.input.FakeController;
import de.dramerex.robotics.input.FakeController.FakeComponent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.java.games.input.Component.Identifier.Axis;
import net.java.games.input.Component.Identifier.Button;
import net.java.games.input.Controller;

import org.junit.jupiter.api.Test;

class GamepadPanelTest {

	private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

	@Test
	void forwardsStickAndButtonChangesToTheBoundPlugins() throws InterruptedException {
		FakeComponent x = new FakeComponent(Axis.X);
		FakeComponent y = new FakeComponent(Axis.Y);
		FakeComponent rx = new FakeComponent(Axis.RX);
		FakeComponent ry = new FakeComponent(Axis.RY);
		// a held trigger, which must not be taken for the right stick
		FakeComponent z = new FakeComponent(Axis.Z);
		z.value = 1f;
		FakeComponent button2 = new FakeComponent(Button._1);
		// Button._0 comes first and button2 (Button._1) second; the test expects the second button
		// to be reported as 2, so button numbers here start at 1.
		Controller pad = new FakeController("Pad", Controller.Type.GAMEPAD, x, y, z, rx, ry, new FakeComponent(Button._0), button2);

		GamepadPanel panel = new GamepadPanel(pad);
		GamepadPanelPlugin recorder = new GamepadPanelPlugin("Recorder") {
			@Override
			public void stickDeflectionChanged(GamepadPanel.StickType type, float x, float y) {
				events.add(type + " " + x + " " + y);
			}

			@Override
			public void buttonPressed(int button) {
				events.add("pressed " + button);
			}

			@Override
			public void buttonReleased(int button) {
				events.add("released " + button);
			}
		};
		panel.addStickPlugin(recorder);
		panel.addButtonPlugin(recorder);
		panel.setStickPlugin(GamepadPanel.StickType.LEFT, recorder);
		panel.setStickPlugin(GamepadPanel.StickType.RIGHT, recorder);
		// Only button 2 is bound, so only its presses and releases should reach the recorder.
		panel.setButtonPlugin(2, recorder);

		x.value = 0.8f;
		y.value = -0.6f;
		// noise inside the dead zone
		rx.value = 0.05f;
		// The stick values are set before activation, so the first poll must already see them; the
		// right stick stays silent because rx sits in the dead zone and z is not read as the right
		// stick.
		panel.setGamepadActive(true);
		assertEquals("LEFT 0.8 -0.6", next());

		button2.value = 1f;
		assertEquals("pressed 2", next());
		button2.value = 0f;
		assertEquals("released 2", next());

		panel.setGamepadActive(false);
		// Switching off is expected to send the left stick back to neutral once, and the 300 ms
		// poll below checks that nothing else follows.
		assertEquals("LEFT 0.0 0.0", next());
		assertNull(this.events.poll(300, TimeUnit.MILLISECONDS));
	}

	/**
	 * Returns null after two seconds without an event, so a missing event fails the assertEquals
	 * instead of blocking the test.
	 */
	private String next() throws InterruptedException {
		return this.events.poll(2, TimeUnit.SECONDS);
	}
}
