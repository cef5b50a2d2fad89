/*
 * Draws the latest laser scan as rays from the panel's centre, on black with range rings every
 * metre. While the panel is visible it observes the scan provider: shown replays the current scan,
 * if any, and subscribes, and hidden unsubscribes. Each new scan is stored and triggers a repaint,
 * and the mouse wheel changes the pixels-per-metre scale used by both rays and rings.
 */
package de.dramerex.robotics.gui;

import de.dramerex.robotics.range.RangeMeasurement;
import de.dramerex.robotics.range.laser.LaserRangeMeasurement;
import de.dramerex.robotics.range.laser.LaserRangeScan;
import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.StateObserver;
import de.dramerex.robotics.state.container.StateProvider;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * A laser component that paints laser data in reference to the robots coordinates.
 */
public class LaserComponent extends VisibilityAwarePanel implements StateObserver<LaserRangeScan> {
	private static final long serialVersionUID = -3102370999113419224L;

	/**
	 * Only the latest scan is kept; drawLaserRangeScan copies the reference into a local so one
	 * paint uses a single scan throughout.
	 */
	private transient LaserRangeScan currentScan;

	private StateProvider<LaserRangeScan> laserScanProvider;

	private boolean antiAliasing;
	/**
	 * Pixels per metre: ring i is labelled i metres and drawn at radius i times this value.
	 */
	private float scalingFactor = 50f;

	private Color normalScanColor = new Color(0f, 0f, 1f);
	private Color radColor = new Color(0, 0.2f, 0);

	public LaserComponent(StateProvider<LaserRangeScan> laserScanProvider) {
		this(laserScanProvider, false);
	}

	public LaserComponent(StateProvider<LaserRangeScan> laserScanProvider, boolean antiAliasing) {
		this.antiAliasing = antiAliasing;
		this.laserScanProvider = laserScanProvider;
		addMouseWheelListener(new MouseWheelListener() {

			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {				
				// Scrolling down (positive rotation) shrinks the scale by 5 per notch but is
				// ignored once the scale is below 10; scrolling up grows it with no limit. From
				// 50, one notch down gives 45, one up gives 55.
				if(e.getWheelRotation() > 0 && scalingFactor < 10) {
					return;
				}
				scalingFactor -= (5*e.getWheelRotation());

				repaint();
			}
		});
	}

	@Override
	protected void shown() {
		// The current scan is shown at once instead of waiting for the next update.
		if(laserScanProvider.has()) {
			stateChanged(laserScanProvider.get());
		}
		laserScanProvider.addObserver(this);

	}

	@Override
	protected void hidden() {
		laserScanProvider.removeObserver(this);

	}

	@Override
	public void stateChanged(State<LaserRangeScan> newState) {
		currentScan = newState.getData();
		repaint();
	}


	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponents(g);

		final int WIDTH = getWidth();
		final int HEIGHT = getHeight();

		Graphics2D g2 = (Graphics2D) g;

		g2.setBackground(Color.BLACK);
		g2.clearRect(0, 0, WIDTH, HEIGHT);

		if (antiAliasing) {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		}

		// Rays are drawn before the rings so the rings and axes stay visible over them.
		drawLaserRangeScan(WIDTH, HEIGHT, g2);
		drawDistanceRadiuses(WIDTH, HEIGHT, g2);
	}

	private void drawDistanceRadiuses(final int WIDTH, final int HEIGHT, Graphics2D g2) {
		g2.setColor(radColor);
		final int NUM_CIRCLES = 10;
		for (int i = 1; i < NUM_CIRCLES; i++) {
			int scaledScale = (int)(i*scalingFactor);
			g2.drawOval(WIDTH / 2 - scaledScale, HEIGHT / 2 - scaledScale, 2 * scaledScale, 2 * scaledScale);
			g2.setFont(new Font("Serif", Font.PLAIN, 8));
			g2.drawString(i+"m", WIDTH / 2 + scaledScale + 1, HEIGHT / 2 - 2);
		}

		// The axes reach ten metres each way, one step beyond the outermost ring at nine.
		int lines = (int)(10*scalingFactor);
		g2.drawLine(WIDTH / 2 - lines, HEIGHT / 2, WIDTH / 2 + lines, HEIGHT / 2);
		g2.drawLine(WIDTH / 2, HEIGHT / 2 - lines, WIDTH / 2, HEIGHT / 2 + lines);
	}

	private void drawLaserRangeScan(final int WIDTH, final int HEIGHT, Graphics2D g2) {
		LaserRangeScan lrs = currentScan;

		if (lrs == null) {
			return;
		}

		Iterable<LaserRangeMeasurement> measurements = lrs.getMeasurements();
		for (LaserRangeMeasurement measurement : measurements) {
			// The colour encodes the measurement's error state; any other state falls through to
			// yellow.
			if (measurement.getError() == RangeMeasurement.Error.OKAY) {
				g2.setColor(normalScanColor);
			} else if (measurement.getError() == RangeMeasurement.Error.NO_OBJECT_WITHIN_RANGE) {
				g2.setColor(Color.GRAY);
			} else if (measurement.getError() == RangeMeasurement.Error.MASKED) {
				g2.setColor(Color.DARK_GRAY);
			} else if (measurement.getError() == RangeMeasurement.Error.INVALID_MEASUREMENT) {
				g2.setColor(Color.RED);
			} else if (measurement.getError() == RangeMeasurement.Error.OBJECT_SOMEWHERE_IN_RANGE) {
				g2.setColor(Color.CYAN);
			} else {
				g2.setColor(Color.YELLOW);
			}
			// Direction zero points straight up and a positive sine goes left: range 2 at scale 50
			// and direction zero ends 100 pixels above the centre.
			g2.drawLine(WIDTH / 2,
					HEIGHT / 2,
					WIDTH / 2 - (int)(measurement.getRange() * scalingFactor * measurement.getDirection().getSine()),

					HEIGHT / 2 - (int)(measurement.getRange() * scalingFactor * measurement.getDirection().getCosine()));
		}
	}
}
