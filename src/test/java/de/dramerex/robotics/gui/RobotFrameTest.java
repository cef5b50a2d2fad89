/*
 * Builds the Scitos and Koala robot frames on the Swing thread and checks several things: their
 * panel lists, the Utilities menu, starting and stopping through the Robot menu against a
 * RobotDevice, the Windows menu, the layout kept in the properties file, and the lock screen. The
 * static block sets system properties so that JInput loads GamepadEnvironment before any frame is
 * built. Helpers search all open windows for the frame's desktop pane, internal frames by title,
 * the showing robot frame and the undecorated lock window.
 */
package de.dramerex.robotics.gui;

import static de.dramerex.robotics.gui.Gui.find;
import static de.dramerex.robotics.gui.Gui.menuItem;
import static de.dramerex.robotics.gui.Gui.onEdt;
import static de.dramerex.robotics.gui.Gui.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dramerex.robotics.input.Gamepads;
import de.dramerex.robotics.robot.DefaultKoalaRobot;
import de.dramerex.robotics.robot.DefaultScitosRobot;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.gamepad.GamepadEnvironment;
import stubs.robot.RobotDevice;

class RobotFrameTest {

	static {
		// the frames look for a gamepad while they are built: give them the stand-in
		System.setProperty("jinput.plugins", GamepadEnvironment.class.getName());
		// All three properties are set in the static block, before any test in this class builds a
		// frame.
		System.setProperty("jinput.useDefaultPlugin", "false");
		System.setProperty("stubs.gamepad.stdin", "false");
	}

	@TempDir
	File dir;

	@Test
	void framesHoldTheirPanelsAndUtilities() throws Exception {
		String props = new File(dir, "gui.properties").getPath();
		DefaultScitosRobot scitos = new DefaultScitosRobot("127.0.0.1", ByteOrder.BIG_ENDIAN, true, true, true, true);
		DefaultKoalaRobot koala = new DefaultKoalaRobot("127.0.0.1");
		RobotFrame scitosFrame = onEdt(() -> new DefaultScitosRobotFrame(scitos, new ScitosPanelFactory(scitos), props));
		RobotFrame koalaFrame = onEdt(() -> new DefaultKoalaRobotFrame(koala, new KoalaPanelFactory(koala), props));
		try {
			// the gamepad stand-in is the JVM's only if no other test class asked JInput before
			String gamepad = Gamepads.getGamepad() != null ? "Gamepad" : null;
			// assertPanels drops a null title, so the gamepad panel is expected only when a
			// gamepad was found.
			assertPanels(scitosFrame, "Processors", "Service Console", "Pose", "Front Laser Scan", "Back Laser Scan",
					"Battery", "Bumper", "Head lights", "Head", "PTU", "OmniCam Image", "CamCube Image", "Environment",
					"Manual Steering", gamepad);
			assertPanels(koalaFrame, "Processors", "Pose", "Laser Scan", "Environment", "Manual Steering", gamepad);
			for (RobotFrame frame : Arrays.asList(scitosFrame, koalaFrame)) {
				// Menu 2 is Utilities; menu 1 is the panel list that assertPanels reads.
				JMenu utilities = frame.getJMenuBar().getMenu(2);
				assertTrue(utilities.isEnabled());
				assertEquals(Arrays.asList("Open masked map...", "Open map...", "Save map...", "Lock Screen"), texts(utilities));
				assertTrue(utilities.getItem(0) instanceof OpenMaskedOccupancyMapMenuItem);
				assertTrue(utilities.getItem(1) instanceof OpenOccupancyMapMenuItem);
				assertTrue(utilities.getItem(2) instanceof SaveOccupancyMapMenuItem);
				assertTrue(utilities.getItem(3) instanceof LockScreenItem);
			}
		} finally {
			onEdt(() -> {
				scitosFrame.dispose();
				koalaFrame.dispose();
			});
		}
	}

	private static void assertPanels(RobotFrame frame, String... titles) {
		List<String> expected = new ArrayList<>(Arrays.asList(titles));
		// remove(null) drops only the first null, which is the absent gamepad title.
		expected.remove(null);
		assertEquals(expected, texts(frame.getJMenuBar().getMenu(1)));
		List<String> frameTitles = new ArrayList<>();
		for (JInternalFrame internalFrame : desktop(frame).getAllFrames()) {
			frameTitles.add(internalFrame.getTitle());
		}
		// Internal frames are compared as sets because getAllFrames need not follow the menu
		// order; the menu itself is compared in order.
		assertEquals(new TreeSet<>(expected), new TreeSet<>(frameTitles));
	}

	private static List<String> texts(JMenu menu) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < menu.getItemCount(); i++) {
			texts.add(menu.getItem(i).getText());
		}
		return texts;
	}

	private static JDesktopPane desktop(RobotFrame frame) {
		// The desktop pane is searched for recursively below the content pane.
		return find(frame.getContentPane(), JDesktopPane.class);
	}

	/**
	 * Throws instead of returning null, so a missing panel fails with its title.
	 */
	private static JInternalFrame panel(RobotFrame frame, String title) {
		for (JInternalFrame internalFrame : desktop(frame).getAllFrames()) {
			if (internalFrame.getTitle().equals(title)) {
				return internalFrame;
			}
		}
		throw new AssertionError("No panel " + title);
	}

	/** Both programs as their main starts them, against the stand-in: Robot > Start robot / Stop robot. */
	@Test
	void startsAndStopsTheRobotFromTheRobotMenu() throws Exception {
		// The device is started before either main runs and is closed by try-with-resources after
		// both.
		try (RobotDevice device = new RobotDevice(ByteOrder.BIG_ENDIAN)) {
			device.start();
			// Each program's main runs in turn; Scitos also gets BIG_ENDIAN, matching the device's
			// byte order.
			for (Runnable main : Arrays.<Runnable>asList(() -> DefaultKoalaRobotFrame.main(new String[] {"127.0.0.1"}),
					() -> DefaultScitosRobotFrame.main(new String[] {"127.0.0.1", "BIG_ENDIAN"}))) {
				main.run();
				// The frame may show after main returns, so the test waits for it and then fetches
				// it on the Swing thread.
				waitFor("the program's frame", () -> showingRobotFrame() != null);
				RobotFrame frame = onEdt(RobotFrameTest::showingRobotFrame);
				try {
					assertEquals("Robot", frame.getTitle());
					assertFalse(menuItem(frame.getJMenuBar(), "Robot", "Stop robot").isEnabled());
					onEdt(() -> menuItem(frame.getJMenuBar(), "Robot", "Start robot").doClick());
					// The title changes to "Robot running" once the robot has started.
					waitFor("Robot running", () -> frame.getTitle().equals("Robot running"));
					assertFalse(menuItem(frame.getJMenuBar(), "Robot", "Start robot").isEnabled());
					// A pose in the robot's pose provider shows that data arrived from the device.
					waitFor("a pose from the robot", () -> poseOf(frame));

					onEdt(() -> menuItem(frame.getJMenuBar(), "Robot", "Stop robot").doClick());
					waitFor("Robot", () -> frame.getTitle().equals("Robot"));
					assertFalse(frame.getRobot().isRunning());
					assertTrue(menuItem(frame.getJMenuBar(), "Robot", "Start robot").isEnabled());
				} finally {
					// Stopping in finally keeps a failed assertion from leaving the robot running
					// while the next program starts.
					frame.getRobot().stop();
					onEdt(frame::dispose);
				}
			}
		}
	}

	/**
	 * Returns the first showing RobotFrame, or null; each frame is disposed before the next main
	 * runs.
	 */
	private static RobotFrame showingRobotFrame() {
		for (Frame frame : Frame.getFrames()) {
			if (frame instanceof RobotFrame && frame.isShowing()) {
				return (RobotFrame) frame;
			}
		}
		return null;
	}

	private static boolean poseOf(RobotFrame frame) {
		// Casts to the right frame class to reach its robot's pose provider.
		return frame instanceof DefaultKoalaRobotFrame ? ((DefaultKoalaRobotFrame) frame).getRobot().getPoseProvider().has()
				: ((DefaultScitosRobotFrame) frame).getRobot().getPoseProvider().has();
	}

	/**
	 * A closed panel comes back through the Windows menu; the layout stored on closing is applied
	 * by the next frame. Closing the window ends the JVM, so the store is called as closing calls
	 * it.
	 */
	@Test
	void showsHiddenPanelsAndKeepsTheLayout() throws Exception {
		String props = new File(dir, "gui.properties").getPath();
		DefaultKoalaRobot robot = new DefaultKoalaRobot("127.0.0.1");
		RobotFrame first = onEdt(() -> new DefaultKoalaRobotFrame(robot, new KoalaPanelFactory(robot), props));
		try {
			onEdt(() -> {
				JInternalFrame pose = panel(first, "Pose");
				// doDefaultCloseAction hides the panel, and the Windows menu item shows the same
				// instance again.
				pose.doDefaultCloseAction();
				assertFalse(pose.isVisible());
				menuItem(first.getJMenuBar(), "Windows", "Pose").doClick();
				assertTrue(pose.isVisible());

				// The frame and panel bounds, a hidden Laser Scan and a shown Processors form the
				// layout that the next frame must restore.
				first.setBounds(40, 50, 900, 700);
				pose.setBounds(300, 200, 150, 110);
				panel(first, "Laser Scan").doDefaultCloseAction();
				panel(first, "Processors").setVisible(true);
			});
			// storeProperties is private, so reflection opens it, and it is then invoked on the
			// Swing thread.
			Method store = RobotFrame.class.getDeclaredMethod("storeProperties");
			store.setAccessible(true);
			onEdt(() -> store.invoke(first));
		} finally {
			onEdt(first::dispose);
		}

		// Same robot and properties path, so this frame reads what the first one stored.
		RobotFrame next = onEdt(() -> new DefaultKoalaRobotFrame(robot, new KoalaPanelFactory(robot), props));
		try {
			assertEquals(new Rectangle(40, 50, 900, 700), next.getBounds());
			assertEquals(new Rectangle(300, 200, 150, 110), panel(next, "Pose").getBounds());
			assertFalse(panel(next, "Laser Scan").isVisible());
			assertTrue(panel(next, "Processors").isVisible());
			// Environment was not touched and stays visible.
			assertTrue(panel(next, "Environment").isVisible());
		} finally {
			onEdt(next::dispose);
		}
	}

	/** Utilities > Lock Screen covers the screen on top of all; Escape unlocks and then reaches the program again. */
	@Test
	void locksTheScreenUntilEscape() throws Exception {
		DefaultKoalaRobot robot = new DefaultKoalaRobot("127.0.0.1");
		RobotFrame frame = onEdt(() -> new DefaultKoalaRobotFrame(robot, new KoalaPanelFactory(robot), new File(dir, "gui.properties").getPath()));
		JTextField field = new JTextField();
		JFrame other = onEdt(() -> new JFrame());
		AtomicInteger escapes = new AtomicInteger();
		try {
			onEdt(() -> menuItem(frame.getJMenuBar(), "Utilities", "Lock Screen").doClick());
			waitFor("the lock screen", () -> lockScreen() != null);
			JFrame lock = onEdt(RobotFrameTest::lockScreen);
			// The lock window stays on top and covers the full bounds of its screen.
			assertTrue(lock.isAlwaysOnTop());
			assertEquals(lock.getGraphicsConfiguration().getBounds(), lock.getBounds());

			// An Escape press sent straight to the lock window unlocks it.
			onEdt(() -> lock.dispatchEvent(key(lock)));
			waitFor("the lock screen to hide", () -> !lock.isShowing());

			// after unlocking, Escape reaches the windows again
			onEdt(() -> {
				field.addKeyListener(new KeyAdapter() {
					@Override
					public void keyPressed(KeyEvent e) {
						escapes.incrementAndGet();
					}
				});
				other.add(field);
				other.pack();
				other.setVisible(true);
			});
			// dispatchEvent runs inside onEdt, so the listener has already run when the count is
			// read.
			onEdt(() -> field.dispatchEvent(key(field)));
			assertEquals(1, escapes.get());
		} finally {
			onEdt(() -> {
				other.dispose();
				frame.dispose();
			});
		}
	}

	/**
	 * Builds a KEY_PRESSED Escape with no modifiers and no character, aimed at the given
	 * component.
	 */
	private static KeyEvent key(Component source) {
		return new KeyEvent(source, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED);
	}

	private static JFrame lockScreen() {
		for (Window window : Window.getWindows()) {
			// The lock window is found as a showing, undecorated JFrame, and the first such window
			// is returned.
			if (window instanceof JFrame && ((JFrame) window).isUndecorated() && window.isShowing()) {
				return (JFrame) window;
			}
		}
		return null;
	}
}
