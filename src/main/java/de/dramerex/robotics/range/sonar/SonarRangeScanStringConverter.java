/*
 * Turns semicolon-separated text into sonar scans. A configuration message must be parsed first:
 * it builds the shared SonarConfiguration and sizes the distance and error buffers. Each later
 * scan message is then split into a timestamp and pairs of error code and distance, and turned
 * into a time-stamped SonarRangeScan. Converting scans back to text is not supported.
 */
package de.dramerex.robotics.range.sonar;

import de.dramerex.robotics.pose.Pose;
import de.dramerex.robotics.range.RangeMeasurement;
import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.StateStringConverter;
import de.dramerex.robotics.util.Angle;
import de.dramerex.robotics.util.AngleInterval;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A converter that parses sonar scan strings.
 *
 */
public class SonarRangeScanStringConverter implements StateStringConverter<SonarRangeScan> {

    private final static Pattern splitPattern = Pattern.compile(";");

    /**
     * Maps the integer error codes used in scan messages to error values; a code not in this map
     * yields null from parseErrorCode.
     */
    private final static Map<Integer, RangeMeasurement.Error> intToErrorCode
        = new HashMap<>();

    static {
        intToErrorCode.put(0, RangeMeasurement.Error.OKAY);
        intToErrorCode.put(1, RangeMeasurement.Error.NO_OBJECT_WITHIN_RANGE);
        intToErrorCode.put(2, RangeMeasurement.Error.OBJECT_SOMEWHERE_IN_RANGE);
        intToErrorCode.put(3, RangeMeasurement.Error.INVALID_MEASUREMENT);
        intToErrorCode.put(16, RangeMeasurement.Error.PROBABLY_OKAY);
        intToErrorCode.put(17, RangeMeasurement.Error.PROBABLY_NO_OBJECT_WITHIN_RANGE);
        intToErrorCode.put(18, RangeMeasurement.Error.PROBABLY_OBJECT_SOMEWHERE_IN_RANGE);
        intToErrorCode.put(254, RangeMeasurement.Error.SENSOR_BROKEN);
        intToErrorCode.put(255, RangeMeasurement.Error.MASKED);
    }

    /**
     * Stays null until parseConfigurationMessage runs, so calling parseMessage before it fails.
     */
    private SonarConfiguration configuration;
    private List<RangeMeasurement.Error> errorCodes;
    /**
     * Scratch buffers reused by every parseMessage call, sized to the sensor count of the last
     * configuration.
     */
    private double [] distances;

    @Override
    public boolean needsConfiguration() {
        return true;
    }

    @Override
    public void parseConfigurationMessage(String message) {
        String[] parts = splitPattern.split(message);
        // Fields in order: x, y, phi, count, first angle, angle step, cone in radians, offset,
        // opening diameter, min range, max range, sigma.
        if (parts.length != 12) {
            throw new IllegalArgumentException("invalid configuration message: "
                + message);
        }

        double x = Double.parseDouble(parts[0]);
        double y = Double.parseDouble(parts[1]);
        double phi = Double.parseDouble(parts[2]);
        Pose centerPose = new Pose(x, y, phi);

        int count = Integer.parseInt(parts[3]);
        double firstAngle = Double.parseDouble(parts[4]);
        double angleDistance = Double.parseDouble(parts[5]);

        Angle cone = Angle.ofRadians(Double.parseDouble(parts[6]));
        double offsetFromCenter = Double.parseDouble(parts[7]);
        double openingDiameter  = Double.parseDouble(parts[8]);
        double minRange = Double.parseDouble(parts[9]);
        double maxRange = Double.parseDouble(parts[10]);
        double sigma  = Double.parseDouble(parts[11]);

        // The interval runs from the first to the last sensor angle, e.g. count 3, first 0.0 and
        // step 0.5 give 0.0 to 1.0.
        AngleInterval sensorInteval
            = AngleInterval.ofRadians(
                firstAngle,
                firstAngle + (count - 1) * angleDistance);

        configuration = new SonarConfiguration(
            centerPose, sensorInteval, count,
            offsetFromCenter, openingDiameter, cone,
            minRange, maxRange, sigma);

        distances = new double[configuration.getCount()];
        errorCodes = new ArrayList<>(configuration.getCount());
    }

    @Override
    public State<SonarRangeScan> parseMessage(String message) {
        String[] parts = splitPattern.split(message);
        // One timestamp plus an error and a distance per sensor, e.g. 2 sensors need 5 fields.
        if (parts.length != 2 * configuration.getCount() + 1) {
            throw new IllegalArgumentException("invalid message: " + message);
        }

        long time = Long.parseLong(parts[0]);

        // The list is reused, so old entries must go before refilling it.
        errorCodes.clear();
        for (int i = 0; i < distances.length; ++i) {
            errorCodes.add(parseErrorCode(parts[2 * i + 1]));
            distances[i] = Double.parseDouble(parts[2 * i + 2]);
        }

        // createMeasurements copies each value into a new measurement and the scan copies that
        // list, so refilling the buffers later leaves earlier scans unchanged.
        SonarRangeScan sonarScan = configuration.createRangeScan(distances, errorCodes);
        return State.of(time, sonarScan);
    }

    @Override
    public String assembleMessage(State<SonarRangeScan> state) {
        throw new UnsupportedOperationException();
    }

    protected RangeMeasurement.Error parseErrorCode(String str) {
        // Throws NumberFormatException for text that is not an integer.
        return intToErrorCode.get(Integer.parseInt(str));
    }
}
