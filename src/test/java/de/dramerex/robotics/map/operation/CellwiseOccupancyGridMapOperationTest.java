/*
 * Checks operations that combine two one-row occupancy maps cell by cell into a result map, only
 * within a given region. The cells outside that region keep their old value.
 */
package de.dramerex.robotics.map.operation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

import de.dramerex.robotics.map.GridMapRegion;
import de.dramerex.robotics.map.OccupancyGridMap;
import de.dramerex.robotics.map.OccupancyGridMapBuilder;

class CellwiseOccupancyGridMapOperationTest {

	private static OccupancyGridMap row(double... occupancies) {
		// One row, with columns 0 to n-1.
		OccupancyGridMap map = OccupancyGridMapBuilder.bounds(0, 0, 0, occupancies.length - 1).buildMap();
		for (int col = 0; col < occupancies.length; col++) {
			map.setOccupancy(0, col, occupancies[col]);
		}
		return map;
	}

	private static double[] values(OccupancyGridMap map) {
		double[] values = new double[map.getColumnCount()];
		for (int col = 0; col < values.length; col++) {
			values[col] = map.getOccupancy(0, col);
		}
		return values;
	}

	@Test
	void fusionDifferenceAndSubtractionCombineTheCellsOfTheRegion() {
		OccupancyGridMap a = row(0.2, 0.7, 0.5, 0.9);
		OccupancyGridMap b = row(0.6, 0.3, 0.3, 0.1);
		// Columns 0 to 2, so column 3 of the results stays at 0.
		GridMapRegion firstThree = GridMapRegion.ofBounds(0, 0, 0, 2);

		OccupancyGridMap fused = row(0, 0, 0, 0);
		new OccupancyGridMapFusion().apply(a, b, fused, firstThree);
		// Inputs (0.2, 0.6), (0.7, 0.3) and (0.5, 0.3) give 0.6, 0.7 and 0.3.
		assertArrayEquals(new double[] { 0.6, 0.7, 0.3, 0.0 }, values(fused), 1e-9);

		OccupancyGridMap difference = row(0, 0, 0, 0);
		new OccupancyGridMapDifference().apply(a, b, difference, firstThree);
		// The absolute differences: |0.2-0.6| = 0.4, |0.7-0.3| = 0.4 and |0.5-0.3| = 0.2.
		assertArrayEquals(new double[] { 0.4, 0.4, 0.2, 0.0 }, values(difference), 1e-9);

		// the result may be one of the operands
		new OccupancyGridMapSubtraction().apply(a, b, a, a.getBounds());
		assertArrayEquals(new double[] { 0.0, 0.4, 0.2, 0.8 }, values(a), 1e-9);
	}
}
