package de.dramerex.robotics.gui.environment;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Locale;

/**
 * A simple plugin to calculate the distance between two points. This plugin has
 * to be added as a mouseMovePlugin and mouseClickPlugin to work.
 */
public class DistanceMeasurePlugin extends EnvironmentPlugin {

	private static final int fontSize = 14;
	private Color color;

	private Point2D start;
	private Point2D end;
	private Line2D line;
	private String distanceText;
	private Rectangle2D size;

	/**
	 * Constructs a distance measure plugin that draws in the color red.
	 */
	public DistanceMeasurePlugin() {
		this(Color.RED);
	}

	/**
	 * Constructs a distance measure plugin that draws in the specified color.
	 * 
	 * @param color
	 *            the color to display the plugins drawing
	 */
	public DistanceMeasurePlugin(Color color) {
		super("Distance Measure");
		this.color = color;
		this.size = new Rectangle2D.Double();

		registerMouseClick();
		registerMouseMove();
	}

	/**
	 * Updates the color
	 * 
	 * @param color
	 *            the new color to display the plugins drawing in
	 */
	public void setColor(Color color) {
		this.color = color;
	}

	@Override
	protected void mouseClicked(Point2D point, int clickCount) {
		// Click cycle: the first click sets start, the second fixes end and the line, and a third
		// click starts a new measurement.
		if (start != null && end == null) {
			end = point;
			line = new Line2D.Double(start, end);
			distanceText = getDistanceText(start.distance(end));
		} else {
			start = point;
			end = null;
			line = null;
			distanceText = getDistanceText(0);
		}
		recalculate();
	}

	@Override
	protected void mouseMoved() {
		// Called without a position: an open measurement loses its preview line and shows 0, while
		// a finished one stays visible.
		if (end == null) {
			line = null;
			distanceText = getDistanceText(0);
			recalculate();
		}
	}

	@Override
	protected void mouseMoved(Point2D point) {
		// Rubber-band preview from start to the cursor, only while no end point is fixed.
		if (start != null && end == null) {
			line = new Line2D.Double(start, point);
			distanceText = getDistanceText(start.distance(point));
			recalculate();
		}
	}

	private String getDistanceText(double distance) {
		// Locale.US keeps a dot as the decimal separator, e.g. 1.23456 gives "1.235m".
		return String.format(Locale.US, "%.3fm", distance);
	}

	private Rectangle2D computeSize(Line2D line, String distanceText, double fontSize) {
		// Nothing to draw, so the dirty area is empty.
		if (line == null) return new Rectangle2D.Double();
		Rectangle2D size = line.getBounds2D();
		// Rough text extent: each character is about 0.7 font sizes wide, with 1.5 font sizes
		// below the end point. For "1.235m" (6 chars) this is 4.2 font sizes wide.
		size.add(new Point2D.Double(line.getX2() + distanceText.length() * fontSize * 0.7, line.getY2() + 1.5 * fontSize));
		return size;
	}

	private void recalculate() {
		// Both the old and the new area are repainted, so the previous line and text are erased.
		Rectangle2D oldSize = size;
		size = computeSize(line, distanceText, pixels2meters(fontSize));
		repaint(oldSize);
		repaint(size);
	}

	@Override
	protected void paint(Graphics2D g) {
		if (line != null) {
			// The 14 px font is converted to meters at the current zoom, so the text keeps the
			// same on-screen size.
			float fontSizeInMeters = (float) pixels2meters(fontSize);
			// Recomputed here because the zoom may have changed since the last recalculate().
			size = computeSize(line, distanceText, fontSizeInMeters);
			Font font = g.getFont().deriveFont(fontSizeInMeters);

			if (needsToPaint(g, size)) {
				// A stroke one screen pixel wide, whatever the zoom.
				Stroke stroke = new BasicStroke((float) pixels2meters(1));
				g.setStroke(stroke);
				g.setFont(font);

				g.setColor(color);
				g.draw(line);
				g.drawString(distanceText, (float) line.getX2() + 0.5f * fontSizeInMeters, (float) line.getY2() + 0.5f * fontSizeInMeters);
			}
		}
	}

}
