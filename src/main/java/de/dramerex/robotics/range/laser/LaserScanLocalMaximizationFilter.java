package de.dramerex.robotics.range.laser;

import de.dramerex.robotics.range.RangeScanFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Laser Local Maximization Filter.
 * 
 * This Filter choose the next maximum value of the surrounding.
 * In other words, it deletes small peaks. 
 * 
 */
public class LaserScanLocalMaximizationFilter implements RangeScanFilter<LaserRangeScan> {

		
	private final int n;

	/**
	 * Constructs a new local maximization filter.
	 * @param n the number of neighbours taken into account on each side
	 * 
	 */
	public LaserScanLocalMaximizationFilter(int n) {
		this.n = n;
	}
	
	/**
	 * Applies the filter to the given scan.
	 * 
	 * @param scan the scan
	 * @return the filtered scan
	 */
	@Override
	public LaserRangeScan applyTo(LaserRangeScan scan) {
		// Each inner beam keeps its own direction but takes the range and error of the
		// longest-range measurement within n beams on either side. The first and last n beams are
		// copied unchanged. For example, n = 1 with ranges 2, 5, 3 gives the middle beam 5.
		int count = scan.getConfiguration().getCount();
		List<LaserRangeMeasurement> laserRangeMesurements = scan.getMeasurements();
		List<LaserRangeMeasurement> filteredLaserRangeMesurements = new ArrayList<LaserRangeMeasurement>(count);
		
		
		for (int i = 0; i < n; i++) {
			filteredLaserRangeMesurements.add( laserRangeMesurements.get(i) );
		}
		
		for (int i = n; i < count-n; i++) {
			final LaserRangeMeasurement laserRangeMeasurement = laserRangeMesurements.get(i);
			
			// The subList end is exclusive, so i+n+1 includes the beam n to the right. The window
			// holds 2n+1 measurements.
			final LaserRangeMeasurement localMaximumMesurement = Collections.max(laserRangeMesurements.subList(i-n, i+n+1), LaserRangeMeasurement.RANGE_COMPARATOR);

			filteredLaserRangeMesurements.add( new LaserRangeMeasurement(laserRangeMeasurement.getDirection(), localMaximumMesurement.getRange(), localMaximumMesurement.getError()) );
		}
		
		for (int i = count - n; i < count; i++) {
			filteredLaserRangeMesurements.add( laserRangeMesurements.get(i) );
		}
		return new LaserRangeScan(scan.getConfiguration(), filteredLaserRangeMesurements);
	}
	
	
}
