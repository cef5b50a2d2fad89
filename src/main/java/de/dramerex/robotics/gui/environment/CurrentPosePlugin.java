package de.dramerex.robotics.gui.environment;

import de.dramerex.robotics.pose.RobotPose;
import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.StateObserver;
import de.dramerex.robotics.state.container.StateProvider;

import java.awt.Color;

/**
 * A simple plugin to display a robot pose as in RobotPosePlugin but only the
 * newest one.
 * 
 */
public class CurrentPosePlugin extends RobotPosePlugin implements StateObserver<RobotPose> {

	private StateProvider<RobotPose> robotPoseProvider;

	/**
	 * Initializes a plugin with the default display name `<code>Pose</code>`.
	 * 
	 * @param robotPoseProvider the state provider of the robot pose observed by the plugin
	 * @param color the color to use for drawing the visualization
	 */
	public CurrentPosePlugin(StateProvider<RobotPose> robotPoseProvider, Color color) {
		// The default display name is "Pose".
		this("Pose", robotPoseProvider, color);
	}
	
	/**
	 * Initializes a plugin with the specified display name.
	 * 
	 * @param name the name of the plugin
	 * @param robotPoseProvider the state provider of the robot pose observed by the plugin
	 * @param color the color to use for drawing the visualization
	 */
	public CurrentPosePlugin(String name, StateProvider<RobotPose> robotPoseProvider, Color color) {
		super(name, color);
		this.robotPoseProvider = robotPoseProvider;
		// Observation starts at construction; onActivate registers again and also pushes the
		// current pose.
		robotPoseProvider.addObserver(this);
	}
	
	@Override
	protected void onActivate() {
		// Shows the newest pose right away instead of waiting for the next change.
		if (robotPoseProvider.has()) stateChanged(robotPoseProvider.get());
		robotPoseProvider.addObserver(this);
	}
	
	@Override
	protected void onDeactivate() {
		robotPoseProvider.removeObserver(this);
	}
	
	@Override
	public void stateChanged(final State<RobotPose> newState) {
		// The pose is read inside the task, so each queued update shows the state it was called
		// with.
		runInBackground(new Runnable() {
			
			@Override
			public void run() {
				show(newState.getData());
			}
		});
	}
	
	/**
	 * Returns the state provider of the observed robot pose
	 * 
	 * @return the previously set state provider
	 */
	protected StateProvider<RobotPose> getRobotPoseProvider() {
		// Returns the provider given at construction.
		return robotPoseProvider;
	}
	
}
