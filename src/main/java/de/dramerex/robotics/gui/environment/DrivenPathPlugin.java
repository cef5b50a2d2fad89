package de.dramerex.robotics.gui.environment;

import de.dramerex.robotics.pose.RobotPose;
import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.StateObserver;
import de.dramerex.robotics.state.container.StateProvider;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Collects every pose received while active into one polyline and draws it.
 */
public class DrivenPathPlugin extends EnvironmentPlugin implements StateObserver<RobotPose> {

	private StateProvider<RobotPose> poseProvider;
	private Color pathColor;

	private Path2D currentDrivenPath;

	private Rectangle2D currentSize;

	/**
	 * Creates a new driven path plugin that does not blink and displays the
	 * paths in the specified color.
	 * 
	 * @param poseProvider
	 *            the stateProvider of the robot position as RobotPose
	 * @param pathColor
	 *            the paths color
	 */
	public DrivenPathPlugin(StateProvider<RobotPose> poseProvider, Color pathColor) {
		this("Driven Path", poseProvider, pathColor);
	}

	public void setPathColor(Color pathColor) {
		this.pathColor = pathColor;
	}

	/**
	 * Creates a new driven path plugin that does not blink and displays the
	 * paths in the specified color.
	 * 
	 * @param name
	 *            the display name of the plugin
	 * @param poseProvider
	 *            the stateProvider of the robot position as RobotPose
	 * @param pathColor
	 *            the paths color
	 */
	public DrivenPathPlugin(String name, StateProvider<RobotPose> poseProvider, Color pathColor) {
		super(name);
		this.poseProvider = poseProvider;
		this.pathColor = pathColor;
	}

	@Override
	protected void onActivate() {
		// Only poses that arrive while the plugin is active are recorded.
		poseProvider.addObserver(this);
	}

	@Override
	protected void onDeactivate() {
		poseProvider.removeObserver(this);

		// The reset goes through the background queue, so it runs after pose updates already
		// queued. After reactivation a fresh path starts.
		runInBackground(new Runnable() {
			public void run() {
				currentDrivenPath = null;
				currentSize = new Rectangle2D.Double();
			}
		});
	}

	@Override
	public void stateChanged(final State<RobotPose> newState) {
		runInBackground(new Runnable() {
			public void run() {
				RobotPose robotPose = newState.getData();
				
				// The first pose only starts the path with moveTo. The bounds start as a zero-size
				// rectangle at that point.
				if (currentDrivenPath == null) {
					Path2D newDrivenPath = new Path2D.Double();
					newDrivenPath.moveTo(robotPose.getX(), robotPose.getY());
					
					currentDrivenPath = newDrivenPath;
					currentSize = new Rectangle2D.Double(robotPose.getX(), robotPose.getY(), 0, 0);
				} else {
					// The previous end point is read before appending, so only the new segment is
					// repainted.
					Point2D last = currentDrivenPath.getCurrentPoint();
					// paint() draws the same path object, so appending and drawing share its lock.
					synchronized (currentDrivenPath) {
						currentDrivenPath.lineTo(robotPose.getX(), robotPose.getY());
					}
					currentSize.add(robotPose.getX(), robotPose.getY());

					Rectangle2D repaintArea = new Rectangle2D.Double(robotPose.getX(), robotPose.getY(), 0, 0);
					repaintArea.add(last);
					repaint(repaintArea);
				}
			}
		});
		
	}

	@Override
	protected void paint(Graphics2D g) {

		// Fields are copied into locals, so a concurrent reset cannot null them between the check
		// and the draw.
		Rectangle2D size = currentSize;

		Path2D drivenPath = currentDrivenPath;
		if ( drivenPath != null && needsToPaint(g, size)) {
			g.setColor(pathColor);
			synchronized (drivenPath) {
				g.draw(drivenPath);
			}
		}
		
	}
}
