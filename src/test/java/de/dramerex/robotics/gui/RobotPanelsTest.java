/*
 * Builds each panel with ScitosPanelFactory or KoalaPanelFactory and shows it in its own JFrame.
 * It then starts the robot against a RobotDevice on localhost and waits until the widgets show the
 * robot's data, or until the robot takes up what the widgets send. Every test keeps the same
 * order: show the panel first, start the robot, then find widgets by type, label prefix or button
 * text. All widget access goes through onEdt. Polling goes through waitFor, which checks its
 * condition on the event dispatch thread every 20 ms for up to 10 s. ServiceConsoleTest imports
 * the package-private static helpers.
 */
package de.dramerex.robotics.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dramerex.robotics.gui.depth.CamCubeImagePanel;
import de.dramerex.robotics.head.HeadLightState;
import de.dramerex.robotics.head.HeadState;
import de.dramerex.robotics.robot.DefaultKoalaRobot;
import de.dramerex.robotics.robot.DefaultScitosRobot;
import de.dramerex.robotics.state.State;
import de.dramerex.robotics.velocity.Velocity;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.robot.RobotDevice;

/**
 * The robot panels as the frames' factories build them, shown in windows, against the robot
 * stand-in: a 10 m x 8 m room with the robot at (5, 4) heading along +x.
 */
class RobotPanelsTest {

	/**
	 * Big-endian, the same byte order that setUp passes to DefaultScitosRobot. JUnit Jupiter makes
	 * one test instance per test method, so each test gets a fresh device.
	 */
	private final RobotDevice device = new RobotDevice(ByteOrder.BIG_ENDIAN);
	/**
	 * Each frame opened by show, so that tearDown can dispose them all; it is only touched on the
	 * event dispatch thread.
	 */
	private final List<JFrame> frames = new ArrayList<>();
	private DefaultScitosRobot robot;
	private ScitosPanelFactory factory;

	@BeforeEach
	void setUp(@TempDir Path dir) throws Exception {
		// Started before the robot is built and before any test calls robot.start, so the device
		// runs for the whole test.
		device.start();
		// as DefaultScitosRobotFrame.main builds it, with a robot.properties that cuts the front scans at 4.5 m
		Path properties = Files.write(dir.resolve("robot.properties"), Collections.singletonList("laserscan.filter.range.maxrange=4.5"));
		// Besides the four flags, this constructor takes 1000 and the path of the properties file
		// written above. The range cut that the laser test expects comes from that file.
		robot = new DefaultScitosRobot("localhost", ByteOrder.BIG_ENDIAN, true, true, true, true, 1000, properties.toString());
		// The factory is built from the robot before it starts, and each test creates its panels
		// before calling robot.start.
		factory = new ScitosPanelFactory(robot);
	}

	@AfterEach
	void tearDown() throws Exception {
		// Frames are disposed on the event dispatch thread before the robot stops, and the finally
		// block closes the device even when disposal or stop throws.
		try {
			SwingUtilities.invokeAndWait(() -> frames.forEach(JFrame::dispose));
			robot.stop();
		} finally {
			device.close();
		}
	}

	@Test
	void posePanelShowsPositionHeadingInDegreesAndMileage() throws Exception {
		PosePanel panel = show(factory.createPosePanel(), 120, 120);
		robot.start();
		List<JTextField> fields = all(panel, JTextField.class);
		// Fields 0 and 1 are x and y with two decimals, so the start pose (5, 4) reads "5.00" and
		// "4.00".
		waitFor(() -> fields.get(0).getText().equals("5.00") && fields.get(1).getText().equals("4.00"));

		// Sends 0.2 translational and 0.5 rotational, stamped with the robot's own clock. Fields 2
		// and 3, heading and mileage, must then grow past 10 and 0.05.
		robot.getTargetVelocityContainer().add(State.of(robot.getTimeProvider().getTime(), new Velocity(0.2, 0.5)));
		// the heading is shown in degrees: in radians it would stay below 6.3
		waitFor(() -> number(fields.get(2)) > 10 && number(fields.get(3)) > 0.05);
	}

	/** The field's number; the panel sets its fields off the event dispatch thread, so one may be caught empty. */
	private static double number(JTextField field) {
		// Empty text gives NaN rather than a NumberFormatException, so every comparison in the
		// waitFor condition is false and polling goes on.
		String text = field.getText();
		return text.isEmpty() ? Double.NaN : Double.parseDouble(text);
	}

	@Test
	void laserComponentsShowTheRangeFilteredFrontScanAndTheBackScan() throws Exception {
		LaserComponent front = show(factory.createFrontLaserComponent(), 250, 250);
		LaserComponent back = show(factory.createBackLaserComponent(), 250, 250);
		robot.start();
		// beams cut at 4.5 m (no object within range) are grey, measured ones blue
		waitFor(() -> count(snapshot(front), Color.BLUE) > 0 && count(snapshot(front), Color.GRAY) > 0);
		// Only the front scan is range-cut, so once the back scan draws blue beams not one of its
		// pixels may be grey; this count runs on the event dispatch thread because snapshot paints
		// the component.
		waitFor(() -> count(snapshot(back), Color.BLUE) > 0);
		assertEquals(0, (int)onEdt(() -> count(snapshot(back), Color.GRAY)));
	}

	@Test
	void batteryPanelShowsTheBatteryState() throws Exception {
		BatteryPanel panel = show(factory.createBatteryPanel(), 200, 130);
		robot.start();
		JProgressBar charge = all(panel, JProgressBar.class).get(0);
		// text returns "" until a label starting with the prefix exists, so the check fails and
		// polling continues instead of throwing.
		waitFor(() -> text(panel, "Charger status: ").equals("Charger status: 0"));
		// The bar must match the charge in the robot's latest battery state, read from the
		// provider rather than from the panel.
		waitFor(() -> charge.getValue() == robot.getBatteryStateProvider().get().getData().getCharge());
		onEdt(() -> {
			// the stand-in's battery discharges
			assertTrue(charge.getString().startsWith("< ") && charge.getString().contains(String.valueOf(charge.getValue())));
			assertTrue(text(panel, "Remaining: ").matches("Remaining: \\d+ min"));
			assertTrue(text(panel, "Voltage: ").startsWith("Voltage: 26"));
			return null;
		});
	}

	@Test
	void bumperPanelShowsAnActivatedBumperAndResetsIt() throws Exception {
		BumperPanel panel = show(factory.createBumperPanel(), 150, 80);
		robot.start();
		// button throws NoSuchElementException if no button has this exact text. Reset is expected
		// to stay disabled while the bumper is not activated.
		AbstractButton reset = button(panel, "Reset bumper");
		waitFor(() -> text(panel, "Bumper ").equals("Bumper deactivated") && !reset.isEnabled());

		// into the wall 4.7 m ahead, then stop
		drive(5);
		waitFor(() -> text(panel, "Bumper ").equals("Bumper activated") && reset.isEnabled());
		// The velocity target is set to zero, and the test waits until the robot reports a stop,
		// so Reset is pressed with the robot at rest.
		drive(0);
		waitFor(() -> robot.getVelocityProvider().get().getData().getTranslational() == 0);

		onEdt(() -> click(reset));
		waitFor(() -> text(panel, "Bumper ").equals("Bumper deactivated") && !reset.isEnabled());
	}

	@Test
	void omniImagePanelShowsTheCameraImage() throws Exception {
		ColorImagePanel panel = show(factory.createOmniImagePanel(), 230, 240);
		robot.start();
		// red ahead in the first column, cyan behind in the middle one
		waitFor(() -> panel.getPreferredSize().equals(new Dimension(64, 32)) && snapshot(panel).getRGB(0, 0) == 0xFFFF3333
				&& snapshot(panel).getRGB(32, 0) == 0xFF33FFFF);
	}

	@Test
	void camCubeImagePanelShowsTheIntensityOfTheProcessedImages() throws Exception {
		CamCubeImagePanel panel = show(factory.createCamCubeImagePanel(), 250, 270);
		robot.start();
		// The first ImagePanel in depth-first order inside the CamCube panel. Its preferred size
		// becoming 64 x 64 shows that an image has arrived.
		ImagePanel image = all(panel, ImagePanel.class).get(0);
		waitFor(() -> image.getPreferredSize().equals(new Dimension(64, 64)));
		onEdt(() -> click(button(panel, "Intensity")));
		// the stand-in's intensity is a checkerboard of 8 x 8 pixels
		waitFor(() -> {
			BufferedImage shown = snapshot(image);
			return shown.getRGB(0, 0) != shown.getRGB(8, 0) && shown.getRGB(0, 0) == shown.getRGB(16, 0)
					&& shown.getRGB(0, 0) == shown.getRGB(8, 8);
		});
	}

	@Test
	void manualSteeringPadSendsVelocitiesWhileHeldAndZeroOnRelease() throws Exception {
		ManualSteeringComponent steering = show(factory.createManualSteeringComponent(), 250, 200);
		robot.start();
		// With the Scitos factory, a press halfway up is expected to give 0.5 m/s translational,
		// read back from the robot's velocity provider.
		checkSteering(steering, robot.getVelocityProvider()::get, 0.5);
	}

	@Test
	void koalaPanelsShowPoseAndScanAndSteer() throws Exception {
		// This robot is made, started and stopped inside the test, since setUp and tearDown only
		// manage the Scitos robot. Its frames still go into frames and are disposed in tearDown.
		DefaultKoalaRobot koala = new DefaultKoalaRobot("localhost");
		KoalaPanelFactory koalaFactory = new KoalaPanelFactory(koala);
		PosePanel pose = show(koalaFactory.createPosePanel(), 120, 120);
		LaserComponent laser = show(koalaFactory.createLaserComponent(), 250, 250);
		ManualSteeringComponent steering = show(koalaFactory.createManualSteeringComponent(), 250, 200);
		try {
			koala.start();
			waitFor(() -> all(pose, JTextField.class).get(0).getText().equals("5.00"));
			waitFor(() -> count(snapshot(laser), Color.BLUE) > 0);
			// the Koala factory halves the translational velocity
			checkSteering(steering, koala.getVelocityProvider()::get, 0.25);
		} finally {
			// Stopped in finally, so a failed wait does not leave the robot running.
			koala.stop();
		}
	}

	/** Presses the pad halfway up, drags it halfway left and releases it; the labels show the robot's velocity. */
	private void checkSteering(ManualSteeringComponent steering, Callable<State<Velocity>> velocity, double translational) throws Exception {
		// The pad is taken to be the last child of the steering component.
		JComponent pad = (JComponent)steering.getComponent(steering.getComponentCount() - 1);
		mouse(pad, MouseEvent.MOUSE_PRESSED, 50, 25);
		// The labels must show the expected translational value and zero rotation before the
		// robot's own velocity is compared.
		waitFor(() -> shows(steering, translational, 0));
		assertEquals(translational, velocity.call().getData().getTranslational(), 1e-6);
		mouse(pad, MouseEvent.MOUSE_DRAGGED, 25, 50);
		// The drag to (25, 50) must give zero translation and 0.5 rotation with both factories.
		// Only the translational value differs between them.
		waitFor(() -> shows(steering, 0, 0.5));
		mouse(pad, MouseEvent.MOUSE_RELEASED, 25, 50);
		waitFor(() -> shows(steering, 0, 0));
		// After release, the robot's rotational velocity must be back at zero as well.
		assertEquals(0, velocity.call().getData().getRotational(), 1e-6);
	}

	private static boolean shows(ManualSteeringComponent steering, double translational, double rotational) throws Exception {
		DecimalFormat format = new DecimalFormat("0.00");
		// "R. velocity: " is exactly 13 characters, so a label of that length carries no number
		// yet. Returning false keeps waitFor polling instead of letting parse fail.
		if (text(steering, "R. velocity: ").length() == 13) {
			return false;
		}
		// substring(13) drops the 13-character prefix of either label, and the two-decimal format
		// parses the rest; for example "T. velocity: 0.50" gives 0.5.
		return Math.abs(format.parse(text(steering, "T. velocity: ").substring(13)).doubleValue() - translational) < 1e-6
				&& Math.abs(format.parse(text(steering, "R. velocity: ").substring(13)).doubleValue() - rotational) < 1e-6;
	}

	@Test
	void headLightPanelSendsModeBrightnessAndIntervalAndShowsThemAfterARestart() throws Exception {
		// built before the start, as in the frame
		HeadLightPanel panel = show(factory.createHeadLightPanel(), 300, 200);
		robot.start();
		@SuppressWarnings("unchecked")
		JComboBox<HeadLightState.Mode> mode = all(panel, JComboBox.class).get(0);
		JSlider brightness = all(panel, JSlider.class).get(0);
		JSpinner interval = all(panel, JSpinner.class).get(0);
		// The combo box is expected to be enabled once the robot's head-light state has arrived,
		// with the mode at OFF.
		waitFor(() -> mode.isEnabled() && mode.getSelectedItem() == HeadLightState.Mode.OFF);
		// Copy-on-write, because the observer may add states while waitFor reads the list on the
		// event dispatch thread.
		List<HeadLightState> sent = new CopyOnWriteArrayList<>();
		// Registered only after the initial state is shown, so just the three changes below are
		// recorded.
		robot.getTargetHeadLightStateContainer().addObserver(state -> sent.add(state.getData()));

		onEdt(() -> {
			mode.setSelectedItem(HeadLightState.Mode.BLINKING);
			// Slider value 50 is expected to reach the robot as brightness 0.5, as the next check
			// shows.
			brightness.setValue(50);
			interval.setValue(250);
			return null;
		});
		waitFor(() -> {
			HeadLightState light = robot.getHeadLightStateProvider().get().getData();
			return light.getMode() == HeadLightState.Mode.BLINKING && light.getBrightness() == 0.5 && light.getInterval() == 250;
		});
		// one state for each of the three changes
		waitFor(() -> sent.size() >= 3 && sent.get(sent.size() - 1).getInterval() == 250);
		// Exactly three: one state per changed widget, with no duplicates.
		assertEquals(3, sent.size());

		// While the robot is stopped, the widgets are set away from the robot's state. After the
		// restart they must show BLINKING, 50 and 250 again, taken from the robot rather than from
		// the local edits.
		robot.stop();
		onEdt(() -> {
			mode.setSelectedItem(HeadLightState.Mode.OFF);
			brightness.setValue(100);
			return null;
		});
		robot.start();
		waitFor(() -> mode.isEnabled() && mode.getSelectedItem() == HeadLightState.Mode.BLINKING && brightness.getValue() == 50
				&& interval.getValue().equals(250));
	}

	@Test
	void headPanelMovesHeadEyesAndEyelidsAndSwitchesRandomBlinking() throws Exception {
		HeadPanel panel = show(factory.createHeadPanel(), 350, 310);
		robot.start();
		// In panel order, slider 0 is head pan, slider 2 is eyes pan and slider 4 is the left
		// eyelid, as the label checks below confirm.
		List<JSlider> sliders = all(panel, JSlider.class);
		JCheckBox blinking = all(panel, JCheckBox.class).get(0);
		// enabled, and showing the robot's open eyelids
		waitFor(() -> sliders.get(0).isEnabled() && valueOf(panel, "Right eyelid:").equals("100.0%"));

		onEdt(() -> {
			// Values are in hundredths: 3000 shows as 30.0°, 1000 as 10.0° and 50 as 50.0%.
			sliders.get(0).setValue(3000);
			sliders.get(2).setValue(1000);
			sliders.get(4).setValue(50);
			blinking.setSelected(true);
			return null;
		});
		// the value labels show the states coming back from the robot
		waitFor(() -> valueOf(panel, "Head pan:").equals("30.0°") && valueOf(panel, "Eyes pan:").equals("10.0°")
				&& valueOf(panel, "Left eyelid:").equals("50.0%") && valueOf(panel, "Right eyelid:").equals("100.0%"));
		// Read from the robot's state provider, apart from the labels, so the random blinking flag
		// and the 30° pan are confirmed on the robot.
		HeadState head = robot.getHeadStateProvider().get().getData();
		assertTrue(head.isRandomEyeBlinking());
		assertEquals(30, head.getHeadPanDeflection().getDegrees(), 0.01);
	}

	@Test
	void ptuPanelPointsSetsSpeedsAndResets() throws Exception {
		PtuPanel panel = show(factory.createPtuPanel(), 300, 400);
		robot.start();
		AbstractButton set = button(panel, "Set");
		List<JTextField> fields = all(panel, JTextField.class);
		// Set is expected to become enabled once the robot is running.
		waitFor(set::isEnabled);

		onEdt(() -> {
			// Fields 0 and 1 take pan and tilt in degrees. They are filled and Set is pressed in
			// one event-dispatch task, so no refresh can come in between.
			fields.get(0).setText("30");
			fields.get(1).setText("-10");
			return click(set);
		});
		waitFor(() -> text(panel, "Pan deflection").equals("Pan deflection: 30.0°")
				&& text(panel, "Tilt deflection").equals("Tilt deflection: -10.0°"));

		onEdt(() -> click(button(panel, "Reset")));
		waitFor(() -> text(panel, "Pan deflection").equals("Pan deflection: 0.0°")
				&& text(panel, "Tilt deflection").equals("Tilt deflection: 0.0°"));

		// the pan speed slider, in hundredths of degrees per second
		onEdt(() -> {
			// Slider index 2; 2000 hundredths of a degree per second shows as 20.0°/s.
			all(panel, JSlider.class).get(2).setValue(2000);
			return null;
		});
		waitFor(() -> text(panel, "Pan speed").equals("Pan speed: 20.0°/s"));
	}

	private void drive(double translational) {
		// A pure translation, stamped with the robot's clock.
		robot.getTargetVelocityContainer().add(State.of(robot.getTimeProvider().getTime(), new Velocity(translational, 0)));
	}

	private <T extends JComponent> T show(T component, int width, int height) throws Exception {
		// The frame is built and recorded on the event dispatch thread and given an explicit size.
		// snapshot needs a nonzero component size, because BufferedImage rejects a width or height
		// of 0.
		onEdt(() -> {
			JFrame frame = new JFrame();
			frames.add(frame);
			frame.add(component);
			frame.setSize(width, height);
			frame.setVisible(true);
			return null;
		});
		return component;
	}

	/**
	 * Depth-first and pre-order, with root itself included, so get(0) is the first match in
	 * component order.
	 */
	static <T extends Component> List<T> all(Component root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Container) {
			for (Component child : ((Container)root).getComponents()) {
				found.addAll(all(child, type));
			}
		}
		return found;
	}

	/** The text of the first label that starts with the given prefix. */
	static String text(Component root, String prefix) {
		return all(root, JLabel.class).stream().map(JLabel::getText).filter(text -> text.startsWith(prefix)).findFirst().orElse("");
	}

	/** The text of the label that follows the label with the given text. */
	private static String valueOf(Component root, String label) {
		for (JLabel name : all(root, JLabel.class)) {
			if (name.getText().equals(label)) {
				Container parent = name.getParent();
				// Stops one short of the end so that i + 1 stays in range. The next component is
				// cast to JLabel, and anything else throws ClassCastException. Without a match the
				// result is "".
				for (int i = 0; i < parent.getComponentCount() - 1; i++) {
					if (parent.getComponent(i) == name) {
						return ((JLabel)parent.getComponent(i + 1)).getText();
					}
				}
			}
		}
		return "";
	}

	static AbstractButton button(Component root, String text) {
		return all(root, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	/**
	 * Returns Void so that it can be the result of an onEdt Callable.
	 */
	static Void click(AbstractButton button) {
		button.doClick();
		return null;
	}

	private static void mouse(JComponent target, int id, int x, int y) throws Exception {
		onEdt(() -> {
			// Pressed and dragged events carry BUTTON1_DOWN_MASK, and the release carries none.
			// Each is dispatched straight to the target with a click count of 1.
			target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(),
					id == MouseEvent.MOUSE_RELEASED ? 0 : MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
			return null;
		});
	}

	private static BufferedImage snapshot(JComponent component) {
		// Paints into an RGB image of the component's current size, so it must run on the event
		// dispatch thread after the frame has laid the component out.
		BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_RGB);
		component.paint(image.getGraphics());
		return image;
	}

	private static int count(BufferedImage image, Color color) {
		int count = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				// Only exact RGB matches count, so blended edge pixels of a beam are not counted.
				count += image.getRGB(x, y) == color.getRGB() ? 1 : 0;
			}
		}
		return count;
	}

	static <T> T onEdt(Callable<T> task) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		// invokeAndWait blocks until the task is done and throws an Error if called from the event
		// dispatch thread itself.
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(task.call());
			} catch (Exception e) {
				// Exceptions are stored and rethrown unchanged on the caller's thread. Errors such
				// as failed assertions are not caught here; they reach the caller wrapped in the
				// InvocationTargetException of invokeAndWait.
				failure.set(e);
			}
		});
		if (failure.get() != null) {
			throw failure.get();
		}
		return result.get();
	}

	/** Waits up to 10 s for the condition, checked on the event dispatch thread. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		// The condition is checked before any sleep, so one that already holds returns at once.
		// The timeout assertion fails only after a false check past the 10000 ms deadline, which
		// allows about 500 checks at the 20 ms pace.
		while (!onEdt(condition)) {
			assertTrue(System.currentTimeMillis() < deadline, "timed out");
			Thread.sleep(20);
		}
	}
}
