package de.dramerex.robotics.map.operation;

/**
 * A fusion operation on {@link OccupancyGridMap}
 */
public class OccupancyGridMapFusion extends CellwiseOccupancyGridMapOperation {
	
	/**
	 * {@inheritDoc}
	 * <p/>
	 * <strong>Note:</strong>
	 * The value of a cell is determined by the measurement closest to one,
	 * if at least one of the grid map indicate the cell to be occupied. On the
	 * contrary (i.e. none of the values for the same cell is above 0.5) the
	 * value of the cell is set to the min of any single measurement of the cell.
	 * </p>
	 */
	@Override
	protected double combine(double a, double b) {
		
		// Exactly 0.5 does not count as occupied, e.g. 0.5 and 0.3 give 0.3, while 0.6 and 0.3
		// give 0.6.
		if (a > 0.5 || b > 0.5)
			return Math.max(a, b);
		else
			return Math.min(a, b);
	}
}
