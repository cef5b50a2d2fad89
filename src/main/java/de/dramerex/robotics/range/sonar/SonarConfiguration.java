package de.dramerex.robotics.range.sonar;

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
import java.util.Locale;

/**
 * The configuration of a sonar scan.
 *
 */
public final class SonarConfiguration
    implements RangeScannerConfiguration, Serializable {

    /**
     * Changing this value makes streams written before the change unreadable, though only the
     * proxy is ever written.
     */
    private final static long serialVersionUID = -8118517384901141975L;

    public static List<Pose> createSensorPoses(Pose centerPose,
                                               AngleInterval interval,
                                               int count,
                                               double offsetFromCenter) {
        // The heading is rewritten relative to the interval's start before the sensors are fanned
        // out; x and y are kept.
        centerPose
            = new Pose(centerPose.getX(), centerPose.getY(),
                       centerPose.getPhi().toInterval(interval.getStart()));

        List<Pose> sensorPoses = new ArrayList<>(count);
        // One direction per sensor, and the poses keep the order of these directions, so index i
        // of the result is sensor i.
        List<Angle> directions = interval.getAngles(count);

        for (Angle direction: directions) {
            // Each sensor is turned by its direction and then pushed outward by offsetFromCenter
            // along the new heading.
            sensorPoses.add(centerPose.turn(direction)
                            .move(offsetFromCenter));
        }

        return sensorPoses;
    }

    private final List<Pose> sensorPoses;
    private final double openingDiameter;
    private final Angle cone;
    private final double minRange, maxRange;
    private final double sigma;

    /**
     * Creates a configuration with explicitly given sensors.
     *
     * @param sensorPoses
     *   the explicitly set sensor poses
     * @param openingDiameter
     *   the opening diameter
     * @param cone
     *   the measurement cone
     * @param minRange
     *   the min measurement range
     * @param maxRange
     *   the max measurement range
     * @param sigma
     *   the standard deviation of the sensor beams
     *
     * @throws IllegalArgumentException
     *   if <code>sensorPoses</code> is empty
     *   or if <code>maxRange &lt;= 0.0</code>
     * @throws NullPointerException
     *   if <code>cone == null</code>
     */
    public SonarConfiguration(List<Pose> sensorPoses,
                              double openingDiameter,
                              Angle cone,
                              double minRange,
                              double maxRange,
                              double sigma) {
        // Checked first, so a null cone is reported even when the pose list is also empty. A null
        // list fails at isEmpty with a NullPointerException.
        if (cone == null) {
            throw new NullPointerException(
                "The cone must not be null");
        }
        if (sensorPoses.isEmpty()) {
            throw new IllegalArgumentException(
                "There has to be at least one sensor pose");
        }
        if (maxRange <= 0.0) {
            throw new IllegalArgumentException(
                "The max range must be above zero");
        }

        // The caller's list is copied, so later changes to it do not reach this configuration, and
        // the view returned by getSensorPoses cannot be modified.
        this.sensorPoses =
            Collections.unmodifiableList(
                new ArrayList<>(sensorPoses));
        this.openingDiameter = openingDiameter;
        this.cone = cone;
        this.minRange = minRange;
        this.maxRange = maxRange;
        this.sigma = sigma;
    }

    /**
     * Creates a configuration by calculating the sensor
     * poses from the parameters.
     *
     * @param centerPose
     *   the center pose of the sonar configuration
     * @param interval
     *   the angle interval spanned by the sensors
     * @param count
     *   the amount of sensors
     * @param offsetFromCenter
     *   the distance of the sensors to the
     *   center point of the sonar configuration pose
     * @param openingDiameter
     *   the sensor opening diameter
     * @param cone
     *   the sensor measurement cone
     * @param minRange
     *   the smallest measured range
     * @param maxRange
     *   the largest measured range
     * @param sigma
     *   the standard deviation of the sensor's beam
     *
     * @throws IllegalArgumentException
     *   if <code>count &lt; 1</code>
     * @throws NullPointerException
     *   if <code>centerPose == null</code>
     *   or <code>interval == null</code>
     */
    @SuppressWarnings("javadoc")
    public SonarConfiguration(Pose centerPose,
                              AngleInterval interval,
                              int count,
                              double offsetFromCenter,
                              double openingDiameter,
                              Angle cone,
                              double minRange,
                              double maxRange,
                              double sigma) {
        // The computed poses go through the same checks as explicitly given ones.
        this(createSensorPoses(centerPose, interval, count,
                               offsetFromCenter),
             openingDiameter, cone, minRange, maxRange, sigma);
    }

    /**
     * Creates a measurement scan for the measured values.
     * The following listings must be ordered both corresponding to
     * the order of the angles in the configuration and by ID.
     *
     * @param ranges
     *   the list of measured ranges
     * @param errors
     *   the list of measurement errors
     *
     * @return
     *   the measurement scan
     *
     * @throws IllegalArgumentException
     *   if the array length of <code>ranges</code>
     *   or <code>errors</code> is unequal to the amount of beams
     */
    @Override
    public SonarRangeScan createRangeScan(List<Double> ranges,
                                                List<RangeMeasurement.Error> errors) {
        return new SonarRangeScan(
            this, createMeasurements(ranges, errors));
    }

    /**
     * Creates a measurement scan for the measured values.
     * The following listings must be ordered both corresponding to
     * the order of the angles in the configuration and by ID.
     * <p>
     * This is a special version of {@link #createRangeScan(List, List)}
     * for efficiency purposes and creates a similar
     * {@link SonarRangeScan}.
     *
     * @param ranges
     *   the array of measured ranges
     * @param errors
     *   the list of maeasurement Errors
     *
     * @return
     *   the measurement scan
     *
     * @throws IllegalArgumentException
     *   if the array length of <code>ranges</code>
     *   or <code>errors</code> is unequal to the amount of beams
     */
    @Override
    public SonarRangeScan createRangeScan(double[] ranges,
                                                List<RangeMeasurement.Error> errors) {
        return new SonarRangeScan(
            this, createMeasurements(ranges, errors));
    }

    /**
     * Creates a list of measurements for the measured values.
     * The following listings must be ordered both corresponding to
     * the order of the angles in the configuration and by ID.
     * <p>
     * Only use this directly if you actually want to
     * create a list of scans.
     * Otherwise consider calling {@link #createRangeScan(List, List)}.
     *
     * @param ranges
     *   the list of measured ranges
     * @param errors
     *   the list of measurement errors
     *
     * @return
     *   the list of measurements
     *
     * @throws IllegalArgumentException
     *   if <code>ranges</code> or <code>errors</code> are
     *   of different size or if they are no of same size as
     *   {@link #getCount()}
     * @see #getSensorPoses()
     */
    @Override
    public ArrayList<SonarRangeMeasurement> createMeasurements(
        List<Double> ranges, List<RangeMeasurement.Error> errors) {
        // Both inputs must match the sensor count exactly. The three iterators below then run out
        // together, and next() never fails.
        if (getCount() != ranges.size()
            || getCount() != errors.size()) {
            throw new IllegalArgumentException(
                "The amount of ranges and errors has "
                + "to be equal to the amount of sensors");
        }
        ArrayList<SonarRangeMeasurement> measurements =
            new ArrayList<>(getCount());

        Iterator<Double> rangeIter = ranges.iterator();
        Iterator<RangeMeasurement.Error> errorIter = errors.iterator();
        Iterator<Pose> sensorIter = sensorPoses.iterator();

        // Pairing is purely by position: the i-th range and the i-th error belong to the i-th
        // sensor pose.
        while (sensorIter.hasNext()) {
            // A null element in ranges throws a NullPointerException when it is unboxed here.
            measurements.add(
                new SonarRangeMeasurement(
                    sensorIter.next(),
                    rangeIter.next(),
                    errorIter.next()));
        }
        return measurements;
    }

    /**
     * Creates a list of measurements for the measured values.
     * The following listings must be ordered both corresponding to
     * the order of the angles in the configuration and by ID.
     * <p>
     * This is a special version of {@link #createMeasurements(List, List)}
     * for efficiency purposes and creates a similar
     * list of {@link RangeMeasurement}
     * <p>
     * Only use this directly if you actually want to
     * create a list of scans.
     * Otherwise consider calling {@link #createRangeScan(double[], List)}.
     *
     * @param ranges
     *   the array of measured ranges
     * @param errors
     *   the list of measurement errors
     *
     * @return
     *   the list of measurements
     *
     * @throws IllegalArgumentException
     *   if <code>ranges</code> or<code> errors</code>
     *   are of different size or
     *   if they are no of same size as {@link #getCount()}
     */
    @Override
    public ArrayList<SonarRangeMeasurement> createMeasurements(
        double[] ranges, List<RangeMeasurement.Error> errors) {
        if (getCount() != ranges.length
            || getCount() != errors.size()) {
            throw new IllegalArgumentException(
                "The amount of ranges and errors has to be "
                + "equal to the amount of angles");
        }
        ArrayList<SonarRangeMeasurement> measurements =
            new ArrayList<>(getCount());
        // Index into ranges, advanced in step with the sensor iterator.
        int i = 0;

        Iterator<RangeMeasurement.Error> errorIter = errors.iterator();
        Iterator<Pose> sensorIter = sensorPoses.iterator();

        while (sensorIter.hasNext()) {
            measurements.add(
                new SonarRangeMeasurement(
                    sensorIter.next(),
                    ranges[i],
                    errorIter.next()));
            ++i;
        }
        return measurements;
    }

    /**
     * Returns the poses where measurements are taken
     * by the scanner.
     * <p>
     * Returns the list of sensor poses.
     *
     * @return
     *   the list of sensorposes
     */
    @Override
    public List<Pose> getMeasurementPoses() {
        return getSensorPoses();
    }


    /**
     * Returns the poses of the sensors.
     *
     * @return
     *   the sensor poses
     */
    public List<Pose> getSensorPoses() {
        return sensorPoses;
    }

    /**
     * Returns the amount of sensors.
     *
     * @return
     *   the amount
     */
    @Override
    public int getCount() {
        // The constructor rejects an empty list, so this is at least 1.
        return sensorPoses.size();
    }

    /**
     * Returns the (mean) opening diameter of the sensors.
     *
     * @return
     *   the opening diameter
     */
    @Override
    public double getOpeningDiameter() {
        return openingDiameter;
    }

    /**
     * Returns the measurement cone of the sensors.
     *
     * @return
     *   the measurement cone
     */
    @Override
    public Angle getCone() {
        return cone;
    }

    /**
     * Returns the smallest range the sensors can measure.
     *
     * @return
     *   the minimum range
     */
    @Override
    public double getMinRange() {
        return minRange;
    }

    /**
     * Returns the largest range the sensors can measure.
     *
     * @return
     *   the maximum range
     */
    @Override
    public double getMaxRange() {
        return maxRange;
    }

    /**
     * Returns the standard deviation of the sonar beam given the range
     * measurement is the value sigma.
     *
     * @param range
     *   the measured range where you want to know the StandardDeviation
     *
     * @return
     *   given range * sigma
     */
    @Override
    public double getStandardDeviation(double range) {
        // The deviation grows linearly with range. With sigma 0.01, a 3.0 m reading gives 0.03.
        return sigma * range;
    }

    /**
     * Returns sigma.
     *
     * @return
     *   sigma * 1.0
     */
    @Override
    public double getStandardDeviation() {
        return sigma;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SonarConfiguration)) {
            return false;
        }
        SonarConfiguration other = (SonarConfiguration) obj;
        // All double comparisons work on bit patterns, so NaN equals NaN and 0.0 differs from
        // -0.0. This matches hashCode.
        if (Double.compare(sigma, other.sigma) == 0
            && Double.compare(minRange, other.minRange) == 0
            && Double.compare(maxRange, other.maxRange) == 0
            && cone.equals(other.cone)
            && sensorPoses.equals(other.sensorPoses)
            && (Double.doubleToLongBits(openingDiameter)
                == Double.doubleToLongBits(other.openingDiameter))) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp;
        temp = Double.doubleToLongBits(sigma);

        result = prime * result + (int) (temp ^ (temp >>> 32));
        // Only the first pose is hashed. The list is never empty, and configurations that are
        // equal have equal lists, so they still hash alike.
        result = prime * result + sensorPoses.get(0).hashCode();
        temp = Double.doubleToLongBits(openingDiameter);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + cone.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Locale.US keeps '.' as the decimal separator in every locale.
        return String.format(Locale.US, "SonarConfiguration(%d, %.3f, %s)",
                             getCount(), openingDiameter, cone);
    }

    /**
     * Instances are never read from the stream directly. The proxy is the only way in, so a
     * crafted stream cannot skip the constructor checks.
     */
    private void readObject(ObjectInputStream s)
        throws InvalidObjectException {
        throw new InvalidObjectException("proxy required");
    }

    /**
     * Serialization writes the proxy in place of this object.
     */
    private Object writeReplace() {
        return new SerializationProxy(this);
    }

    private static class SerializationProxy
        implements Serializable {

        private final static long serialVersionUID
            = -5057289781481569572L;

        private final List<Pose> sensorPoses;

        private final double openingDiameter;

        private final Angle cone;
        private final double minRange, maxRange;

        private final double sigma;

        public SerializationProxy(SonarConfiguration configuration) {
            this.sensorPoses = configuration.sensorPoses;
            this.openingDiameter = configuration.openingDiameter;
            this.cone = configuration.cone;
            this.minRange = configuration.minRange;
            this.maxRange = configuration.maxRange;
            this.sigma = configuration.sigma;
        }

        /**
         * Rebuilds through the public constructor, so the empty-list and range checks run again on
         * deserialized data.
         */
        private Object readResolve() {
            return new SonarConfiguration(
                sensorPoses, openingDiameter, cone,
                minRange, maxRange, sigma);
        }
    }
}
