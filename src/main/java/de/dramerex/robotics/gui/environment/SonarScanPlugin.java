/*
 * Draws each sonar scan as a set of cone-shaped areas, one per usable measurement, placed at the
 * robot pose that matches the scan's time. Each scan update is handled in a background task. The
 * task fetches the pose, builds each measurement's area in sensor coordinates, moves it to the
 * sensor pose and computes the combined bounds. The new areas and bounds replace
 * currentScannedAreas and currentSize, both the old and the new bounds are repainted, and paint
 * fills each area and can also outline it.
 */
package de.dramerex.robotics.gui.environment;

import de.dramerex.robotics.pose.Pose;
import de.dramerex.robotics.pose.RobotPose;
import de.dramerex.robotics.range.RangeMeasurement;
import de.dramerex.robotics.range.sonar.SonarConfiguration;
import de.dramerex.robotics.range.sonar.SonarRangeMeasurement;
import de.dramerex.robotics.range.sonar.SonarRangeScan;
import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.StateObserver;
import de.dramerex.robotics.state.StateUnavailableException;
import de.dramerex.robotics.state.container.StateProvider;
import de.dramerex.robotics.util.Angle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SonarScanPlugin extends EnvironmentPlugin implements StateObserver<SonarRangeScan> {

	private static final Logger log = LoggerFactory.getLogger(SonarScanPlugin.class);

	private StateProvider<RobotPose> robotPoseProvider;
	private StateProvider<SonarRangeScan> sonarScanProvider;

	/**
	 * Null until the first scan is processed; the background task replaces it as a whole.
	 */
	private Collection<Path2D> currentScannedAreas;
	private Rectangle2D currentSize;

	private Color color;
	private Color outlineColor;
	private Stroke outlineStroke;
	private boolean drawOutline;

	public SonarScanPlugin(StateProvider<RobotPose> robotPoseProvider,
		StateProvider<SonarRangeScan> sonarScanProvider, Color color) {

		this(robotPoseProvider, sonarScanProvider, color, null);
	}

	public SonarScanPlugin(StateProvider<RobotPose> robotPoseProvider,
		StateProvider<SonarRangeScan> sonarScanProvider, Color color, Color outlineColor) {

		this("Sonar Scan", robotPoseProvider, sonarScanProvider, color, outlineColor);
	}

	public SonarScanPlugin(String name, StateProvider<RobotPose> robotPoseProvider,
		StateProvider<SonarRangeScan> sonarScanProvider, Color color, Color outlineColor) {

		super(name);
		this.robotPoseProvider = robotPoseProvider;
		this.sonarScanProvider = sonarScanProvider;
		this.color = color;
		// A BasicStroke of width 0 draws the thinnest line the device supports.
		this.outlineStroke = new BasicStroke(0);
		this.outlineColor = outlineColor;
		// Outlines are drawn only while an outline colour is set; a null colour turns them off.
		this.drawOutline = outlineColor != null;

		this.currentSize = new Rectangle2D.Double();
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public void setOutlineColor(Color outlineColor) {
		this.outlineColor = outlineColor;
		this.drawOutline = outlineColor != null;
	}

	@Override
	protected void onActivate() {
		// Shows the provider's current scan before subscribing, so an existing scan appears
		// without waiting for a change.
		if (sonarScanProvider.has()) {
			stateChanged(sonarScanProvider.get());
		}
		sonarScanProvider.addObserver(this);
	}

	@Override
	protected void onDeactivate() {
		sonarScanProvider.removeObserver(this);
	}

	@Override
	public void stateChanged(final State<SonarRangeScan> newState) {
		runInBackground(new Runnable() {

			@Override
			public void run() {
				try {
					RobotPose robotPose = getProperPose(newState);
					SonarRangeScan sonarScan = newState.getData();

					Collection<Path2D> newScannedAreas = createScannedAreas(robotPose, sonarScan);
					Rectangle2D newSize = computeBounds(robotPose, newScannedAreas);

					Rectangle2D oldSize = currentSize;
					currentScannedAreas = newScannedAreas;
					currentSize = newSize;

					repaint(oldSize);
					repaint(newSize);
				} catch (InterruptedException exc) {
					log.debug("Interrupted while waiting for pose", exc);
				} catch (StateUnavailableException exc) {
					log.debug("Requested pose is not available", exc);
				}
			}
		});
	}

	private RobotPose getProperPose(State<?> state) throws InterruptedException, StateUnavailableException {
		try {
			// Requests the pose at the scan's timestamp, passing 1000 as the wait bound.
			return robotPoseProvider.get(state.getTime(), 1000).getData();
		} catch (StateUnavailableException exc) {
			// Falls back to the latest pose only if one exists; otherwise the failure goes back to
			// stateChanged, which logs it.
			if (robotPoseProvider.has()) {
				log.debug("Requested pose is not available, falling back to current one", exc);
				return robotPoseProvider.get().getData();
			} else {
				throw exc;
			}
		}
	}

	private Collection<Path2D> createScannedAreas(RobotPose robotPose, SonarRangeScan sonarScan) {
		SonarConfiguration sonarConfig = sonarScan.getConfiguration();
		// The beam is modelled as a cone whose apex lies r behind the sensor opening, with r =
		// (D/2) / tan(a/2). For D = 0.04 and a 30 degree cone, r = 0.02 / 0.268 ≈ 0.075.
		Angle halfCone = Angle.ofRadians(sonarConfig.getCone().getRadians() / 2);
		/*r*/ double centerDisplacement = (sonarConfig.getOpeningDiameter() / 2) / halfCone.getTangent();

		/*a*/ double coneDegrees = sonarConfig.getCone().getDegrees();
		/*D*/ double openingDiameter = sonarConfig.getOpeningDiameter();

		// The capacity is the configured sonar count; skipped measurements leave fewer areas.
		Collection<Path2D> scannedAreas = new ArrayList<>(sonarConfig.getCount());
		for (SonarRangeMeasurement measurement : sonarScan.getMeasurements()) {
			// Only OKAY and OBJECT_SOMEWHERE_IN_RANGE readings are drawn; a measurement with any
			// other error is skipped.
			if (measurement.getError() != RangeMeasurement.Error.OKAY && measurement.getError() != RangeMeasurement.Error.OBJECT_SOMEWHERE_IN_RANGE) {
				continue;
			}

			/*R*/ double range = measurement.getRange();
			// Combines the robot pose with the measurement's sensor pose to place the cone.
			Pose sensorPose = robotPose.add(measurement.getPose());
			Path2D scannedArea = createScannedArea(centerDisplacement, openingDiameter, coneDegrees, range);
			transformScannedArea(scannedArea, sensorPose);

			scannedAreas.add(scannedArea);
		}

		return scannedAreas;
	}

	private Path2D createScannedArea(double centerDisplacement, double openingDiameter, double cone, double range) {
		// Legend:
		// D = opening diameter
		//	 a = cone
		// 	 R = range
		//	 r = center distance

		double radius = centerDisplacement + range;
		// The arc is centred on the apex at (-r, 0) with radius r + R, so on the beam axis it ends
		// at x = R, which is R past the opening. It spans the cone angle symmetrically about +x,
		// and with Arc2D's angle convention its start lies on the positive-y side, next to (0,
		// D/2).
		Arc2D arc = new Arc2D.Double(-centerDisplacement - radius, //x
			-radius, // y
			2 * radius,
			2 * radius,
			-cone / 2, // start at this angle
			cone, // extent
			Arc2D.OPEN);

		Path2D scannedArea = new Path2D.Double();
		// (0, D/2) lies on the cone's edge because tan(a/2) = (D/2)/r, so the closing segment
		// along x = 0 is exactly the sensor opening.
		scannedArea.moveTo(0, openingDiameter / 2); // start at the left beam edge
		// appending with connect = true joins the arc start to the current point
		scannedArea.append(arc, true); // draw arc
		scannedArea.lineTo(0, -openingDiameter / 2); // line to the right beam edge
		scannedArea.closePath(); // now close the path

		return scannedArea;
	}

	private void transformScannedArea(Path2D scannedArea, Pose sensorPose) {
		AffineTransform transform = new AffineTransform();
		transform.translate(sensorPose.getX(), sensorPose.getY());
		// Translate followed by rotate means points are first rotated by phi about the sensor
		// origin and then moved to the sensor position.
		transform.rotate(sensorPose.getPhiRadians());

		scannedArea.transform(transform);
	}

	private Rectangle2D computeBounds(RobotPose robotPose, Collection<Path2D> scannedAreas) {
		// Starting from a zero-size rectangle at the robot position keeps the robot inside the
		// bounds and gives a valid rectangle even when no area was created.
		Rectangle2D size = new Rectangle2D.Double(robotPose.getX(), robotPose.getY(), 0, 0);
		for (Path2D area : scannedAreas) {
			size.add(area.getBounds2D());
		}

		return size;
	}

	@Override
	protected void paint(Graphics2D g) {
		Rectangle2D size = currentSize;
		Collection<Path2D> scannedAreas = currentScannedAreas;
		// Local copies ensure the null check and the loop use the same list, even if the
		// background task swaps it.
		if (scannedAreas == null || !needsToPaint(g, size)) return;

		for (Path2D scannedArea : scannedAreas) {
			g.setColor(color);
			g.fill(scannedArea);

			if (drawOutline) {
				// The caller's stroke is restored after each outline, so later fills and other
				// painting keep it.
				Stroke defaultStroke = g.getStroke();
				g.setStroke(outlineStroke);
				g.setColor(outlineColor);
				g.draw(scannedArea);
				g.setStroke(defaultStroke);
			}
		}
	}
}
