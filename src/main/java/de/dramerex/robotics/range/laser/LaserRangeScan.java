/*
 * Bundles a LaserConfiguration with one immutable list of readings whose size equals the
 * configuration's beam count. Measurement poses and the standard deviation come from the
 * configuration. Serialization goes through a private proxy: writeReplace writes the proxy, and
 * readResolve rebuilds the scan through the public constructor so its checks run again. readObject
 * rejects any stream that holds the scan class directly.
 */
package de.dramerex.robotics.range.laser;

import de.dramerex.robotics.pose.Pose;
import de.dramerex.robotics.range.RangeScan;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Scan eines Laserscanners.
 */
public final class LaserRangeScan implements RangeScan, Serializable
{

	private static final long serialVersionUID = -4643797028576102745L;

	private final LaserConfiguration configuration;
	private final List<LaserRangeMeasurement> measurements;

	/**
	 * Neue Instanz dieser Klasse.
	 * @param configuration Konfiguration des Laserscanners
	 * @param measurements Liste von <code>LaserRangeMeasurement</code>s
	 */
	public LaserRangeScan(LaserConfiguration configuration, List<LaserRangeMeasurement> measurements)
	{
		if (null == configuration || null == measurements)
			throw new IllegalArgumentException("The arguments must not be null");
		// Each reading must pair with one beam; a configuration with 181 directions, for example,
		// needs exactly 181 measurements.
		if (configuration.getCount() != measurements.size())
			throw new IllegalArgumentException("The amount of measurements is invalid: " + measurements.size());
		this.configuration = configuration;
		// The copy means later changes to the caller's list do not reach this scan, and the
		// wrapper makes the stored list read-only.
		this.measurements = Collections.unmodifiableList(new ArrayList<LaserRangeMeasurement>(measurements));
	}

	@Override
	public LaserConfiguration getConfiguration()
	{
		return configuration;
	}

	@Override
	public List<LaserRangeMeasurement> getMeasurements()
	{
		return measurements;
	}

	@Override
	public List<Pose> getMeasurementPoses() {
		return getConfiguration().getMeasurementPoses();
	}

	@Override
	public double getStandardDeviation(double range)
	{
		return configuration.getStandardDeviation(range);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (!(obj instanceof LaserRangeScan))
			return false;
		LaserRangeScan other = (LaserRangeScan) obj;
		// Lists compare element by element in order, so the same readings in another order make
		// two scans unequal.
		if (configuration.equals(other.configuration))
			if (measurements.equals(other.measurements))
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
		result = prime * result + configuration.hashCode();
		result = prime * result + measurements.hashCode();
		return result;
	}

	@Override
	public String toString()
	{
		StringBuilder str = new StringBuilder("LaserRangeScan(");
		str.append(measurements.size());
		// With two readings this prints "LaserRangeScan(2, LaserRange(...), LaserRange(...))", one
		// entry per measurement.
		for (LaserRangeMeasurement measurement : measurements)
		{
			str.append(", ").append(measurement);
		}
		str.append(')');
		return str.toString();
	}

	private void readObject(ObjectInputStream s) throws InvalidObjectException
	{
		// Reached only when a stream holds LaserRangeScan data itself rather than the proxy that
		// writeReplace produces.
		throw new InvalidObjectException("proxy required");
	}

	private Object writeReplace()
	{
		return new SerializationProxy(this);
	}

	private static class SerializationProxy implements Serializable
	{

		private static final long serialVersionUID = -5839300844965209937L;

		private final LaserConfiguration configuration;
		private final List<LaserRangeMeasurement> measurements;

		public SerializationProxy(LaserRangeScan scan)
		{
			configuration = scan.configuration;
			measurements = scan.measurements;
		}

		private Object readResolve()
		{
			// Routing through the constructor re-applies the null and size checks to the
			// deserialized configuration and list.
			return new LaserRangeScan(configuration, measurements);
		}

	}

}
