package de.dramerex.robotics.gui.gamepad;

import static de.dramerex.robotics.gui.gamepad.GamepadTests.apply;
import static de.dramerex.robotics.gui.gamepad.GamepadTests.await;
import static de.dramerex.robotics.gui.gamepad.GamepadTests.choice;
import static de.dramerex.robotics.gui.gamepad.GamepadTests.click;
import static de.dramerex.robotics.gui.gamepad.GamepadTests.find;
import static de.dramerex.robotics.gui.gamepad.GamepadTests.internalFrame;
import static de.dramerex.robotics.gui.gamepad.GamepadTests.near;
import static de.dramerex.robotics.gui.gamepad.GamepadTests.onEdt;
import static de.dramerex.robotics.gui.gamepad.GamepadTests.pick;
import static de.dramerex.robotics.gui.gamepad.GamepadTests.record;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.dramerex.robotics.gui.DefaultKoalaRobotFrame;
import de.dramerex.robotics.gui.KoalaPanelFactory;
import de.dramerex.robotics.robot.DefaultKoalaRobot;
import de.dramerex.robotics.velocity.Velocity;

import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Driving with the gamepad in the Koala program: its frame, built as its main does, with the
 * stand-in gamepad. Commands are read from the robot's target velocity container.
 */
class KoalaGamepadTest {

	static {
		GamepadTests.useStandIn();
	}

	@TempDir
	Path dir;

	@Test
	void leftStickSteersWithCruiseControlOrDrives() throws Exception {
		DefaultKoalaRobot robot = new DefaultKoalaRobot("localhost");
		// A one-element array lets the lambda on the event thread hand the frame back to the test
		// thread.
		DefaultKoalaRobotFrame[] frame = new DefaultKoalaRobotFrame[1];
		onEdt(() -> {
			frame[0] = new DefaultKoalaRobotFrame(robot, new KoalaPanelFactory(robot), this.dir.resolve("gui.properties").toString());
			frame[0].setSize(1000, 760);
			frame[0].setVisible(true);
		});
		GamepadPanel panel = frame[0].getGamepadPanel();
		BlockingQueue<Velocity> commands = record(robot.getTargetVelocityContainer());
		try {
			// ignored until external steering is allowed
			apply("y -0.8");
			assertNull(commands.poll(300, TimeUnit.MILLISECONDS));

			JCheckBox external = find(internalFrame(frame[0], "Manual Steering"), JCheckBox.class).get(0);
			onEdt(external::doClick);
			apply("y -1");
			// full forward, scaled by the Koala's 0.5
			await(commands, v -> near(0.5, v.getTranslational()) && near(0, v.getRotational()), "forward command");

			// cruise control holds the speed with the stick let go, until button 1 ends it
			click(1);
			// Drops the commands sent while cruise control was being switched on, so the next
			// await only sees commands sent after the stick is let go.
			commands.clear();
			apply("y 0");
			await(commands, v -> near(0.5, v.getTranslational()), "cruising command");
			click(1);
			await(commands, v -> near(0, v.getTranslational()) && near(0, v.getRotational()), "stop after cruise control");

			// Choice 0 is the left stick; with "Drive" it is expected to map x 1 and y -1 to
			// translational 0.5 and rotational -1.
			pick(choice(panel, 0), "Drive");
			apply("x 1");
			apply("y -1");
			await(commands, v -> near(0.5, v.getTranslational()) && near(-1, v.getRotational()), "drive command");
		} finally {
			GamepadTests.centre();
			panel.setGamepadActive(false);
			onEdt(frame[0]::dispose);
		}
	}
}
