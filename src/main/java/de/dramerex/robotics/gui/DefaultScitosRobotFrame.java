/*
 * Builds the main window for a SCITOS robot. It takes each panel from a ScitosPanelFactory and
 * places it in the frame with a title, position, size and flags, then adds occupancy map and lock
 * screen menu items. All constructors chain into the four-argument one, which by default gets a
 * new ScitosPanelFactory for the robot and "gui.properties". Some panels are kept in fields for
 * the getters. main reads the host and image byte order, then creates the robot and frame on the
 * Swing event thread.
 */
package de.dramerex.robotics.gui;

import de.dramerex.robotics.gui.depth.CamCubeImagePanel;
import de.dramerex.robotics.gui.environment.EnvironmentPanel;
import de.dramerex.robotics.gui.gamepad.GamepadPanel;
import de.dramerex.robotics.gui.processors.ProcessorTree;
import de.dramerex.robotics.robot.DefaultScitosRobot;

import java.awt.Dimension;
import java.awt.Point;
import java.nio.ByteOrder;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class DefaultScitosRobotFrame extends RobotFrame {

	private static final long serialVersionUID = 1L;

	private ManualSteeringComponent steeringComponent;

	private ColorImagePanel omniImagePanel;

	private CamCubeImagePanel camCubeImagePanel;

	private EnvironmentPanel environmentPanel;

	private GamepadPanel gamepadPanel;

	/**
	 * Constructor.
	 * 
	 * @param robot
	 *            Robot to visualize
	 */
	public DefaultScitosRobotFrame(DefaultScitosRobot robot) {
		// Chains with a factory built for this robot, and the next constructor fills in
		// gui.properties.
		this(robot, new ScitosPanelFactory(robot));
	}

	/**
	 * Constructor.
	 * 
	 * @param robot
	 *            Robot to visualize
	 * @param propertiesFilename
	 *            Filename for properties
	 */
	public DefaultScitosRobotFrame(DefaultScitosRobot robot, String propertiesFilename) {
		this(robot, new ScitosPanelFactory(robot), propertiesFilename);
	}

	/**
	 * Constructor.
	 * 
	 * @param robot
	 *            Robot to visualize
	 * @param panelFactory
	 *            Factory for panels
	 */
	public DefaultScitosRobotFrame(DefaultScitosRobot robot, ScitosPanelFactory panelFactory) {
		this(robot, panelFactory, "gui.properties");
	}

	/**
	 * Constructor.
	 * 
	 * @param robot
	 *            Robot to visualize
	 * @param panelFactory
	 *            Factory for panels
	 * @param propertiesFilename
	 *            Filename for properties
	 */
	public DefaultScitosRobotFrame(DefaultScitosRobot robot, ScitosPanelFactory panelFactory, String propertiesFilename) {

		// Java requires the super call first; every addComponent call below goes through the frame
		// it sets up.
		super(robot, propertiesFilename);

		ProcessorTree processorTree = panelFactory.createProcessorTree();
		// Components are placed either by x, y, width and height ints or by a Point and a
		// Dimension, followed by one or two boolean flags.
		addComponent("Processors", new JScrollPane(processorTree), 50, 50, 250, 200, true, false);

		ServiceConsole serviceConsole = panelFactory.createServiceConsole();
		addComponent("Service Console", serviceConsole, 50, 50, 400, 250, false);

		PosePanel posePanel = panelFactory.createPosePanel();
		addComponent("Pose", posePanel, 750, 130, 120, 120, true);

		LaserComponent frontLaserComponent = panelFactory.createFrontLaserComponent();
		addComponent("Front Laser Scan", frontLaserComponent, 0, 0, 250, 250, true);

		LaserComponent backLaserComponent = panelFactory.createBackLaserComponent();
		addComponent("Back Laser Scan", backLaserComponent, 0, 50, 250, 250, false);

		BatteryPanel batteryPanel = panelFactory.createBatteryPanel();
		addComponent("Battery", batteryPanel, new Point(750, 0), new Dimension(200, 130), true);

		BumperPanel bumperPanel = panelFactory.createBumperPanel();
		addComponent("Bumper", bumperPanel, new Point(750, 320), new Dimension(150, 80), true);

		HeadLightPanel headLightPanel = panelFactory.createHeadLightPanel();
		addComponent("Head lights", headLightPanel, new Point(200, 200), new Dimension(300, 200), false);

		HeadPanel headPanel = panelFactory.createHeadPanel();
		addComponent("Head", headPanel, 550, 400, 350, 310, true, true);

		PtuPanel ptuPanel = panelFactory.createPtuPanel();
		addComponent("PTU", ptuPanel, new Point(250, 400), new Dimension(300, 160), true, true);

		omniImagePanel = panelFactory.createOmniImagePanel();
		addComponent("OmniCam Image", omniImagePanel, 350, 250, 230, 240, true, false);

		camCubeImagePanel = panelFactory.createCamCubeImagePanel();
		addComponent("CamCube Image", camCubeImagePanel, 650, 300, 250, 270, false);

		environmentPanel = panelFactory.createEnvironmentPanel();
		addComponent("Environment", environmentPanel, 250, 0, 500, 400, true);

		// manual steering and gamepad handling
		steeringComponent = panelFactory.createManualSteeringComponent();
		// The steering component is created before the gamepad panel because createGamepadPanel
		// takes it as its argument.
		addComponent("Manual Steering", steeringComponent, 0, 250, 250, 200, true);
		gamepadPanel = panelFactory.createGamepadPanel(steeringComponent);
		addComponent("Gamepad", gamepadPanel, 0, 450, 250, 200, true, true);

		// add menu items
		addUtilityMenuItem(new OpenMaskedOccupancyMapMenuItem(this, robot.getOccupancyMapContainer()));
		addUtilityMenuItem(new OpenOccupancyMapMenuItem(this, robot.getOccupancyMapContainer()));
		addUtilityMenuItem(new SaveOccupancyMapMenuItem(this, robot.getOccupancyMapProvider()));
		addUtilityMenuItem(new LockScreenItem());

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.dramerex.robotics.gui.RobotFrame#getRobot()
	 */
	@Override
	public DefaultScitosRobot getRobot() {
		// The cast holds as long as the superclass returns the robot passed in, since every
		// constructor passes a DefaultScitosRobot.
		return (DefaultScitosRobot) super.getRobot();
	}

	public ColorImagePanel getOmniImagePanel() {
		return omniImagePanel;
	}

	public CamCubeImagePanel getCamCubeImagePanel() {
		return camCubeImagePanel;
	}

	public EnvironmentPanel getEnvironmentPanel() {
		return environmentPanel;
	}

	public GamepadPanel getGamepadPanel() {
		return gamepadPanel;
	}

	/**
	 * Starts the SCITOS program against the robot on the host given as the first argument (default
	 * localhost), with every device on. The optional second argument is the byte order of the image
	 * ports, BIG_ENDIAN (default) or LITTLE_ENDIAN. The robot is then started by Robot > Start robot.
	 */
	public static void main(String[] args) {
		final String hostname = args.length > 0 ? args[0] : "localhost";
		// Any second argument other than LITTLE_ENDIAN, ignoring case, gives BIG_ENDIAN.
		// "little_endian" selects little endian, while "foo" or no argument selects big endian.
		final ByteOrder byteOrder = args.length > 1 && args[1].equalsIgnoreCase("LITTLE_ENDIAN") ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
		// Robot and frame are created on the Swing event thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				DefaultScitosRobot robot = new DefaultScitosRobot(hostname, byteOrder, true, true, true, true);
				showFrame(new DefaultScitosRobotFrame(robot, new ScitosPanelFactory(robot)));
			}
		});
	}

}
