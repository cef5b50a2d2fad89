/*
 * Combines two occupancy grid maps cell by cell over a region and writes the outcome into a third
 * map. The apply method first fills a double buffer, bounded by the region, with the first map's
 * occupancies. It then folds the second map's occupancies into that buffer through the subclass's
 * combine. Only after that does it write the buffer into the result map. Both inputs are fully
 * read before the result is touched, so the result map may be the same object as either input.
 */
package de.dramerex.robotics.map.operation;

import de.dramerex.robotics.datagrid.DataGridBuilder;
import de.dramerex.robotics.datagrid.DoubleGrid;
import de.dramerex.robotics.map.ChangingOccupancyOperation;
import de.dramerex.robotics.map.GridMapRegion;
import de.dramerex.robotics.map.OccupancyGridMap;
import de.dramerex.robotics.map.PreservingOccupancyOperation;

/**
 * A cell-wise operation based on two {@link OccupancyGridMap}
 * <p>
 * <strong>Note:</strong>
 * The value of the first map is passed as the first operand of
 * {@link #combine(double, double)}, the value of the second map as the
 * second operand.
 * </p>
 */
public abstract class CellwiseOccupancyGridMapOperation implements GridMapOperation<OccupancyGridMap> {
	
	@Override
	public void apply(OccupancyGridMap target1, OccupancyGridMap target2, OccupancyGridMap result, GridMapRegion region) {
		
		// The buffer spans exactly the region's first to last row and column, so every cell
		// visited below has a slot in it.
		final DoubleGrid buffer = createBuffer(region);
		
		// The order of the three steps matters: combining needs the buffer to already hold the
		// first map's values, and the result may only be written once both inputs have been read.
		copyValues(target1, buffer, region);
		combineValues(buffer, target2, region);
		copyValues(buffer, result, region);
	}
	
	private DoubleGrid createBuffer(GridMapRegion region) {
		return DataGridBuilder
				.bounds(region.getFirstRow(), region.getFirstColumn(), region.getLastRow(), region.getLastColumn())
				.unchecked()
				.buildDouble();
	}
	
	private void copyValues(OccupancyGridMap source, final DoubleGrid destination, GridMapRegion region) {
		
		source.traverseOccupancies(
				new PreservingOccupancyOperation() {
					@Override
					public void process(int row, int column, double occupancy) {
						destination.set(row, column, occupancy);
					}
				},
				region.getFirstRow(), region.getFirstColumn(), region.getLastRow(), region.getLastColumn());
	}
	
	private void combineValues(final DoubleGrid destination, OccupancyGridMap combined, GridMapRegion region) {
		
		combined.traverseOccupancies(
				new PreservingOccupancyOperation() {
					@Override
					public void process(int row, int column, double occupancy) {
						// The first map's value is passed as the first operand. With the
						// subtraction subclass, a buffered 0.7 and an occupancy of 0.9 give
						// max(0.0, -0.2) = 0.0.
						double buf = destination.get(row, column);
						destination.set(row, column, combine(buf, occupancy));
					}
				},
				region.getFirstRow(), region.getFirstColumn(), region.getLastRow(), region.getLastColumn());
	}
	
	private void copyValues(final DoubleGrid source, OccupancyGridMap destination, GridMapRegion region) {
		
		destination.traverseOccupancies(
				new ChangingOccupancyOperation() {
					@Override
					public double process(int row, int column, double occupancy) {
						// The result cell's current occupancy is ignored and replaced by the
						// buffered combined value.
						return source.get(row, column);
					}
				},
				region.getFirstRow(), region.getFirstColumn(), region.getLastRow(), region.getLastColumn());
	}
	
	/**
	 * Combines two occupancy values
	 */
	protected abstract double combine(double a, double b);
}
