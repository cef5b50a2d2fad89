package de.dramerex.robotics.map.operation;

/**
 * A difference operation on {@link OccupancyGridMap}
 */
public class OccupancyGridMapDifference extends CellwiseOccupancyGridMapOperation {
	
	/**
	 * {@inheritDoc}
	 *
	 * @return the absolute value of the difference
	 */
	@Override
	protected double combine(double a, double b) {
		// Order does not matter here, e.g. 0.2 and 0.7 give 0.5 either way.
		return Math.abs(a - b);
	}
}
