/*
 * Checks the environment panel of the Scitos and Koala frames against a RobotDevice by working it
 * as a user does. It uses popup menu items, the Plug-in configuration dialog, bound key actions
 * and mouse events. start shows a frame at 1000 x 760, starts its robot and waits for the panel
 * and the current pose, and the later helpers use the fields it sets. world and pixel convert
 * between panel pixels and world metres through the panel's centre and scale. paint and colours
 * judge what a plug-in draws by counting the distinct colours in a rendered image.
 */
package de.dramerex.robotics.gui.environment;

import static de.dramerex.robotics.gui.Gui.choose;
import static de.dramerex.robotics.gui.Gui.find;
import static de.dramerex.robotics.gui.Gui.onEdt;
import static de.dramerex.robotics.gui.Gui.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dramerex.robotics.gui.DefaultKoalaRobotFrame;
import de.dramerex.robotics.gui.DefaultScitosRobotFrame;
import de.dramerex.robotics.gui.KoalaPanelFactory;
import de.dramerex.robotics.gui.RobotFrame;
import de.dramerex.robotics.gui.ScitosPanelFactory;
import de.dramerex.robotics.map.OccupancyGridMap;
import de.dramerex.robotics.map.OccupancyGridMapBuilder;
import de.dramerex.robotics.pose.RobotPose;
import de.dramerex.robotics.robot.DefaultKoalaRobot;
import de.dramerex.robotics.robot.DefaultScitosRobot;
import de.dramerex.robotics.state.State;
import de.dramerex.robotics.velocity.Velocity;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.robot.RobotDevice;

/**
 * The environment panel of both programs against the robot stand-in (robot at (5, 4) heading +x).
 * Plug-ins are picked and switched as the user does, in the panel's Plug-in configuration dialog.
 */
class EnvironmentPanelTest {

	static {
		// Set in the static initializer so the property is in place before any test builds a
		// frame.
		System.setProperty("jinput.useDefaultPlugin", "false");
	}

	/**
	 * JUnit injects a fresh temporary directory per test; it holds gui.properties and the
	 * screenshot.
	 */
	@TempDir
	File dir;

	private final RobotDevice device = new RobotDevice(ByteOrder.BIG_ENDIAN);
	private RobotFrame frame;
	private EnvironmentPanel environment;
	private EnvironmentPluginPanel panel;

	@AfterEach
	void tearDown() throws Exception {
		// The frame stays null in a test that never calls start, and then only the device is
		// closed.
		if (frame != null) {
			frame.getRobot().stop();
			onEdt(() -> {
				// Disposes every open window, the configuration dialog included, not only the
				// robot frame.
				for (Window window : Window.getWindows()) {
					window.dispose();
				}
			});
		}
		device.close();
	}

	@Test
	void bothProgramsOfferTargetPoseAndDrivenPath() {
		// These robots are never started; only the creation of the panels is checked.
		DefaultScitosRobot scitos = new DefaultScitosRobot("127.0.0.1", ByteOrder.BIG_ENDIAN, true, true, true, true);
		DefaultKoalaRobot koala = new DefaultKoalaRobot("127.0.0.1");
		for (EnvironmentPanel panel : Arrays.asList(new ScitosPanelFactory(scitos).createEnvironmentPanel(),
				new KoalaPanelFactory(koala).createEnvironmentPanel())) {
			assertNotNull(panel.getPlugin(TargetPosePlugin.class));
			assertNotNull(panel.getPlugin(DrivenPathPlugin.class));
		}
	}

	/** Double click for the position, the next click for the orientation. */
	@Test
	void clicksGiveTheRobotATargetPose() throws Exception {
		DefaultKoalaRobot robot = new DefaultKoalaRobot("127.0.0.1");
		start(new DefaultKoalaRobotFrame(robot, new KoalaPanelFactory(robot), props()));
		TargetPosePlugin target = environment.getPlugin(TargetPosePlugin.class);
		select("mouse click", target);

		// The first point is 30 px right of and 10 px below the centre. The second click, 40 px
		// straight above it, points the target up, and since world y grows upwards that gives π/2.
		int x = panel.getWidth() / 2 + 30, y = panel.getHeight() / 2 + 10;
		click(x, y, 2);
		click(x, y - 40, 1);
		waitFor("the target pose", () -> robot.getTargetPoseProvider().has());
		RobotPose pose = robot.getTargetPoseProvider().get().getData();
		// Computed after the clicks from the current centre and scale, so the view must not move
		// while the clicks are made.
		Point2D expected = world(x, y);
		assertEquals(expected.getX(), pose.getX(), 1e-6);
		assertEquals(expected.getY(), pose.getY(), 1e-6);
		assertEquals(Math.PI / 2, pose.getPhiRadians(), 1e-6);
		assertEquals(0.3, pose.getRadius(), 1e-9);
	}

	/** Popup menu view actions, a pan key, a drag, the layers, a screenshot and a measurement. */
	@Test
	void showsTheRobotsWorldAndMeasures() throws Exception {
		DefaultScitosRobot robot = new DefaultScitosRobot("127.0.0.1", ByteOrder.BIG_ENDIAN, true, true, true, true);
		// Bounds 0 to 99 and 0 to 79 at 0.1 m give a 10 m x 8 m grid.
		OccupancyGridMap map = OccupancyGridMapBuilder.bounds(0, 0, 99, 79).gridSize(0.1).buildMap();
		// 21 occupied cells, so the occupancy layer has something to draw.
		for (int col = 30; col <= 50; col++) {
			map.setOccupancy(90, col, 1.0);
		}
		robot.getOccupancyMapContainer().set(map);
		start(new DefaultScitosRobotFrame(robot, new ScitosPanelFactory(robot), props()));
		// the sonar sees up to 3 m: drive towards the wall at x = 10
		robot.getTargetVelocityContainer().add(State.of(robot.getTimeProvider().getTime(), new Velocity(2, 0)));
		waitFor("the robot to drive", () -> robot.getPoseProvider().get().getData().getX() > 7);
		robot.getTargetVelocityContainer().add(State.of(robot.getTimeProvider().getTime(), new Velocity(0, 0)));
		waitFor("the robot to stop", () -> robot.getVelocityProvider().get().getData().getTranslational() == 0);
		// The pose is read after the stop, so the centre checks below compare against where the
		// robot actually rests.
		RobotPose pose = robot.getPoseProvider().get().getData();

		// centre on the robot through the popup menu, zoom, pan with a key and by dragging, reset
		Point2D robotPixel = pixel(pose.getX(), pose.getY());
		// A popup-flagged press at the robot's pixel. Center view is expected to centre on that
		// point, within 0.1 m.
		onEdt(() -> panel.dispatchEvent(mouse(MouseEvent.MOUSE_PRESSED, (int) Math.round(robotPixel.getX()), (int) Math.round(robotPixel.getY()), 1, true)));
		popup("Center view");
		popup("Zoom in");
		popup("Zoom in");
		popup("Zoom out");
		// Ends at 20 px per metre, twice the 10 that Reset view restores below.
		assertEquals(20.0, panel.getScale());
		assertEquals(pose.getX(), panel.getCenter().getX(), 0.1);
		assertEquals(pose.getY(), panel.getCenter().getY(), 0.1);
		assertTrue(labels().contains("Scale: 1m = 20.0px"), labels().toString());
		double centerX = panel.getCenter().getX();
		// The action bound to LEFT in the WHEN_IN_FOCUSED_WINDOW map is looked up and invoked
		// directly, so the frame does not need focus.
		Object left = environment.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke("pressed LEFT"));
		onEdt(() -> environment.getActionMap().get(left).actionPerformed(new ActionEvent(environment, 0, null)));
		assertEquals(centerX + 0.5, panel.getCenter().getX(), 1e-6);
		onEdt(() -> {
			panel.dispatchEvent(mouse(MouseEvent.MOUSE_PRESSED, 100, 100, 1, false));
			panel.dispatchEvent(mouse(MouseEvent.MOUSE_DRAGGED, 140, 100, 0, false));
			panel.dispatchEvent(mouse(MouseEvent.MOUSE_RELEASED, 140, 100, 1, false));
		});
		// At 20 px per metre, the 40 px drag to the right moves the centre 2 m to the left, on top
		// of the earlier +0.5 m.
		assertEquals(centerX + 0.5 - 2, panel.getCenter().getX(), 1e-6);
		popup("Reset view");
		assertEquals(new Point2D.Double(), panel.getCenter());
		assertEquals(10.0, panel.getScale());

		// each layer alone draws the data of the robot
		onEdt(() -> {
			panel.setCenter(new Point2D.Double(pose.getX(), pose.getY()));
			panel.setScale(40);
		});
		// With no plug-in ticked, the painted image must be a single colour.
		only();
		assertEquals(1, colours(onEdt(this::paint), 0, panel.getWidth(), 0, panel.getHeight()));
		for (EnvironmentPlugin plugin : Arrays.asList(environment.getPlugin(OccupancyMapPlugin.class),
				environment.getPlugins(LaserScanPlugin.class).get(0), environment.getPlugins(LaserScanPlugin.class).get(1),
				environment.getPlugin(SonarScanPlugin.class), environment.getPlugin(CurrentPosePlugin.class))) {
			only(plugin);
			// Polled, because a layer may only draw once its data has arrived.
			waitFor(plugin.getName() + " to draw", () -> colours(paint(), 0, panel.getWidth(), 0, panel.getHeight()) > 1);
		}

		File shot = new File(dir, "shot.png");
		waitFor("the screenshot", choose(popupItem("Take screenshot"), shot));
		// The written image must have exactly the panel's size.
		BufferedImage image = ImageIO.read(shot);
		assertEquals(panel.getWidth(), image.getWidth());
		assertEquals(panel.getHeight(), image.getHeight());

		// two clicks draw the measured line; the next click starts over
		DistanceMeasurePlugin measure = environment.getPlugin(DistanceMeasurePlugin.class);
		only(measure);
		select("mouse click", measure);
		int x = panel.getWidth() / 2, y = panel.getHeight() / 2;
		// Two clicks 120 px apart across the centre. The box 2 px wide and 4 px high around the
		// centre then crosses the line.
		click(x - 60, y, 1);
		click(x + 60, y, 1);
		assertTrue(colours(onEdt(this::paint), x - 1, x + 1, y - 2, y + 2) > 1);
		// A third click starts a new measurement, so the image is back to one colour.
		click(x, y + 50, 1);
		assertEquals(1, colours(onEdt(this::paint), 0, panel.getWidth(), 0, panel.getHeight()));
	}

	/** With the pose as focus the view follows the robot while it drives; its path is drawn behind it. */
	@Test
	void followsTheRobotAndDrawsItsPath() throws Exception {
		DefaultKoalaRobot robot = new DefaultKoalaRobot("127.0.0.1");
		start(new DefaultKoalaRobotFrame(robot, new KoalaPanelFactory(robot), props()));
		select("focus", environment.getPlugin(CurrentPosePlugin.class));
		// With the current pose as focus, the view is expected to centre on the start pose (5, 4).
		waitFor("the view on the robot", () -> panel.getCenter().distance(5, 4) < 0.01);

		robot.getTargetVelocityContainer().add(State.of(robot.getTimeProvider().getTime(), new Velocity(0.5, 0)));
		waitFor("the robot to drive", () -> robot.getPoseProvider().get().getData().getX() > 5.5);
		robot.getTargetVelocityContainer().add(State.of(robot.getTimeProvider().getTime(), new Velocity(0, 0)));
		waitFor("the robot to stop", () -> robot.getVelocityProvider().has()
				&& robot.getVelocityProvider().get().getData().getTranslational() == 0);
		waitFor("the view to follow", () -> {
			RobotPose pose = robot.getPoseProvider().get().getData();
			return panel.getCenter().distance(pose.getX(), pose.getY()) < 0.01;
		});

		only(environment.getPlugin(DrivenPathPlugin.class));
		onEdt(() -> panel.setScale(100));
		// At 100 px per metre, x = 5.25 lies 25 px past the start and x = 4.8 lies 20 px behind
		// it. Only the pixels ahead of the start may carry the path.
		Point2D start = pixel(5, 4), half = pixel(5.25, 4), behind = pixel(4.8, 4);
		BufferedImage image = onEdt(this::paint);
		assertTrue(colours(image, (int) half.getX(), (int) half.getX() + 1, (int) half.getY() - 2, (int) half.getY() + 2) > 1);
		assertTrue(colours(image, (int) start.getX() + 2, (int) start.getX() + 3, (int) start.getY() - 2, (int) start.getY() + 2) > 1);
		assertEquals(1, colours(image, (int) behind.getX(), (int) behind.getX() + 1, (int) behind.getY() - 2, (int) behind.getY() + 2));
	}

	private String props() {
		// Only a path in the temporary directory; the file is not created here.
		return new File(dir, "gui.properties").getPath();
	}

	/** Shows the frame as the program does and starts the robot against the stand-in. */
	private void start(RobotFrame robotFrame) throws Exception {
		// The device is started here rather than in a setup method, so a test that never calls
		// start never starts it.
		device.start();
		frame = robotFrame;
		environment = find(frame.getContentPane(), EnvironmentPanel.class);
		panel = find(environment, EnvironmentPluginPanel.class);
		onEdt(() -> {
			frame.setSize(1000, 760);
			frame.setVisible(true);
		});
		frame.getRobot().start();
		// Waits for the layout to give the panel a real width before any pixel maths.
		waitFor("the environment to show", () -> panel.isShowing() && panel.getWidth() > 200);
		// The focus of CurrentPosePlugin is non-null once the robot's pose has arrived.
		waitFor("the robot's pose", () -> environment.getPlugin(CurrentPosePlugin.class).getFocus() != null);
	}

	/** Picks the plug-in for the event in the Events tab of the configuration dialog. */
	@SuppressWarnings("unchecked")
	private void select(String event, EnvironmentPlugin plugin) throws Exception {
		Container configuration = configuration();
		onEdt(() -> {
			for (JComboBox<?> box : all(configuration, JComboBox.class)) {
				// Combo boxes are told apart only by their tooltip text, and every one that
				// matches is set.
				if (box.getToolTipText().equals("The plug-in that handles " + event + " events")) {
					box.setSelectedItem(plugin);
				}
			}
		});
	}

	/** Ticks only the given plug-ins in the Plug-ins tab of the configuration dialog. */
	private void only(EnvironmentPlugin... plugins) throws Exception {
		Container configuration = configuration();
		Set<String> names = new HashSet<>();
		for (EnvironmentPlugin plugin : plugins) {
			names.add(plugin.getName());
		}
		onEdt(() -> {
			for (EnvironmentPlugin plugin : panel.getPlugins()) {
				for (JCheckBox box : all(configuration, JCheckBox.class)) {
					// A box is clicked only when its state differs, so ticking is idempotent.
					// Afterwards each plug-in's isActive must match the wish.
					if (box.getText().equals(plugin.getName()) && box.isSelected() != names.contains(plugin.getName())) {
						box.doClick();
					}
				}
				assertEquals(names.contains(plugin.getName()), plugin.isActive(), plugin.getName());
			}
		});
	}

	private Container configuration() throws Exception {
		// Opens the dialog through the popup menu on every call. It then returns the content pane
		// of the first showing JDialog with this title, or fails.
		popup("Plug-in configuration");
		return onEdt(() -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing() && "Plug-in configuration".equals(((JDialog) window).getTitle())) {
					return ((JDialog) window).getContentPane();
				}
			}
			throw new AssertionError("No configuration dialog");
		});
	}

	private void popup(String text) throws Exception {
		JMenuItem item = popupItem(text);
		onEdt(() -> {
			item.doClick();
			panel.getPopupMenu().setVisible(false);
		});
	}

	private JMenuItem popupItem(String text) throws Exception {
		return onEdt(() -> {
			for (Component component : panel.getPopupMenu().getComponents()) {
				// Only the direct children of the popup menu are searched, for the first item with
				// exactly this text.
				if (component instanceof JMenuItem && text.equals(((JMenuItem) component).getText())) {
					return (JMenuItem) component;
				}
			}
			throw new AssertionError("No popup item " + text);
		});
	}

	private List<String> labels() throws Exception {
		return onEdt(() -> {
			List<String> texts = new ArrayList<>();
			for (JLabel label : all(environment, JLabel.class)) {
				texts.add(label.getText());
			}
			return texts;
		});
	}

	private static <T> List<T> all(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		// Unlike RobotPanelsTest.all, the container itself is never included, only its
		// descendants.
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				found.add(type.cast(component));
			}
			if (component instanceof Container) {
				found.addAll(all((Container) component, type));
			}
		}
		return found;
	}

	private void click(int x, int y, int count) throws Exception {
		// Sends only MOUSE_CLICKED, with no press or release, using the given click count.
		onEdt(() -> panel.dispatchEvent(mouse(MouseEvent.MOUSE_CLICKED, x, y, count, false)));
	}

	private MouseEvent mouse(int id, int x, int y, int count, boolean popup) {
		// A popup event uses BUTTON3. A drag uses NOBUTTON with BUTTON1_DOWN_MASK. Anything else
		// uses BUTTON1 with no mask.
		int modifiers = id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.BUTTON1_DOWN_MASK : 0;
		return new MouseEvent(panel, id, System.currentTimeMillis(), modifiers, x, y, count, popup,
				popup ? MouseEvent.BUTTON3 : id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1);
	}

	/** The world point under the pixel: y up, the view centre in the middle of the panel. */
	private Point2D world(int x, int y) {
		Point2D center = panel.getCenter();
		double scale = panel.getScale();
		// For example, with an 800 x 600 panel, centre (5, 4) and scale 10, pixel (430, 310) maps
		// to (5 + 30/10, 4 - 10/10) = (8, 3).
		return new Point2D.Double(center.getX() + (x - panel.getWidth() / 2.0) / scale,
				center.getY() - (y - panel.getHeight() / 2.0) / scale);
	}

	private Point2D pixel(double x, double y) {
		Point2D center = panel.getCenter();
		double scale = panel.getScale();
		// Inverse of world. The same numbers take world point (8, 3) back to pixel (430, 310).
		return new Point2D.Double(panel.getWidth() / 2.0 + (x - center.getX()) * scale,
				panel.getHeight() / 2.0 - (y - center.getY()) * scale);
	}

	private BufferedImage paint() {
		BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
		// Draws with the panel's own paintIntoImage at the panel's current size.
		panel.paintIntoImage(image);
		return image;
	}

	/** The number of different colours in the pixel box [x0, x1) x [y0, y1). */
	private static int colours(BufferedImage image, int x0, int x1, int y0, int y1) {
		Set<Integer> colours = new HashSet<>();
		for (int x = x0; x < x1; x++) {
			for (int y = y0; y < y1; y++) {
				colours.add(image.getRGB(x, y));
			}
		}
		// A box of one plain colour gives 1; any drawn line in the box gives more.
		return colours.size();
	}
}
