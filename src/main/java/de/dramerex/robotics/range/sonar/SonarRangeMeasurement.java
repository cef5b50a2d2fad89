package de.dramerex.robotics.range.sonar;

import de.dramerex.robotics.pose.Pose;
import de.dramerex.robotics.range.RangeMeasurement;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Comparator;
import java.util.Locale;

/**
 * A sonar measurement.
 *
 */
public final class SonarRangeMeasurement
    implements RangeMeasurement, Serializable {

    /**
     * A comparator that compares the directions.
     */
    public final static
        Comparator<SonarRangeMeasurement> DIRECTION_COMPARATOR =
        new Comparator<SonarRangeMeasurement>() {
        @Override
        public int compare(SonarRangeMeasurement o1,
                           SonarRangeMeasurement o2) {
            // Orders by sensor heading as defined by Angle.compareTo.
            return o1.getPose().getPhi().compareTo(o2.getPose().getPhi());
        }
    };

    /**
     * A comparator that compares the measured ranges.
     */
    public final static
        Comparator<SonarRangeMeasurement> RANGE_COMPARATOR =
        new Comparator<SonarRangeMeasurement>() {
        @Override
        public int compare(SonarRangeMeasurement o1,
                           SonarRangeMeasurement o2) {
            // Double.compare sorts NaN after every other value and -0.0 before 0.0.
            return Double.compare(o1.getRange(),
                                  o2.getRange());
        }
    };

    private final static long serialVersionUID
        = 6394644308972356587L;

    private final Pose pose;
    private final double range;
    private final Error error;

    /**
     * Creates a measurement with the given pose,
     * measured range and measurement error.
     *
     * @param pose
     *   the sensor pose
     * @param range
     *   the measured range
     * @param error
     *   the measurement error code
     *
     * @throws NullPointerException
     *   if <code>pose == null</code>
     *   or <code>error == null</code>
     */
    public SonarRangeMeasurement(Pose pose,
                                 double range,
                                 Error error) {
        // Range is not checked, so any double, NaN included, is accepted.
        if (pose == null) {
            throw new NullPointerException(
                "The pose must not be null");
        }
        if (error == null) {
            throw new NullPointerException(
                "The error must not be null");
        }

        this.pose = pose;
        this.range = range;
        this.error = error;
    }

    /**
     * Returns the sensor pose.
     *
     * @return pose
     *   of sensor
     */
    public Pose getPose() {
        return pose;
    }

    /**
     * Returns the sensor measured range.
     *
     * @return
     *   the measured range
     */
    @Override
    public double getRange() {
        return range;
    }

    /**
     * Returns the measurement error code
     * that says how valid the measured range is.
     *
     * @return
     *   a measurement error code
     */
    @Override
    public Error getError() {
        return error;
    }

    /**
     * Returns true, if and only if
     * an obstacle is likely to be within beam range.
     *
     * @return
     *   true, if there is an obstacle, false otherwise
     */
    @Override
    public boolean hasMeasuredObstacle() {

        // Only these two codes count as an obstacle. Every other code, including the PROBABLY_
        // variants of no object, gives false.
        if (getError() == RangeMeasurement.Error.OKAY
            || getError() == RangeMeasurement.Error.PROBABLY_OKAY) {
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SonarRangeMeasurement)) {
            return false;
        }
        SonarRangeMeasurement other = (SonarRangeMeasurement) obj;
        // Errors are compared by identity, which is exact for enum constants. Ranges use
        // Double.compare, so NaN equals NaN.
        if (pose.equals(other.pose)
            && Double.compare(range, other.range) == 0
            && error == other.error) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp;
        // The pose is left out of the hash. Equal measurements still hash alike because they share
        // range and error.
        temp = Double.doubleToLongBits(range);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + error.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "SonarRange(%.3f, %s, %s)", range, pose, error);
    }

    private void readObject(ObjectInputStream s)
        throws IOException, ClassNotFoundException {
        // Default reading bypasses the constructor, so its null checks are repeated here.
        s.defaultReadObject();

        if (pose == null) {
            throw new InvalidObjectException(
                "The pose must not be null");
        }
        if (error == null) {
            throw new InvalidObjectException(
                "The error must not be null");
        }
    }
}
