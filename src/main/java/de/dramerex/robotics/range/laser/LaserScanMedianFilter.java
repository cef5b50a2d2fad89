package de.dramerex.robotics.range.laser;

import de.dramerex.robotics.range.RangeScanFilter;
import de.dramerex.robotics.util.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * Replaces each inner beam's range and error with those of the median-range measurement in a
 * window centred on that beam. The beam's direction is kept.
 */
public class LaserScanMedianFilter implements RangeScanFilter<LaserRangeScan> {
	
	private final int windowSize;

	/**
	 * Factory method to create a median filter using the given properties.
	 * 
	 * @param properties the properties
	 * @return a new median filter
	 */
	@Deprecated
	public static LaserScanMedianFilter of(Properties properties) {
		return new LaserScanMedianFilter(new Settings(properties));
	}
	
	/**
	 * Constructs a new median filter using the given settings.
	 * If no window size is set, a window size of 5 is used.
	 * 
	 * @param settings the settings
	 */
	public LaserScanMedianFilter(Settings settings) {
		this(settings.getInt("laserscan.filter.median.window", 5));
	}
	
	/**
	 * Constructs a new median filter with a specified window size. The
	 * window size has to be greater than zero and odd. 
	 * 
	 * A window with size <code>s</code> means that the filter takes
	 * at most <code>floor(s/2.0)</code> elements left and right from the
	 * current scan beam into account.
	 * 
	 * @param windowSize the window size
	 */
	public LaserScanMedianFilter(int windowSize) {
		if( windowSize < 1 ) {
			throw new IllegalArgumentException("The window has to be greater than zero: "+windowSize);
		}
		// An odd size keeps the window centred, so index windowSize/2 of the sorted window is its
		// exact median.
		if( windowSize % 2 == 0 ) {
			throw new IllegalArgumentException("The window has to be an odd value: "+windowSize);
		}
		this.windowSize = windowSize;
	}

	@Override
	public LaserRangeScan applyTo(LaserRangeScan scan) {
		int count = scan.getConfiguration().getCount();
		// With fewer beams than one full window, the same scan object is returned.
		if( count < windowSize ) {
			return scan;
		} else {
			// For example, a window of 5 gives wsHalf 2, so beams 0-1 and the last two beams are
			// copied unchanged.
			int wsHalf = (windowSize / 2);
			ArrayList<LaserRangeMeasurement> window = new ArrayList<LaserRangeMeasurement>(windowSize);
			List<LaserRangeMeasurement> laserRangeMesurements = scan.getMeasurements();
			List<LaserRangeMeasurement> filteredLaserRangeMesurements = new ArrayList<LaserRangeMeasurement>(count);
			
			
			for (int i = 0; i < wsHalf; i++) {
				filteredLaserRangeMesurements.add( laserRangeMesurements.get(i) );
			}
			
			for (int i = wsHalf; i < count-wsHalf; i++) {
				window.clear();
				LaserRangeMeasurement laserRangeMeasurement = laserRangeMesurements.get(i);
				
				for (int j = i-wsHalf; j <= i+wsHalf; j++) {
					window.add(laserRangeMesurements.get(j));
				}
				Collections.sort(window, LaserRangeMeasurement.RANGE_COMPARATOR);
				// For example, window ranges 4, 1, 9, 3, 2 sort to 1, 2, 3, 4, 9, and the median
				// is 3.
				LaserRangeMeasurement median = window.get(wsHalf);
			
				filteredLaserRangeMesurements.add( new LaserRangeMeasurement(laserRangeMeasurement.getDirection(), median.getRange(), median.getError()) );
			}
			
			for (int i = count - wsHalf; i < count; i++) {
				filteredLaserRangeMesurements.add( laserRangeMesurements.get(i) );
			}
			return new LaserRangeScan(scan.getConfiguration(), filteredLaserRangeMesurements);
		}

	}
	
}
