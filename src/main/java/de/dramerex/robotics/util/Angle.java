package de.dramerex.robotics.util;

import java.io.Serializable;
import java.util.Locale;

/**
 * An immutable angle in radians. The value is kept as given and is not normalized; only
 * {@link #toInterval(double)} maps it into a range of one full turn.
 */
public final class Angle implements Comparable<Angle>, Interpolatable<Angle>, Serializable {
	// Serialization.

	private static final long serialVersionUID = -2829394470411434853L;

	// Static fields.

	private static final double FULL_TURN = 2 * Math.PI;

	// Fields.

	private final double radians;

	private Angle(double radians) {
		this.radians = radians;
	}

	/**
	 * Creates an angle from radians, kept as given.
	 * @param rad The angle in radians.
	 * @return The angle.
	 */
	public static Angle ofRadians(double rad) {
		return new Angle(rad);
	}

	/**
	 * Creates an angle from radians, mapped into [intervalStart, intervalStart + 2π).
	 * @param rad The angle in radians.
	 * @param intervalStart The start of the interval in radians.
	 * @return The mapped angle.
	 */
	public static Angle ofRadians(double rad, double intervalStart) {
		return ofRadians(rad).toInterval(intervalStart);
	}

	/**
	 * Creates an angle from degrees, not normalized.
	 * @param deg The angle in degrees.
	 * @return The angle.
	 */
	public static Angle ofDegrees(double deg) {
		return new Angle(deg2rad(deg));
	}

	public static double deg2rad(double deg) {
		return Math.toRadians(deg);
	}

	public static double rad2deg(double rad) {
		return Math.toDegrees(rad);
	}

	public double getRadians() {
		return radians;
	}

	public double getDegrees() {
		return rad2deg(radians);
	}

	public double getSine() {
		return Math.sin(radians);
	}

	public double getCosine() {
		return Math.cos(radians);
	}

	public double getTangent() {
		return Math.tan(radians);
	}

	public Angle add(Angle other) {
		return new Angle(radians + other.radians);
	}

	public Angle add(double radians) {
		return new Angle(this.radians + radians);
	}

	public Angle sub(Angle other) {
		return new Angle(radians - other.radians);
	}

	public Angle sub(double radians) {
		return new Angle(this.radians - radians);
	}

	public Angle negate() {
		return new Angle(-radians);
	}

	/**
	 * Returns the equivalent angle (plus or minus whole turns) in [start, start + 2π). An angle
	 * already inside is returned unchanged, so values on an interval's bounds stay exact.
	 * @param start The start of the interval in radians.
	 * @return The mapped angle.
	 */
	public Angle toInterval(double start) {
		if (radians >= start && radians < start + FULL_TURN) {
			return this;
		}
		double offset = (radians - start) % FULL_TURN;
		if (offset < 0) {
			offset += FULL_TURN;
		}
		double mapped = start + offset;
		// Rounding may land exactly on the excluded end, which is the same angle as start.
		if (mapped >= start + FULL_TURN) {
			mapped = start;
		}
		return new Angle(mapped);
	}

	/**
	 * Same as {@link #toInterval(double)} with the radians of <code>start</code>.
	 */
	public Angle toInterval(Angle start) {
		return toInterval(start.radians);
	}

	/**
	 * Checks the raw radians against the interval, both ends included. The angle is not mapped
	 * first; callers use {@link #toInterval(Angle)} for that.
	 * @param interval The interval.
	 * @return Whether start &lt;= this &lt;= end.
	 */
	public boolean isInside(AngleInterval interval) {
		return radians >= interval.getStart().radians && radians <= interval.getEnd().radians;
	}

	/**
	 * Interpolates along the shorter arc between this angle and <code>other</code>, so 350° and
	 * 10° meet at 0° (as 360°), not at 180°. The result is not normalized.
	 * @param other The other angle.
	 * @param weight 0 gives this angle, 1 gives other (or other plus or minus a whole turn when
	 * the shorter arc crosses it); values outside [0, 1] extrapolate.
	 * @return The interpolated angle.
	 */
	@Override
	public Angle interpolate(Angle other, double weight) {
		final double difference = other.radians - radians;
		// The difference mapped to [-π, π).
		final double arc = difference - FULL_TURN * Math.floor((difference + Math.PI) / FULL_TURN);
		// radians + (other - radians) may miss other in the last bit, which would put a value on
		// an interval's bound just outside it.
		if (weight == 1 && arc == difference) {
			return other;
		}
		return new Angle(radians + weight * arc);
	}

	/**
	 * Orders by raw radians.
	 */
	@Override
	public int compareTo(Angle other) {
		return Double.compare(radians, other.radians);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Angle))
			return false;
		return Double.compare(radians, ((Angle) obj).radians) == 0;
	}

	@Override
	public int hashCode() {
		long bits = Double.doubleToLongBits(radians);
		return (int) (bits ^ (bits >>> 32));
	}

	@Override
	public String toString() {
		// Locale.US keeps a dot as the decimal separator.
		return String.format(Locale.US, "%.2f°", getDegrees());
	}
}
