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
import static de.dramerex.robotics.gui.gamepad.GamepadTests.selected;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dramerex.robotics.bumper.BumperReset;
import de.dramerex.robotics.gui.DefaultScitosRobotFrame;
import de.dramerex.robotics.gui.ScitosPanelFactory;
import de.dramerex.robotics.head.HeadLightState;
import de.dramerex.robotics.head.HeadState;
import de.dramerex.robotics.ptu.PtuDeflection;
import de.dramerex.robotics.robot.DefaultScitosRobot;
import de.dramerex.robotics.velocity.Velocity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.ByteOrder;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;

import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.robot.RobotDevice;

/**
 * The gamepad jobs of the SCITOS program: its frame, built as its main does, with the gamepad and
 * the robot replaced by their stand-ins.
 */
class ScitosGamepadTest {

	static {
		// Runs at class load, before the frame in start lets JInput scan for controllers.
		GamepadTests.useStandIn();
	}

	@TempDir
	Path dir;

	private RobotDevice device;
	private DefaultScitosRobot robot;
	private DefaultScitosRobotFrame frame;
	private GamepadPanel panel;

	@BeforeEach
	void start() throws Exception {
		this.device = new RobotDevice(ByteOrder.BIG_ENDIAN);
		this.device.start();
		this.robot = new DefaultScitosRobot("localhost", ByteOrder.BIG_ENDIAN, true, true, true, true);
		onEdt(() -> {
			this.frame = new DefaultScitosRobotFrame(this.robot, new ScitosPanelFactory(this.robot), this.dir.resolve("gui.properties").toString());
			this.frame.setSize(1000, 760);
			this.frame.setVisible(true);
		});
		this.robot.start();
		this.panel = this.frame.getGamepadPanel();
	}

	@AfterEach
	void stop() throws Exception {
		GamepadTests.centre();
		if (this.panel != null) {
			// the panel polls until the JVM ends; switched off, it leaves later tests alone
			this.panel.setGamepadActive(false);
		}
		onEdt(() -> this.frame.dispose());
		this.robot.stop();
		this.device.close();
	}

	@Test
	void rightStickPansThePtu() throws Exception {
		assertNotNull(this.panel, "Gamepad panel");
		JInternalFrame gamepadFrame = internalFrame(this.frame, "Gamepad");
		assertTrue(gamepadFrame.isVisible() && SwingUtilities.isDescendingFrom(this.panel, gamepadFrame));

		BlockingQueue<PtuDeflection> commands = record(this.robot.getTargetPtuDeflectionContainer());
		// Waits for a reported deflection before moving the stick, so the check below does not
		// start before the robot has reported one.
		await(() -> this.robot.getPtuDeflectionProvider().has(), "PTU deflection known");
		apply("rx 1");
		// Full right deflection (rx 1) is expected to aim the pan at the start of its interval.
		await(commands, c -> near(c.getConfiguration().getPanInterval().getStart().getRadians(), c.getPanDeflection().getRadians()),
				"PTU command to the pan start");
		// the robot turns the PTU that way
		await(() -> this.robot.getPtuDeflectionProvider().get().getData().getPanDeflection().getRadians() < -0.2, "PTU panned");
	}

	@Test
	void button6SwitchesTheRightStickToTheHeadAndButton8ToTheEyes() throws Exception {
		BlockingQueue<HeadState> commands = record(this.robot.getTargetHeadStateContainer());
		await(() -> this.robot.getHeadStateProvider().has(), "head state known");

		click(6);
		// Choice 1 is the right stick; clicking button 6 is expected to move it to the "Head"
		// plug-in.
		await(() -> selected(choice(this.panel, 1)).equals("Head"), "right stick on the head");
		apply("rx 1");
		await(commands, c -> near(c.getConfiguration().getHeadPanInterval().getStart().getRadians(), c.getHeadPanDeflection().getRadians()),
				"head command to the pan start");
		apply("rx 0");

		apply("button 8 1");
		// the press gives no sign of its own; let the panel poll it before the stick moves
		Thread.sleep(200);
		apply("rx -1");
		// With button 8 held, rx -1 is expected to aim the eyes at the end of their pan interval
		// while the head does not follow.
		HeadState eyes = await(commands, c -> near(c.getConfiguration().getEyePanInterval().getEnd().getRadians(), c.getEyePanDeflection().getRadians()),
				"eye command to the pan end");
		assertFalse(near(eyes.getConfiguration().getHeadPanInterval().getEnd().getRadians(), eyes.getHeadPanDeflection().getRadians()), "head stays");

		apply("button 8 0");
		apply("rx 0");
		click(6);
		// A second click of button 6 is expected to give the right stick back to the PTU.
		await(() -> selected(choice(this.panel, 1)).equals("Pan/tilt unit"), "right stick back on the PTU");
	}

	@Test
	void button5ResetsTheBumperAndABoundButtonCyclesTheHeadLights() throws Exception {
		BlockingQueue<BumperReset> resets = record(this.robot.getBumperResetContainer());
		apply("button 5 1");
		// Holding button 5 is expected to send a reset to the bumper container.
		await(resets, BumperReset::isReset, "bumper reset");
		apply("button 5 0");

		BlockingQueue<HeadLightState> lights = record(this.robot.getTargetHeadLightStateContainer());
		// Choice 1 + 3 is the one for button 3; each click is expected to step the lights, first
		// to ON, then to BLINKING.
		pick(choice(this.panel, 1 + 3), "Head lights");
		click(3);
		await(lights, l -> l.getMode() == HeadLightState.Mode.ON, "head lights on");
		await(() -> this.robot.getHeadLightStateProvider().has()
				&& this.robot.getHeadLightStateProvider().get().getData().getMode() == HeadLightState.Mode.ON, "robot lights on");
		click(3);
		await(lights, l -> l.getMode() == HeadLightState.Mode.BLINKING, "head lights blinking");
	}

	@Test
	void leftStickDrivesOnceExternalSteeringIsTicked() throws Exception {
		BlockingQueue<Velocity> commands = record(this.robot.getTargetVelocityContainer());
		JCheckBox external = find(internalFrame(this.frame, "Manual Steering"), JCheckBox.class).get(0);
		onEdt(external::doClick);
		apply("y -1");
		// Full forward here is expected to give translational 1, where the Koala test expects 0.5.
		await(commands, v -> near(1, v.getTranslational()) && near(0, v.getRotational()), "forward command");
		await(() -> this.robot.getVelocityProvider().has() && this.robot.getVelocityProvider().get().getData().getTranslational() > 0.5,
				"robot driving");
	}

	@Test
	void remappedPluginsPrintEventsUntilTheGamepadIsSwitchedOff() throws Exception {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// The output is captured with autoflush on, so the awaits see each line as soon as it is
		// printed; the finally block restores System.out.
		System.setOut(new PrintStream(printed, true));
		try {
			pick(choice(this.panel, 1), "Verbose-Plugin");
			pick(choice(this.panel, 1 + 2), "Verbose-Plugin");
			apply("rx 1");
			apply("button 2 1");
			await(() -> printed.toString().contains("RIGHT stick deflection: 1.0, 0.0") && printed.toString().contains("Button 2 pressed"), "events printed");

			// The first check box in the panel is taken as the on/off switch of the gamepad.
			JCheckBox active = find(this.panel, JCheckBox.class).get(0);
			onEdt(active::doClick);
			// switched off, the bound plug-ins hear neutral values once
			await(() -> printed.toString().contains("RIGHT stick deflection: 0.0, 0.0") && printed.toString().contains("Button 2 released"), "neutral values");
			// Only output after this point is searched, so the neutral values printed on switching
			// off do not count.
			int seen = printed.size();
			apply("rx -1");
			Thread.sleep(300);
			assertFalse(printed.toString().substring(seen).contains("stick deflection"), "events while switched off");

			onEdt(active::doClick);
			// After switching on again, the stick value set while off is expected to be reported.
			await(() -> printed.toString().contains("RIGHT stick deflection: -1.0, 0.0"), "events after switching on");
		} finally {
			System.setOut(out);
		}
	}
}
