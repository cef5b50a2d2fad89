package de.dramerex.robotics.gui;

import de.dramerex.robotics.gui.environment.EnvironmentPanel;
import de.dramerex.robotics.gui.gamepad.GamepadPanel;
import de.dramerex.robotics.gui.processors.ProcessorTree;
import de.dramerex.robotics.robot.DefaultKoalaRobot;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Robot frame for DefaultKoalaRobot. The panels come from a KoalaPanelFactory, so a subclass can
 * swap them by passing its own factory.
 */
public class DefaultKoalaRobotFrame extends RobotFrame {

	private static final long serialVersionUID = 1L;

	private ManualSteeringComponent steeringComponent;

	private EnvironmentPanel environmentPanel;

	private GamepadPanel gamepadPanel;

	/**
	 * Constructor.
	 * 
	 * @param robot
	 *            Robot to visualize
	 */
	public DefaultKoalaRobotFrame(DefaultKoalaRobot robot) {
		// The default properties file is "gui.properties", and the default factory is built from
		// the same robot.
		this(robot, "gui.properties");
	}

	/**
	 * Constructor.
	 * 
	 * @param robot
	 *            Robot to visualize
	 * @param propertiesFilename
	 *            Filename for properties
	 */
	public DefaultKoalaRobotFrame(DefaultKoalaRobot robot, String propertiesFilename) {
		this(robot, new KoalaPanelFactory(robot), propertiesFilename);
	}

	/**
	 * Constructor.
	 * 
	 * @param robot
	 *            Robot to visualize
	 * @param panelFactory
	 *            Factory to create panels
	 */
	public DefaultKoalaRobotFrame(DefaultKoalaRobot robot, KoalaPanelFactory panelFactory) {
		this(robot, panelFactory, "gui.properties");
	}

	/**
	 * Constructor.
	 * 
	 * @param robot
	 *            Robot to visualize
	 * @param panelFactory
	 *            Factory to create panels
	 * @param propertiesFilename
	 *            Filename for properties
	 */
	public DefaultKoalaRobotFrame(DefaultKoalaRobot robot, KoalaPanelFactory panelFactory, String propertiesFilename) {

		super(robot, propertiesFilename);

		ProcessorTree processorTree = panelFactory.createProcessorTree();
		// The int overload takes position and then size, like the Point/Dimension overload: here
		// the panel is at 50,50 with size 250x200.
		addComponent("Processors", new JScrollPane(processorTree), 50, 50, 250, 200, true, false);

		PosePanel posePanel = panelFactory.createPosePanel();
		addComponent("Pose", posePanel, new Point(750, 130), new Dimension(120, 120), true);

		LaserComponent laserComponent = panelFactory.createLaserComponent();
		addComponent("Laser Scan", laserComponent, new Point(0, 0), new Dimension(250, 250), true);

		environmentPanel = panelFactory.createEnvironmentPanel();
		addComponent("Environment", environmentPanel, 250, 0, 500, 400, true);

		// manual steering and gamepad handling
		steeringComponent = panelFactory.createManualSteeringComponent();
		addComponent("Manual Steering", steeringComponent, 0, 250, 250, 200, true);
		// The gamepad panel is built from the steering component, so steering must be created
		// first.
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
	public DefaultKoalaRobot getRobot() {
		// This cast always holds because every constructor passes a DefaultKoalaRobot to super.
		return (DefaultKoalaRobot) super.getRobot();
	}

	public EnvironmentPanel getEnvironmentPanel() {
		return environmentPanel;
	}

	public GamepadPanel getGamepadPanel() {
		return gamepadPanel;
	}

	/**
	 * Starts the Koala program against the robot on the host given as the first argument (default
	 * localhost). The robot is then started by Robot > Start robot.
	 */
	public static void main(String[] args) {
		final String hostname = args.length > 0 ? args[0] : "localhost";
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				DefaultKoalaRobot robot = new DefaultKoalaRobot(hostname);
				showFrame(new DefaultKoalaRobotFrame(robot, new KoalaPanelFactory(robot)));
			}
		});
	}

}
