/*
 * Builds the robot GUI widgets, each wired to the matching providers and containers of one
 * DefaultKoalaRobot. The setters only store configuration; the create methods read it when they
 * are called, so a repaint delay or steering scale set afterwards does not affect components
 * already built. createGamepadPanel can take the component returned by
 * createManualSteeringComponent so the gamepad can also move its cursor.
 */
package de.dramerex.robotics.gui;

import de.dramerex.robotics.gui.environment.CurrentPosePlugin;
import de.dramerex.robotics.gui.environment.DrivenPathPlugin;
import de.dramerex.robotics.gui.environment.EnvironmentPanel;
import de.dramerex.robotics.gui.environment.LaserScanPlugin;
import de.dramerex.robotics.gui.environment.OccupancyMapPlugin;
import de.dramerex.robotics.gui.environment.TargetPosePlugin;
import de.dramerex.robotics.gui.gamepad.DrivePlugin;
import de.dramerex.robotics.gui.gamepad.GamepadPanel;
import de.dramerex.robotics.gui.gamepad.ManualSteeringPlugin;
import de.dramerex.robotics.gui.gamepad.VerbosePlugin;
import de.dramerex.robotics.gui.processors.ProcessorTree;
import de.dramerex.robotics.input.Gamepad;
import de.dramerex.robotics.input.Gamepads;
import de.dramerex.robotics.robot.DefaultKoalaRobot;

import java.awt.Color;

public class KoalaPanelFactory {
	private final DefaultKoalaRobot robot;
	/**
	 * Handed unchanged to the EnvironmentPanel constructor; its unit is defined there.
	 */
	private int environmentPanelRepaintDelay = 100;
	/**
	 * These multipliers go to both ManualSteeringComponent and DrivePlugin, so mouse and gamepad
	 * steering share one scale.
	 */
	private double steeringTranslationalScale = 0.5;
	private double steeringRotationalScale = 1.0;

	public KoalaPanelFactory(DefaultKoalaRobot robot) {
		this.robot = robot;
	}

	public DefaultKoalaRobot getRobot() {
		return robot;
	}
	
	public void setEnvironmentPanelRepaintDelay(int environmentPanelRepaintDelay) {
		this.environmentPanelRepaintDelay = environmentPanelRepaintDelay;
	}
	
	public void setGamepadPanelOperatingSystem(GamepadPanel.OperatingSystem gamepadPanelOperatingSystem) {
	}
	
	public void setSteeringTranslationalScale(double steeringTranslationalScale) {
		this.steeringTranslationalScale = steeringTranslationalScale;
	}
	
	public void setSteeringRotationalScale(double steeringRotationalScale) {
		this.steeringRotationalScale = steeringRotationalScale;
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
	
	public LaserComponent createLaserComponent() {
		return new LaserComponent(robot.getLaserScanProvider());
	}

	public ManualSteeringComponent createManualSteeringComponent() {
		return new ManualSteeringComponent(robot.getTargetVelocityContainer(), robot.getVelocityProvider(), robot.getTimeProvider(), steeringTranslationalScale, steeringRotationalScale);
	}

	public EnvironmentPanel createEnvironmentPanel() {
		EnvironmentPanel environmentPanel = new EnvironmentPanel(environmentPanelRepaintDelay);
		// Each plugin reads its data from the robot's providers; the laser scan is drawn in
		// translucent blue (alpha 127) with black, the current pose in red, the target pose in
		// green and the driven path in orange.
		environmentPanel.addPlugin(new OccupancyMapPlugin(robot.getOccupancyMapProvider(), true));
		environmentPanel.addPlugin(new LaserScanPlugin(robot.getPoseProvider(), robot.getLaserScanProvider(), new Color(95, 159, 255, 127), Color.BLACK));
		environmentPanel.addPlugin(new CurrentPosePlugin(robot.getPoseProvider(), Color.RED));
		environmentPanel.addPlugin(new TargetPosePlugin(robot.getTargetPoseContainer(), robot.getPoseProvider(), robot.getTimeProvider(), Color.GREEN));
		environmentPanel.addPlugin(new DrivenPathPlugin(robot.getPoseProvider(), Color.ORANGE));
		return environmentPanel;
	}
	
	public GamepadPanel createGamepadPanel(ManualSteeringComponent steeringComponent) {
		// Returns null when Gamepads finds no gamepad, so callers must check the result before
		// adding the panel anywhere.
		Gamepad gamepad = Gamepads.getGamepad();
		if (gamepad == null) {
			return null;
		}
		GamepadPanel gamepadPanel = new GamepadPanel(gamepad);
		// One VerbosePlugin instance is registered for both button and stick events.
		VerbosePlugin verbosePlugin = new VerbosePlugin();
		gamepadPanel.addButtonPlugin(verbosePlugin);
		gamepadPanel.addStickPlugin(verbosePlugin);
		gamepadPanel.addStickPlugin(new DrivePlugin(robot.getTargetVelocityContainer(), robot.getTimeProvider(), steeringTranslationalScale, steeringRotationalScale));
		// Steering hook-up is optional: with a steering component, its plugin is added and
		// additionally assigned to button 1 and the left stick.
		if (steeringComponent != null) {
			ManualSteeringPlugin steeringPlugin = new ManualSteeringPlugin(steeringComponent);
			gamepadPanel.addButtonPlugin(steeringPlugin);
			gamepadPanel.setButtonPlugin(1, steeringPlugin);
			gamepadPanel.addStickPlugin(steeringPlugin);
			gamepadPanel.setStickPlugin(GamepadPanel.StickType.LEFT, steeringPlugin);
		}
		// Activated only after all plugins are registered.
		gamepadPanel.setGamepadActive(true);
		return gamepadPanel;
	}
}
