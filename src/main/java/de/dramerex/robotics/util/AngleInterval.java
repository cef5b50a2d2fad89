package de.dramerex.robotics.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An immutable closed interval [start, end] of raw, not normalized angles, with start &lt;= end.
 * An equal start and end mean a full turn: the end is then start + 2π, as the omni camera, whose
 * configuration has no horizontal end, needs.
 */
public final class AngleInterval implements Serializable {
	// Serialization.

	private static final long serialVersionUID = 4467906305315227766L;

	// Fields.

	private final Angle start;
	private final Angle end;

	private AngleInterval(double start, double end) {
		if (end < start) {
			throw new IllegalArgumentException("The end " + end + " must not be smaller than the start " + start);
		}
		this.start = Angle.ofRadians(start);
		this.end = Angle.ofRadians(end == start ? start + 2 * Math.PI : end);
	}

	/**
	 * Creates an interval from radians.
	 * @param start The start in radians.
	 * @param end The end in radians, not smaller than start; equal to start for a full turn.
	 * @return The interval.
	 * @throws IllegalArgumentException if end &lt; start.
	 */
	public static AngleInterval ofRadians(double start, double end) {
		return new AngleInterval(start, end);
	}

	/**
	 * Creates an interval from degrees, as {@link #ofRadians(double, double)}.
	 */
	public static AngleInterval ofDegrees(double start, double end) {
		return new AngleInterval(Angle.deg2rad(start), Angle.deg2rad(end));
	}

	public Angle getStart() {
		return start;
	}

	public Angle getEnd() {
		return end;
	}

	/**
	 * @return end - start in radians, 2π for a full turn.
	 */
	public double getLength() {
		return end.getRadians() - start.getRadians();
	}

	/**
	 * @param ratio 0 gives the start, 1 the end, 0.5 the middle.
	 * @return start + ratio * length.
	 */
	public Angle getAngle(double ratio) {
		return Angle.ofRadians(start.getRadians() + ratio * getLength());
	}

	/**
	 * Returns <code>count</code> evenly spaced angles from start to end, both included, in
	 * ascending order. A count of 1 gives the start alone. The list is a new mutable list.
	 * @param count The number of angles.
	 * @return The angles.
	 */
	public List<Angle> getAngles(int count) {
		final List<Angle> angles = new ArrayList<>(count);
		if (count == 1) {
			angles.add(start);
			return angles;
		}
		final double step = getLength() / (count - 1);
		for (int i = 0; i < count - 1; i++) {
			angles.add(Angle.ofRadians(start.getRadians() + i * step));
		}
		// The last one is the end itself, which start + (count - 1) * step may miss in the last
		// bit.
		if (count > 1) {
			angles.add(end);
		}
		return angles;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof AngleInterval))
			return false;
		final AngleInterval other = (AngleInterval) obj;
		return start.equals(other.start) && end.equals(other.end);
	}

	@Override
	public int hashCode() {
		return 31 * start.hashCode() + end.hashCode();
	}

	@Override
	public String toString() {
		return "[" + start + ", " + end + "]";
	}
}
