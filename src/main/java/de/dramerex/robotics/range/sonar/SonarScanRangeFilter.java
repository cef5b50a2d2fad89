package de.dramerex.robotics.range.sonar;

import de.dramerex.robotics.range.RangeMeasurement;
import de.dramerex.robotics.range.RangeScanFilter;
import de.dramerex.robotics.util.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A {@link SonarScanRangeFilter}
 * checks if the range of the measurements of a given {@code SonarRangeScan} is over a given range "maxrange", if so,
 * it sets the range of that measurement to the given maxrange and the error attribut becomes
 * "NO_OBJECT_WITHIN_RANGE" (or "PROBABLY_NO_OBJECT_WITHIN_RANGE" for uncertain measurements).
 * <p>
 * It also creates a new Configuration where the attribute maxRange has the same value as in the range filter.
 * This new configuration is given to the new filtered scan in order to avoid further problems.
 * All the information of the {@link SonarRangeScan} is kept except for the measurement data that are stored in the list of
 * measurements.
 * </p>
 * <p>
 * Available Configurations:
 * </p>
 * <ul>
 * <li>sonarscan.filter.range.maxrange=ranging [m]</li>
 * </ul>
 *
 */
public class SonarScanRangeFilter
    implements RangeScanFilter<SonarRangeScan> {


    private final double maxRange;
    /**
     * Caches one filtered configuration per original, keyed by SonarConfiguration.equals. Repeated
     * scans share an instance, and the map grows by one entry for each distinct configuration.
     */
    private final Map<SonarConfiguration, SonarConfiguration> configurations;

    /**
     * Creates an sonar range scan filter that filters values above
     * a certain threshold.
     *
     * @param properties
     *   the properties for the filter
     */
    @Deprecated
    public static SonarScanRangeFilter of(Properties properties) {
        return new SonarScanRangeFilter(new Settings(properties));
    }

    /**
     * Creates an sonar range scan filter that filters values above.
     * certain threshold.
     *
     * @param settings
     *   the settings for the filter
     */
    public SonarScanRangeFilter(Settings settings) {
       // Falls back to 5.0 when the key is absent.
       this(settings.getDouble("sonarscan.filter.range.maxrange", 5.0));
    }

    /**
     * Creates an sonar range scan filter that filters values above
     * a certain threshold.
     *
     * @param maxRange
     *   the maximum range of the scanner
     */
    public SonarScanRangeFilter(double maxRange) {
        this.maxRange = maxRange;
        this.configurations = new HashMap<>();
    }

    /**
     * Caps measurements with ranges not below {@link #maxRange}.
     * Resets errors to the right code for being out of range and sets Range to {@link #maxRange}
     *
     * @param scan
     *   the scan that the filter is applied to
     *
     * @return
     *   a filtered scan
     */
    @Override
    public SonarRangeScan applyTo(SonarRangeScan scan) {
        // A scanner whose own max range is already within the limit cannot report beyond it, so
        // the scan is returned unchanged.
        if (scan.getConfiguration().getMaxRange() <= maxRange) {
            return scan;
        }

        List<SonarRangeMeasurement> measurements = scan.getMeasurements();
        List<SonarRangeMeasurement> filteredMeasurements = new ArrayList<>(measurements.size());

        for (SonarRangeMeasurement measurement: measurements) {
            // Readings equal to maxRange are also replaced. With maxRange 5.0, a 5.0 reading
            // becomes 5.0 with a no-object code.
            if (measurement.getRange() < maxRange) {
                filteredMeasurements.add(measurement);
            } else {
                filteredMeasurements.add(new SonarRangeMeasurement(measurement.getPose(), maxRange, getFilteredErrorCode(measurement)));
            }
        }
        // The new scan gets a configuration whose max range is the filter's, so a later pass with
        // the same limit returns it unchanged.
        return new SonarRangeScan(getFilteredConfiguration(scan.getConfiguration()), filteredMeasurements);
    }
    /**
     * Set the correct error code after range filtering.
     *
     * @param measurement
     *   the measurement for filtering
     *
     * @return
     *   the new error code
     */

    private RangeMeasurement.Error getFilteredErrorCode(SonarRangeMeasurement measurement) {
        // A reading at or past the limit is treated as seeing nothing. Certain codes become
        // NO_OBJECT_WITHIN_RANGE and probable ones become PROBABLY_NO_OBJECT_WITHIN_RANGE.
        if (measurement.getError() == RangeMeasurement.Error.OKAY || measurement.getError() == RangeMeasurement.Error.OBJECT_SOMEWHERE_IN_RANGE) {
            return RangeMeasurement.Error.NO_OBJECT_WITHIN_RANGE;
        } else if (measurement.getError() == RangeMeasurement.Error.PROBABLY_OKAY || measurement.getError() == RangeMeasurement.Error.PROBABLY_OBJECT_SOMEWHERE_IN_RANGE) {
            return RangeMeasurement.Error.PROBABLY_NO_OBJECT_WITHIN_RANGE;
        } else {
            // Codes such as INVALID_MEASUREMENT, SENSOR_BROKEN and MASKED pass through unchanged.
            return measurement.getError();
        }
    }
    /**
     * Returns the scan configuration.
     * That check if we already have a Configuration with thr same attributes as the original
     * If not we create a new one and we store it in a HashMap.
     *
     * @return
     *   the configuration
     * @param originalConfig
     *  the original configuration
     */
    private SonarConfiguration getFilteredConfiguration(SonarConfiguration originalConfig){
        if (configurations.containsKey(originalConfig)){
            return configurations.get(originalConfig);
        }
        // Everything but maxRange is taken from the original. getStandardDeviation() without an
        // argument returns sigma itself.
        SonarConfiguration filteredConfig = new SonarConfiguration(originalConfig.getSensorPoses(), originalConfig.getOpeningDiameter(), originalConfig.getCone(), originalConfig.getMinRange(), maxRange, originalConfig.getStandardDeviation());
        this.configurations.put(originalConfig, filteredConfig);
        return filteredConfig;
    }
}
