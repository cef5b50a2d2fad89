/*
 * Holds one immutable laser reading: a beam direction, a measured range and an error code. The two
 * comparators let callers sort readings by direction or by range. equals and hashCode let readings
 * act as values, and readObject repeats the constructor's null checks for deserialized instances.
 */
package de.dramerex.robotics.range.laser;

import de.dramerex.robotics.range.RangeMeasurement;
import de.dramerex.robotics.util.Angle;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Comparator;
import java.util.Locale;

/**
 * Einzelner Messwert eines Laserscanners.
 */
public final class LaserRangeMeasurement implements RangeMeasurement, Serializable
{

	private static final long serialVersionUID = -7900214150318574029L;

	public static final Comparator<LaserRangeMeasurement> DIRECTION_COMPARATOR = new Comparator<LaserRangeMeasurement>() {

		@Override
		public int compare(LaserRangeMeasurement o1, LaserRangeMeasurement o2) {
			return o1.getDirection().compareTo(o2.getDirection());
		}

	};

	public static final Comparator<LaserRangeMeasurement> RANGE_COMPARATOR = new Comparator<LaserRangeMeasurement>() {

		@Override
		public int compare(LaserRangeMeasurement o1, LaserRangeMeasurement o2) {
			// Double.compare sorts NaN after every number and -0.0 before 0.0, unlike the <
			// operator.
			return Double.compare(o1.getRange(), o2.getRange());
		}

	};

	private final Angle direction;
	private final double range;
	private final Error error;

	public LaserRangeMeasurement(Angle direction, double range, Error error)
	{
		if (null == direction) throw new NullPointerException("The direction must not be null");
		// Range is not checked, so NaN or negative values are kept as given.
		if (null == error) throw new NullPointerException("The error must not be null");
		this.direction = direction;
		this.range = range;
		this.error = error;
	}

	/**
	 * @return gemessener Winkel
	 */
	public Angle getDirection()
	{
		return direction;
	}

	@Override
	public double getRange()
	{
		return range;
	}

	@Override
	public Error getError()
	{
		return error;
	}

	@Override
	public boolean hasMeasuredObstacle()
	{
		// Only the two okay codes count; every other code, including
		// PROBABLY_NO_OBJECT_WITHIN_RANGE, returns false.
		return (getError() == Error.OKAY
				|| getError() == Error.PROBABLY_OKAY);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (!(obj instanceof LaserRangeMeasurement))
			return false;
		LaserRangeMeasurement other = (LaserRangeMeasurement) obj;
		// Range is compared with Double.compare, so two NaN ranges are equal while 0.0 and -0.0
		// are not, which matches the doubleToLongBits hash below.
		if (direction.equals(other.direction))
			if (Double.compare(range, other.range) == 0)
				if (error == other.error)
					return true;
		return false;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		long temp;
		// The hash leaves out direction, but equal readings still get equal hashes because equals
		// checks every field used here.
		temp = Double.doubleToLongBits(range);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + error.hashCode();
		return result;
	}

	@Override
	public String toString()
	{
		return String.format(Locale.US, "LaserRange(%.3f, %s, %s)", range, direction, error);
	}

	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		// Default deserialization bypasses the constructor, so the null checks are repeated after
		// the fields are read.
		s.defaultReadObject();
		if (null == direction) throw new InvalidObjectException("The direction must not be null");
		if (null == error) throw new InvalidObjectException("The error must not be null");
	}

}
