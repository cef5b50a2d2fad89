package de.dramerex.robotics.range.sonar;

import de.dramerex.robotics.pose.Pose;
import de.dramerex.robotics.range.RangeScan;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A scan of a sonar sensor configuration.
 *
 */
public final class SonarRangeScan
    implements RangeScan, Serializable {

    private final static long serialVersionUID =
        -2825814856388644927L;

    private final SonarConfiguration configuration;
    private final List<SonarRangeMeasurement> measurements;

    /**
     * Creates a measurement scan with a list of measurements.
     *
     * @param configuration
     *   the scan configuration
     * @param measurements
     *   the list of measurements
     *
     * @throws IllegalArgumentException
     *   if the amount of measurements is not equal to
     *   the amount of sensors
     * @throws NullPointerException
     *   if <code>configuration == null</code>
     */
    public SonarRangeScan(SonarConfiguration configuration,
                          List<SonarRangeMeasurement> measurements) {
        // A null measurement list fails at size() below with a NullPointerException.
        if (configuration == null) {
            throw new NullPointerException(
                "The configuration must not be null");
        }

        // Only the count is checked. Whether each measurement's pose matches the sensor at its
        // index is not.
        if (configuration.getCount()
            != measurements.size()) {
            throw new IllegalArgumentException(
                "The amount of measurements is invalid: "
                + measurements.size());
        }

        this.configuration = configuration;
        // Copied, so the caller cannot change the scan afterwards, and the returned list is
        // read-only.
        this.measurements = Collections.unmodifiableList(new ArrayList<>(measurements));
    }

    /**
     * Returns the scan configuration.
     *
     * @return
     *   the configuration
     */
    @Override
    public SonarConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Returns the list of measurements.
     *
     * @return
     *   a list of measurements
     */
    @Override
    public List<SonarRangeMeasurement> getMeasurements() {
        return measurements;
    }

    /**
     * Returns the poses where this scan is made.
     * These poses directly corespond to the list of measurements.
     *
     * @return a list of measurement Poses
     */
    @Override
    public List<Pose> getMeasurementPoses() {
        // These line up index by index with getMeasurements when the measurements came from the
        // configuration's createMeasurements.
        return getConfiguration().getMeasurementPoses();
    }

    /**
     * Returns the value of the used model of the scanner where
     * the standard deviation of the Range scanner beams are.
     * This value is the measured distance times sigma
     *
     * @param range of the measured obstacle
     *
     * @return the Standard Deviation of the given range for beams of this scan
     */
    @Override
    public double getStandardDeviation(double range) {
        return configuration.getStandardDeviation(range);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SonarRangeScan)) {
            return false;
        }
        SonarRangeScan other = (SonarRangeScan) obj;
        if (configuration.equals(other.configuration)
            && measurements.equals(other.measurements)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + configuration.hashCode();
        result = prime * result + measurements.hashCode();
        return result;
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder("SonarRangeScan(");
        str.append(measurements.size());
        for (SonarRangeMeasurement measurement : measurements) {
            str.append(", ");
            str.append(measurement);
        }
        str.append(')');

        return str.toString();
    }

    /**
     * Direct deserialization is refused, and only the proxy below is accepted. Its readResolve
     * reruns the constructor's count check.
     */
    private void readObject(ObjectInputStream s)
        throws InvalidObjectException {
        throw new InvalidObjectException("proxy required");
    }

    private Object writeReplace() {
        return new SerializationProxy(this);
    }

    private static class SerializationProxy
        implements Serializable {

        private final static long serialVersionUID
            = 2960114643444516162L;

        private final SonarConfiguration configuration;
        private final List<SonarRangeMeasurement> measurements;

        public SerializationProxy(SonarRangeScan scan) {
            this.configuration = scan.configuration;
            this.measurements = scan.measurements;
        }

        private Object readResolve() {
            return new SonarRangeScan(
                configuration, measurements);
        }
    }
}
