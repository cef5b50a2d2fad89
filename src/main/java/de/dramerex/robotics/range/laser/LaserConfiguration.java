package de.dramerex.robotics.range.laser;

import de.dramerex.robotics.pose.Pose;
import de.dramerex.robotics.range.RangeMeasurement;
import de.dramerex.robotics.range.RangeScannerConfiguration;
import de.dramerex.robotics.util.Angle;
import de.dramerex.robotics.util.AngleInterval;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Konfiguration eines Laserscanners.
 */
public final class LaserConfiguration implements RangeScannerConfiguration, Serializable
{

	private static final long serialVersionUID = 9037690663299255301L;

	private final Pose pose;
	private final AngleInterval interval;
	private final List<Angle> directions;
	private final Angle cone;
	private final double minRange;
	private final double maxRange;
	private final double sigma;

	/**
	 * Neue Instanz dieser Klasse.
	 * @param pose Laserpose des Laserscanners.
	 * @param interval Laserintervall des Laserscanners.
	 * @param directions liste den Sensorrichtungen
	 * @param cone Reale Öffnung der Sensorkegels; Winkel von 0 für Strahlen ohne Sensorkegel.
	 * @param minRange Minimale Messdistanz in Meter
	 * @param maxRange Maximale Messdistanz in Meter
	 * @param sigma Standardabweichung der Ungenauigkeit des Messwerts
	 */
	public LaserConfiguration (Pose pose, AngleInterval interval, List<Angle> directions, Angle cone, double minRange, double maxRange, double sigma)
	{
		// The explicit checks give clear messages. A null directions list fails at isEmpty with an
		// NPE. The list is copied, so later changes by the caller do not affect this
		// configuration.
		if (null == pose) throw new NullPointerException("The pose must not be null");
		if (null == interval) throw new NullPointerException("The interval must not be null");
		if (directions.isEmpty()) throw new IllegalArgumentException("There has to be at least one direction");
		if (null == cone) throw new NullPointerException("The cone must not be null");
		if (0 >= maxRange) throw new IllegalArgumentException("The max range must be above zero");
		this.pose = pose;
		this.interval = interval;
		this.directions = Collections.unmodifiableList(new ArrayList<Angle>(directions));
		this.cone = cone;
		this.minRange = minRange;
		this.maxRange = maxRange;
		this.sigma = sigma;
	}

	/**
	 * Neue Instanz dieser Klasse.
	 * @param pose Laserpose des Laserscanners.
	 * @param interval Laserintervall des Laserscanners.
	 * @param count Anzahl an Sensorstrahlen. &doteq; Auflösung des Laserscans.
	 * @param cone Reale Öffnung der Sensorkegels; Winkel von 0 für Strahlen ohne Sensorkegel.
	 * @param minRange Minimale Messdistanz in Meter
	 * @param maxRange Maximale Messdistanz in Meter
	 * @param sigma Standardabweichung der Ungenauigkeit des Messwerts
	 */
	public LaserConfiguration (Pose pose, AngleInterval interval, int count, Angle cone, double minRange, double maxRange, double sigma)
	{
		// interval is dereferenced here, before the null check in the delegated constructor runs.
		// The directions come from interval.getAngles(count).
		this(pose, interval, interval.getAngles(count), cone, minRange, maxRange, sigma);
	}

	/**
	 * Neue Instanz dieser Klasse.
	 * @param x
	 * @param y
	 * @param phi
	 * @param interval Laserintervall des Laserscanners.
	 * @param count Anzahl an Sensorstrahlen. &doteq; Auflösung des Laserscans.
	 * @param cone Reale Öffnung der Sensorkegels; Winkel von 0 für Strahlen ohne Sensorkegel.
	 * @param minRange Minimale Messdistanz in Meter
	 * @param maxRange Maximale Messdistanz in Meter
	 * @param sigma Standardabweichung der Ungenauigkeit des Messwerts
	 */
	public LaserConfiguration (double x, double y, Angle phi, AngleInterval interval, int count, Angle cone, double minRange, double maxRange, double sigma)
	{
		this(new Pose(x, y, phi), interval, count, cone, minRange, maxRange, sigma);
	}

	@Override
	public LaserRangeScan createRangeScan(List<Double> ranges, List<RangeMeasurement.Error> errors) {
		return new LaserRangeScan(this, createMeasurements(ranges, errors));
	}

	@Override
	public LaserRangeScan createRangeScan(double[] ranges, List<RangeMeasurement.Error> errors) {
		return new LaserRangeScan(this, createMeasurements(ranges, errors));
	}

	/**
	 * Both sizes are checked up front so the three iterators advance in lockstep. The i-th range
	 * and error are paired with the i-th direction.
	 */
	@Override
	public ArrayList<LaserRangeMeasurement> createMeasurements(List<Double> ranges, List<RangeMeasurement.Error> errors)
	{
		if (getCount() != ranges.size() || getCount() != errors.size())
			throw new IllegalArgumentException("The amount of ranges and errors has to be equal to the amount of directions");
		ArrayList<LaserRangeMeasurement> measurements = new ArrayList<LaserRangeMeasurement>(getCount());
		Iterator<Double> rangeIter = ranges.iterator();
		Iterator<RangeMeasurement.Error> errorIter = errors.iterator();
		for (Iterator<Angle> directionIter = directions.iterator(); directionIter.hasNext();)
			measurements.add(new LaserRangeMeasurement(directionIter.next(), rangeIter.next(), errorIter.next()));
		return measurements;
	}

	@Override
	public ArrayList<LaserRangeMeasurement> createMeasurements(double[] ranges, List<RangeMeasurement.Error> errors)
	{
		if (getCount() != ranges.length || getCount() != errors.size())
			throw new IllegalArgumentException("The amount of ranges and errors has to be equal to the amount of directions");
		ArrayList<LaserRangeMeasurement> measurements = new ArrayList<LaserRangeMeasurement>(getCount());
		int i = 0;
		Iterator<RangeMeasurement.Error> errorIter = errors.iterator();
		for (Iterator<Angle> directionIter = directions.iterator(); directionIter.hasNext(); ++i)
			measurements.add(new LaserRangeMeasurement(directionIter.next(), ranges[i], errorIter.next()));
		return measurements;
	}

	/**
	 * Cached after the first call. The poses depend only on the final fields pose and directions.
	 */
	private volatile List<Pose> measurementPoses;

	@Override
	public List<Pose> getMeasurementPoses()
	{
		// Memoize
		if (null == measurementPoses)
		{
			List<Pose> poses = new ArrayList<>(directions.size());
			for (Angle direction : directions)
			{
				poses.add(pose.turn(direction));
			}
			// Wrapped so callers cannot modify the shared cached list.
			measurementPoses = Collections.unmodifiableList(poses);
		}
		return measurementPoses;
	}

	/**
	 * @return x-Koordinate des Laserscanners (Laserpose)
	 */
	public double getX()
	{
		return pose.getX();
	}

	/**
	 * @return y-Koordinate des Laserscanners (Laserpose)
	 */
	public double getY()
	{
		return pose.getY();
	}

	/**
	 * @return Orientierung des Laserscanners (Laserpose)
	 */
	public Angle getOrientation()
	{
		return pose.getPhi();
	}

	/**
	 * @return Laserpose des Laserscanners
	 */
	public Pose getPose()
	{
		return pose;
	}

	/**
	 * @return Laserintervall des Laserscanners.
	 */
	public AngleInterval getInterval()
	{
		return interval;
	}

	/**
	 * @return Winkelauflösung des Laserscanners.
	 */
	public double getAngularResolution()
	{
		// The spacing between neighbouring beams spans count - 1 gaps. For example, a length of π
		// with 181 beams gives π / 180.
		return getInterval().getLength() / (getCount() - 1);
	}

	/**
	 * @return Liste der Laserrichtungen
	 * @deprecated Use {@link #getDirections()} instead
	 */
	@Deprecated
	public List<Angle> getAngles()
	{
		return directions;
	}

	/**
	 * @return Liste der Laserrichtungen
	 */
	public List<Angle> getDirections()
	{
		return directions;
	}

	@Override
	public int getCount()
	{
		return directions.size();
	}

	/**
	 * Laser beams are treated as having no noteworthy opening diameter.
	 */
	@Override
	public double getOpeningDiameter()
	{
		return 0.0;
	}

	@Override
	public Angle getCone()
	{
		return cone;
	}

	@Override
	public double getMinRange()
	{
		return minRange;
	}

	@Override
	public double getMaxRange()
	{
		return maxRange;
	}

	@Override
	public double getStandardDeviation()
	{
		return sigma;
	}

	/**
	 * The standard deviation grows linearly with range. For example, sigma 0.01 at 5 m gives 0.05
	 * m.
	 */
	@Override
	public double getStandardDeviation(double range)
	{
		return sigma * range;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		// All fields are compared. hashCode uses a subset of them, so the two stay consistent.
		if (this == obj)
			return true;
		if (!(obj instanceof LaserConfiguration))
			return false;
		LaserConfiguration other = (LaserConfiguration) obj;
		if (Double.compare(sigma, other.sigma) == 0)
			if (pose.equals(other.pose))
				if (interval.equals(other.interval))
					if (directions.equals(other.directions))
						if (cone.equals(other.cone))
							if (Double.compare(minRange, other.minRange) == 0)
								if (Double.compare(maxRange, other.maxRange) == 0)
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
		temp = Double.doubleToLongBits(sigma);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + pose.hashCode();
		result = prime * result + interval.hashCode();
		result = prime * result + directions.size();
		return result;
	}

	@Override
	public String toString()
	{
		return String.format("LaserConfiguration(%s, %d, %s)", pose, getCount(), interval);
	}

	/**
	 * Rejects streams that try to build this class directly. Every instance must come through the
	 * proxy and therefore through the constructor checks.
	 */
	private void readObject(ObjectInputStream s) throws InvalidObjectException
	{
		throw new InvalidObjectException("proxy required");
	}

	private Object writeReplace()
	{
		return new SerializationProxy(this);
	}

	/**
	 * Stores only the number of directions, not the list itself. On reading, the directions are
	 * regenerated from the interval by getAngles(count).
	 */
	private static class SerializationProxy implements Serializable
	{
		private static final long serialVersionUID = 9184973976774727574L;
		private final Pose pose;
		private final AngleInterval interval;
		private int count;
		private final Angle cone;
		private final double minRange;
		private final double maxRange;
		private final double sigma;

		public SerializationProxy(LaserConfiguration configuration)
		{
			pose = configuration.pose;
			interval = configuration.interval;
			count = configuration.directions.size();
			cone = configuration.cone;
			minRange = configuration.minRange;
			maxRange = configuration.maxRange;
			sigma = configuration.sigma;
		}

		private Object readResolve()
		{
			return new LaserConfiguration(pose, interval, count, cone, minRange, maxRange, sigma);
		}
	}

}
