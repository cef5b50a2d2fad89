package de.dramerex.robotics.gui;

import de.dramerex.robotics.gui.depth.CamCubeImagePanel;
import de.dramerex.robotics.gui.environment.CurrentPosePlugin;
import de.dramerex.robotics.gui.environment.DistanceMeasurePlugin;
import de.dramerex.robotics.gui.environment.DrivenPathPlugin;
import de.dramerex.robotics.gui.environment.EnvironmentPanel;
import de.dramerex.robotics.gui.environment.LaserScanPlugin;
import de.dramerex.robotics.gui.environment.OccupancyMapPlugin;
import de.dramerex.robotics.gui.environment.SonarScanPlugin;
import de.dramerex.robotics.gui.environment.TargetPosePlugin;
import de.dramerex.robotics.gui.gamepad.BumperResetPlugin;
import de.dramerex.robotics.gui.gamepad.DrivePlugin;
import de.dramerex.robotics.gui.gamepad.GamepadPanel;
import de.dramerex.robotics.gui.gamepad.GamepadPanelPlugin;
import de.dramerex.robotics.gui.gamepad.HeadLightPlugin;
import de.dramerex.robotics.gui.gamepad.HeadPlugin;
import de.dramerex.robotics.gui.gamepad.ManualSteeringPlugin;
import de.dramerex.robotics.gui.gamepad.PtuPlugin;
import de.dramerex.robotics.gui.gamepad.StickSwitchingPlugin;
import de.dramerex.robotics.gui.gamepad.VerbosePlugin;
import de.dramerex.robotics.gui.processors.ProcessorTree;
import de.dramerex.robotics.input.Gamepad;
import de.dramerex.robotics.input.Gamepads;
import de.dramerex.robotics.robot.DefaultScitosRobot;

import java.awt.Color;
import java.util.Arrays;

/**
 * A helper class for creating various panels for a Scitos robot. The factory
 * methods return {@link javax.swing.JComponent}s that should be added to the
 * {@link RobotFrame}.
 * <p>
 * The factory can be used as follows:
 * 
 * <pre>
 * // Construct the factory by passing it the robot
 * ScitosPanelFactory scitosPanelFactory = new ScitosPanelFactory(robot);
 * 
 * // Optionally configure the factory
 * scitosPanelFactory.setEnvironmentPanelRepaintDelay(200);
 * scitosPanelFactory.setSteeringTranslationalScale(2);
 * 
 * // Create the component using the factory methods
 * JComponent component1 = scitosPanelFactory.createOmniImagePanel();
 * JComponent component2 = scitosPanelFactory.createBatteryPanel();
 * 
 * // Add the component to the RobotFrame
 * robotFrame.addComponent(&quot;Component 1&quot;, component1, 30, 30, 600, 300, true);
 * robotFrame.addComponent(&quot;Component 2&quot;, component2, 30, 370, 240, 50, true);
 * </pre>
 * 
 * </p>
 */
public class ScitosPanelFactory {

	private final DefaultScitosRobot robot;
	
	/**
	 * These settings are read when a panel is created. Changing them later does not affect panels
	 * already built.
	 */
	private int environmentPanelRepaintDelay;
	private double steeringRotationalScale;
	private double steeringTranslationalScale;
	
	/**
	 * Creates a {@link ScitosPanelFactory} for a Scitos robot.
	 * 
	 * @param robot
	 *            a Scitos robot instance
	 */
	public ScitosPanelFactory(DefaultScitosRobot robot) {
		this.robot = robot;
		
		// Defaults: repaint every 100 ms and unscaled (factor 1) manual steering.
		this.environmentPanelRepaintDelay = 100;
		this.steeringTranslationalScale = 1;
		this.steeringRotationalScale = 1;
	}
	
	public DefaultScitosRobot getRobot() {
		return robot;
	}
	
	/**
	 * Defines the delay (in milliseconds) between two repaints of the
	 * environment panel. The default value is <code>100</code>.
	 * 
	 * @param environmentPanelRepaintDelay
	 *            the environment panel repaint delay in milliseconds
	 */
	public void setEnvironmentPanelRepaintDelay(int environmentPanelRepaintDelay) {
		// Only environment panels created after this call use the new delay.
		this.environmentPanelRepaintDelay = environmentPanelRepaintDelay;
	}
	
	/**
	 * Has no effect; the given operating system is ignored.
	 *
	 * @param gamepadPanelOperatingSystem the operating system on which the gamepad is used
	 */
	public void setGamepadPanelOperatingSystem(GamepadPanel.OperatingSystem gamepadPanelOperatingSystem) {
	}
	
	/**
	 * Defines the translational scaling factor for manual steering. The
	 * default value is <code>1</code>.
	 * 
	 * @param steeringTranslationalScale
	 *            the translational scaling factor of the steering component
	 */
	public void setSteeringTranslationalScale(double steeringTranslationalScale) {
		this.steeringTranslationalScale = steeringTranslationalScale;
	}
	
	/**
	 * Defines the rotational scaling factor for manual steering. The default
	 * value is <code>1</code>.
	 * 
	 * @param steeringRotationalScale
	 *            the rotational scaling factor of the steering component
	 */
	public void setSteeringRotationalScale(double steeringRotationalScale) {
		this.steeringRotationalScale = steeringRotationalScale;
	}
	
	public ServiceConsole createServiceConsole() {
		// The console connects to the robot's own host and service port taken from its connection
		// settings.
		return new ServiceConsole(robot.getConnections().getHostname(), robot.getConnections().getServicePort());
	}
	
	@Deprecated
	public ProcessorPanel createProcessorPanel() {
		return new ProcessorPanel(robot);
	}
	
	public ProcessorTree createProcessorTree() {
		return new ProcessorTree(robot);
	}
	
	public PosePanel createPosePanel() {
		return new PosePanel(robot.getPoseProvider());
	}
	
	public LaserComponent createFrontLaserComponent() {
		return new LaserComponent(robot.getFrontLaserScanProvider());
	}
	
	public LaserComponent createBackLaserComponent() {
		return new LaserComponent(robot.getBackLaserScanProvider());
	}
	
	public BatteryPanel createBatteryPanel() {
		return new BatteryPanel(robot.getBatteryStateProvider());
	}
	
	public BumperPanel createBumperPanel() {
		return new BumperPanel(robot.getBumperStateProvider(), robot.getBumperResetContainer(), robot.getTimeProvider());
	}
	
	public HeadLightPanel createHeadLightPanel() {
		return new HeadLightPanel(robot,
									robot.getHeadLightStateProvider(),
									robot.getTargetHeadLightStateContainer(),
									robot.getTimeProvider());
	}
	
	public HeadPanel createHeadPanel() {
		return new HeadPanel(robot,
								robot.getHeadStateProvider(),
								robot.getTargetHeadStateContainer(),
								robot.getTimeProvider());
	}
	
	public PtuPanel createPtuPanel() {
		return new PtuPanel(robot,
								robot.getPtuDeflectionProvider(),
								robot.getTargetPtuDeflectionContainer(),
								robot.getPtuResetContainer(),
								robot.getTimeProvider());
	}
	
	/**
	 * Returns a new {@link ColorImagePanel} for displaying the image of the
	 * omni camera.
	 */
	public ColorImagePanel createOmniImagePanel() {
		return new ColorImagePanel(robot.getOmniImageProvider());
	}
	
	/**
	 * Returns a new {@link CamCubeImagePanel} for displaying the image of the
	 * CamCube camera.
	 */
	public CamCubeImagePanel createCamCubeImagePanel() {
		return new CamCubeImagePanel(robot.getCamCubeImageProvider());
	}
	
	/**
	 * Returns a new {@link ManualSteeringComponent} that enables the user to
	 * manually control the robot by entering the desired translational
	 * and rotational speed.
	 */
	public ManualSteeringComponent createManualSteeringComponent() {
		// The steering scales are copied in at creation time, so later setter calls do not change
		// this component.
		return new ManualSteeringComponent(robot.getTargetVelocityContainer(), robot.getVelocityProvider(), robot.getTimeProvider(), steeringTranslationalScale, steeringRotationalScale);
	}
	
	/**
	 * Returns a new {@link EnvironmentPanel} that contains all of the following
	 * plugins:
	 * <ul>
	 * <li>{@link OccupancyMapPlugin}
	 * <li>{@link LaserScanPlugin}
	 * <li>{@link SonarScanPlugin}
	 * <li>{@link CurrentPosePlugin}
	 * <li>{@link DistanceMeasurePlugin}
	 * <li>{@link TargetPosePlugin}
	 * <li>{@link DrivenPathPlugin}
	 * </ul>
	 */
	public EnvironmentPanel createEnvironmentPanel() {
		EnvironmentPanel environmentPanel = new EnvironmentPanel(environmentPanelRepaintDelay);
		environmentPanel.addPlugin(new OccupancyMapPlugin(robot.getOccupancyMapProvider(), true));
		// An alpha of 127 out of 255 draws the scan fills about half transparent, so the occupancy
		// map stays visible beneath them.
		environmentPanel.addPlugin(new LaserScanPlugin("Front Laser Scan", robot.getPoseProvider(), robot.getFrontLaserScanProvider(), new Color(95, 159, 255, 127), Color.BLACK));
		environmentPanel.addPlugin(new LaserScanPlugin("Back Laser Scan", robot.getPoseProvider(), robot.getBackLaserScanProvider(), new Color(127, 165, 255, 127), Color.BLACK));
		environmentPanel.addPlugin(new SonarScanPlugin(robot.getPoseProvider(), robot.getSonarScanProvider(), new Color(127, 255, 165, 127), Color.BLACK));
		environmentPanel.addPlugin(new CurrentPosePlugin(robot.getPoseProvider(), Color.RED));
		environmentPanel.addPlugin(new DistanceMeasurePlugin());
		environmentPanel.addPlugin(new TargetPosePlugin(robot.getTargetPoseContainer(), robot.getPoseProvider(), robot.getTimeProvider(), Color.GREEN));
		environmentPanel.addPlugin(new DrivenPathPlugin(robot.getPoseProvider(), Color.ORANGE));
		return environmentPanel;
	}
	
	/**
	 * Returns a new {@link GamepadPanel} that contains all of the following
	 * plugins:
	 * <ul>
	 * <li>{@link VerbosePlugin}</li>
	 * <li>{@link BumperResetPlugin}</li>
	 * <li>{@link PtuPlugin}</li>
	 * <li>{@link HeadPlugin}</li>
	 * <li>{@link HeadLightPlugin}</li>
	 * <li>{@link StickSwitchingPlugin}</li>
	 * <li>{@link ManualSteeringPlugin}</li>
	 * <li>{@link DrivePlugin}</li>
	 * </ul>
	 * Returns <code>null</code> if no gamepad is available.
	 * 
	 * @param steeringComponent
	 *            a {@link ManualSteeringComponent} used for manually entering
	 *            the speed of the robot. This component must have already been
	 *            created, or <code>null</code> must be passed. If <code>null</code>
	 *            is passed, no {@link ManualSteeringPlugin} is created.
	 */
	public GamepadPanel createGamepadPanel(ManualSteeringComponent steeringComponent) {
		// With no gamepad this returns null; RobotFrame.addComponent logs a null component and
		// skips it, so no Windows menu entry is created.
		Gamepad gamepad = Gamepads.getGamepad();
		if (gamepad == null) {
			return null;
		}

		GamepadPanel gamepadPanel = new GamepadPanel(gamepad);
		
		// To have access to references for setting and adding the plugins
		VerbosePlugin verbosePlugin = new VerbosePlugin();
		BumperResetPlugin bumperResetPlugin = new BumperResetPlugin(robot.getBumperResetContainer(), robot.getTimeProvider());
		PtuPlugin ptuPlugin = new PtuPlugin(robot.getPtuDeflectionProvider(),
												robot.getTargetPtuDeflectionContainer(),
												robot.getTimeProvider());
		HeadPlugin headPlugin = new HeadPlugin(robot.getHeadStateProvider(),
												robot.getTargetHeadStateContainer() ,
												robot.getTimeProvider());
		HeadLightPlugin headLightPlugin = new HeadLightPlugin(robot.getTargetHeadLightStateContainer(), robot.getTimeProvider());
		// The right stick starts on the PTU plugin (bound below), and this plugin switches it
		// between the PTU and head plugins given in this list.
		StickSwitchingPlugin switchingPlugin = new StickSwitchingPlugin("Switch PTU/Head", gamepadPanel, GamepadPanel.StickType.RIGHT, Arrays.<GamepadPanelPlugin>asList(ptuPlugin, headPlugin));
		
		// Add all plugins
		gamepadPanel.addButtonPlugin(verbosePlugin);
		// Each plugin is registered with the panel before it is bound to a button or stick below.
		// The head light plugin is registered but bound to no button here.
		gamepadPanel.addButtonPlugin(bumperResetPlugin);
		gamepadPanel.addButtonPlugin(switchingPlugin);
		gamepadPanel.addButtonPlugin(headPlugin);
		gamepadPanel.addButtonPlugin(headLightPlugin);
		gamepadPanel.addStickPlugin(verbosePlugin);
		gamepadPanel.addStickPlugin(ptuPlugin);
		gamepadPanel.addStickPlugin(headPlugin);
		gamepadPanel.addStickPlugin(new DrivePlugin(robot.getTargetVelocityContainer(), robot.getTimeProvider(), steeringTranslationalScale, steeringRotationalScale));
		
		// Set plugins to respective buttons and sticks
		gamepadPanel.setButtonPlugin(5, bumperResetPlugin);
		gamepadPanel.setButtonPlugin(6, switchingPlugin);
		gamepadPanel.setButtonPlugin(8, headPlugin);
		gamepadPanel.setStickPlugin(GamepadPanel.StickType.RIGHT, ptuPlugin);
		
		// Without a steering component, button 1 and the left stick stay unbound.
		if (steeringComponent != null) {
			ManualSteeringPlugin steeringPlugin = new ManualSteeringPlugin(steeringComponent);
			gamepadPanel.addButtonPlugin(steeringPlugin);
			gamepadPanel.setButtonPlugin(1, steeringPlugin);
			gamepadPanel.addStickPlugin(steeringPlugin);
			gamepadPanel.setStickPlugin(GamepadPanel.StickType.LEFT, steeringPlugin);
		}
		
		// Activate the gamepad
		gamepadPanel.setGamepadActive(true);
		
		return gamepadPanel;
	}
	
}
