/*
 * Runs the service console that ScitosPanelFactory builds against a RobotDevice. The test
 * connects, sends one command with the button and one with Enter, and checks the replies in the
 * history area. It then walks the command history with Up and Down and disconnects. Widgets are
 * changed and read through onEdt and waitFor from RobotPanelsTest, and key presses go straight to
 * the command field.
 */
package de.dramerex.robotics.gui;

import static de.dramerex.robotics.gui.RobotPanelsTest.all;
import static de.dramerex.robotics.gui.RobotPanelsTest.button;
import static de.dramerex.robotics.gui.RobotPanelsTest.click;
import static de.dramerex.robotics.gui.RobotPanelsTest.onEdt;
import static de.dramerex.robotics.gui.RobotPanelsTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.dramerex.robotics.robot.DefaultScitosRobot;

import java.awt.event.KeyEvent;
import java.nio.ByteOrder;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import stubs.robot.RobotDevice;

class ServiceConsoleTest {

	@Test
	void sendsTypedCommandsShowsRepliesAndKeepsAHistory() throws Exception {
		RobotDevice device = new RobotDevice(ByteOrder.BIG_ENDIAN);
		device.start();
		// as DefaultScitosRobotFrame builds it; the robot itself need not run
		ServiceConsole console = new ScitosPanelFactory(new DefaultScitosRobot("localhost", ByteOrder.BIG_ENDIAN, true, true, true, true))
				.createServiceConsole();
		JFrame frame = onEdt(() -> {
			JFrame window = new JFrame();
			window.add(console);
			window.setSize(400, 250);
			window.setVisible(true);
			return window;
		});
		try {
			JTextArea history = all(console, JTextArea.class).get(0);
			JTextField command = all(console, JTextField.class).get(0);
			AbstractButton send = button(console, "Send");
			onEdt(() -> click(button(console, "Connect")));
			// Send is expected to be enabled only once the connection is made.
			waitFor(() -> send.isEnabled() && history.getText().equals("CONNECTED\n"));

			onEdt(() -> {
				command.setText("get battery");
				// Down before anything was sent keeps the typed text
				key(command, KeyEvent.VK_DOWN);
				assertEquals("get battery", command.getText());
				return click(send);
			});
			onEdt(() -> {
				command.setText("stop");
				// Enter sends as well
				return key(command, KeyEvent.VK_ENTER);
			});
			// Two orders are accepted, because the first reply may arrive before or after the
			// second command is echoed.
			waitFor(() -> history.getText().equals("CONNECTED\nget battery\nstop\n> OK get battery\n> OK stop\n")
					|| history.getText().equals("CONNECTED\nget battery\n> OK get battery\nstop\n> OK stop\n"));
			// The field is cleared after each send.
			assertEquals("", command.getText());

			// Up walks back through the sent commands, Down returns to the draft
			onEdt(() -> {
				command.setText("draft");
				key(command, KeyEvent.VK_UP);
				assertEquals("stop", command.getText());
				key(command, KeyEvent.VK_UP);
				assertEquals("get battery", command.getText());
				key(command, KeyEvent.VK_DOWN);
				key(command, KeyEvent.VK_DOWN);
				assertEquals("draft", command.getText());
				return click(button(console, "Disconnect"));
			});
			// button throws if no Connect button exists, so this check passes only once the button
			// text is back to Connect.
			waitFor(() -> history.getText().endsWith("DISCONNECTED\n") && !send.isEnabled()
					&& button(console, "Connect") != null);
		} finally {
			// The frame is disposed and the device closed even when an assertion fails.
			onEdt(() -> {
				frame.dispose();
				return null;
			});
			device.close();
		}
	}

	private static Void key(JTextField field, int code) {
		// Only a KEY_PRESSED event with CHAR_UNDEFINED is sent, no typed or released event.
		// Returns Void for use inside onEdt.
		field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
		return null;
	}
}
