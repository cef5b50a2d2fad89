package de.dramerex.robotics.gui.environment;

import de.dramerex.robotics.pose.RobotPose;
import de.dramerex.robotics.pose.RobotPoseConfiguration;
import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.container.StateChanger;
import de.dramerex.robotics.state.container.StateContainer;
import de.dramerex.robotics.state.container.StateProvider;
import de.dramerex.robotics.time.TimeProvider;
import de.dramerex.robotics.util.Angle;

import java.awt.Color;
import java.awt.geom.Point2D;

/**
 * Plugin shows current value of pose and handles user change requests for target pose.
 */
public class TargetPosePlugin extends RobotPosePlugin {

	private StateProvider<RobotPose> robotPoseProvider;
	private StateChanger<RobotPose> robotTargetPoseContainer;
	private TimeProvider timeProvider;

	/**
	 * Set by a double click and cleared by the next click. While it is set, mouse moves show a
	 * preview pose. currentPosition is read only while this flag is set or right after it is set.
	 */
	private boolean positionGiven;
	private Point2D currentPosition;

	/**
	 * Create a TargetPosePlugin.
	 *
	 * A double click sets the target position, the following click sets the
	 * orientation and stores the target pose in the provided StateContainer.
	 *
	 * @param robotTargetPoseContainer Target pose container
	 * @param robotPoseProvider Pose provider
	 * @param timeProvider Time Provider, used to mark state commands
	 * @param movementpathColor Color
	 */
	public TargetPosePlugin(StateContainer<RobotPose> robotTargetPoseContainer,
			StateProvider<RobotPose> robotPoseProvider, TimeProvider timeProvider, Color movementpathColor) {
		this("Pose Command", robotTargetPoseContainer, robotPoseProvider, timeProvider, movementpathColor);
	}

	protected TargetPosePlugin(String label, StateContainer<RobotPose> robotTargetPoseContainer,
			StateProvider<RobotPose> robotPoseProvider, TimeProvider timeProvider, Color pathColor) {
		super(label, pathColor);

		this.robotTargetPoseContainer = robotTargetPoseContainer;
		this.robotPoseProvider = robotPoseProvider;
		this.timeProvider = timeProvider;

		registerMouseClick();
		registerMouseMove();
	}

	@Override
	public void mouseClicked(Point2D point, int clickCount) {
		// set pose command
		if (this.positionGiven) {
			// Any click completes the pose, whatever its click count. The stored command and the
			// shown pose share this one state.
			State<RobotPose> currentPoseState = computePoseState(point);
			this.robotTargetPoseContainer.add(currentPoseState);
			this.positionGiven = false;

			// The state is already stored at this point, so showing the pose does not hold back
			// the command.
			runInBackground(new Runnable() {

				@Override
				public void run() {
					show(currentPoseState.getData());
				}
			});
		}

		// double click -> set position
		else if (clickCount == 2 && this.robotPoseProvider.has()) {
			// A double click is ignored until a current pose exists, because computePose takes its
			// configuration from that pose.
			this.currentPosition = point;
			this.positionGiven = true;

			runInBackground(new Runnable() {

				@Override
				public void run() {
					show(computePose(point));
				}
			});
		}
	}

	@Override
	protected void mouseMoved(Point2D point) {
		if (this.positionGiven) {
			runInBackground(new Runnable() {

				@Override
				public void run() {
					show(computePose(point));
				}
			});
		}
	}

	private State<RobotPose> computePoseState(Point2D point) {
		return State.of(this.timeProvider.getTime(), computePose(point));
	}

	private RobotPose computePose(Point2D point) {
		double x = this.currentPosition.getX();
		double y = this.currentPosition.getY();
		// The heading points from the stored position towards the pointer. For example, position
		// (0,0) and pointer (0,1) give π/2. A pointer on the stored position gives atan2(0,0) = 0.
		double phi = Math.atan2(point.getY() - y, point.getX() - x);

		// use the configuration of the current pose
		RobotPoseConfiguration config = this.robotPoseProvider.get().getData().getConfiguration();
		RobotPose robotPose = new RobotPose(config, x, y, Angle.ofRadians(phi, 0.0), 0.0);

		return robotPose;
	}
}
