package de.dramerex.robotics.range.laser;

import de.dramerex.robotics.range.RangeMeasurement;
import de.dramerex.robotics.range.RangeScanFilter;
import de.dramerex.robotics.util.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Caps ranges at maxRange, relabels the capped readings, and gives the scan a configuration with
 * the new maximum range.
 */
public class LaserScanRangeFilter implements RangeScanFilter<LaserRangeScan> {
	
	private final double maxRange;
	/**
	 * Holds one filtered configuration per original, keyed by equals/hashCode, so repeated scans
	 * share one instance.
	 */
	private final Map<LaserConfiguration, LaserConfiguration> configurations;

	/**
	 * Factory method to create a range filter using the given properties.
	 * 
	 * @param properties the properties
	 * @return a new range filter
	 */
	@Deprecated
	public static LaserScanRangeFilter of(Properties properties) {
		return new LaserScanRangeFilter(new Settings(properties));
	}
	
	/**
	 * Constructs a new range filter using the given settings.
	 * If no maximum range is set, a maximum range of 10 is used.
	 * 
	 * @param settings the settings
	 */
	public LaserScanRangeFilter(Settings settings) {
		this(settings.getDouble("laserscan.filter.range.maxrange", 10d));
	}

	public LaserScanRangeFilter(double maxRange) {
		this.maxRange = maxRange;
		configurations = new HashMap<LaserConfiguration, LaserConfiguration>();
	}

	@Override
	public LaserRangeScan applyTo(LaserRangeScan scan) {
		// If the sensor cannot report beyond maxRange, the same scan object is returned.
		if( scan.getConfiguration().getMaxRange() <= maxRange ) {
			return scan;
		} else {
			List<LaserRangeMeasurement> filtered;
			
			// first create a new measurement list using the filtered errorCodes
			List<LaserRangeMeasurement> measurements = scan.getMeasurements();
			filtered = new ArrayList<LaserRangeMeasurement>(measurements.size());
			
			for (LaserRangeMeasurement m : measurements) {
				// Readings at or beyond maxRange are set to exactly maxRange.
				if( m.getRange() < maxRange ) {
					filtered.add(m);
				} else {
					filtered.add(new LaserRangeMeasurement(m.getDirection(), maxRange, getFilteredErrorCode(m)));
				}
			}
			
			// now create a new configuration though, since the max range changed
			return new LaserRangeScan(getFilteredConfiguration(scan.getConfiguration()), filtered);
		}

	}

	private de.dramerex.robotics.range.RangeMeasurement.Error getFilteredErrorCode(LaserRangeMeasurement m) {
		// A capped reading no longer locates an object, so success states become "no object within
		// range", keeping the certain/probable distinction. Other errors pass through unchanged.
		if( m.getError() == RangeMeasurement.Error.OKAY || m.getError() == RangeMeasurement.Error.OBJECT_SOMEWHERE_IN_RANGE ) {
			return RangeMeasurement.Error.NO_OBJECT_WITHIN_RANGE;
		} else if( m.getError() == RangeMeasurement.Error.PROBABLY_OKAY || m.getError() == RangeMeasurement.Error.PROBABLY_OBJECT_SOMEWHERE_IN_RANGE ) {
			return RangeMeasurement.Error.PROBABLY_NO_OBJECT_WITHIN_RANGE;
		} else {
			return m.getError();
		}
	}

	private LaserConfiguration getFilteredConfiguration(LaserConfiguration original) {
		if( configurations.containsKey(original) ) {
			return configurations.get(original);
		} else {
			// Copies every field of the original except the maximum range.
			LaserConfiguration filtered = new LaserConfiguration(original.getPose(), original.getInterval(), original.getDirections(), original.getCone(), original.getMinRange(), maxRange, original.getStandardDeviation());
			configurations.put(original, filtered);
			return filtered;
		}
	}
	
}
