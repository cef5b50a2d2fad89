/*
 * Checks the neighbourhood filters on a free 9 by 9 grid with a single obstacle at the origin.
 * Dilation is applied to the map in place. Folding is seen through a filtered view, which
 * recomputes only the region around a changed cell and returns that region.
 */
package de.dramerex.robotics.map.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import de.dramerex.robotics.map.GridMapRegion;
import de.dramerex.robotics.map.OccupancyGridMap;
import de.dramerex.robotics.map.OccupancyGridMapBuilder;

class OccupancyGridMapFilterTest {

	private static OccupancyGridMap freeMapWithObstacleAtOrigin() {
		// Rows and columns run from -4 to 4, with cells of 0.1.
		OccupancyGridMap map = OccupancyGridMapBuilder.bounds(-4, -4, 4, 4).gridSize(0.1).buildMap();
		// The value returned for each cell becomes its new occupancy, so every cell is set free.
		map.traverseOccupancies((row, col, occupancy) -> 0.0);
		map.setOccupancy(0, 0, 1.0);
		return map;
	}

	@Test
	void dilationSpreadsTheMaximumOverTheNeighbourhood() {
		OccupancyGridMap map = freeMapWithObstacleAtOrigin();

		// With cells of 0.1, this neighbourhood reaches one cell in each direction, diagonals
		// included. So (1, -1) becomes occupied, while (2, 0) and (0, -2) stay free.
		new OccupancyDilationFilter(0.1, 0.1).applyTo(map);

		assertEquals(1.0, map.getOccupancy(1, -1));
		assertEquals(1.0, map.getOccupancy(0, 0));
		assertEquals(0.0, map.getOccupancy(2, 0));
		assertEquals(0.0, map.getOccupancy(0, -2));
	}

	@Test
	void foldingWeighsTheNeighbourhoodAndFollowsChangedRegions() {
		OccupancyGridMap original = freeMapWithObstacleAtOrigin();
		// The obstacle cell keeps 1.0, a direct neighbour gets 0.125 and a diagonal one 0.0625.
		// Cells two away stay 0.
		FilteredOccupancyGridMap filtered = FilteredOccupancyGridMap.ofDouble(original, new OccupancyFoldingFilter(0.1, 1));

		assertEquals(1.0, filtered.getOccupancy(0, 0));
		assertEquals(0.125, filtered.getOccupancy(-1, 0), 1e-9);
		assertEquals(0.0625, filtered.getOccupancy(1, 1), 1e-9);
		assertEquals(0.0, filtered.getOccupancy(2, 0));

		original.setOccupancy(3, 3, 1.0);
		// The returned region is the changed cell grown by one cell on each side: (3,3) gives rows
		// and columns 2 to 4.
		GridMapRegion changed = filtered.changeRegion(original, GridMapRegion.ofBounds(3, 3, 3, 3));

		assertEquals(GridMapRegion.ofBounds(2, 2, 4, 4), changed);
		assertEquals(0.0625, filtered.getOccupancy(2, 2), 1e-9);
		assertEquals(0.125, filtered.getOccupancy(2, 3), 1e-9);
		// (1,1) lies outside the returned region, and its value still comes from the origin
		// obstacle alone.
		assertEquals(0.0625, filtered.getOccupancy(1, 1), 1e-9);
	}
}
