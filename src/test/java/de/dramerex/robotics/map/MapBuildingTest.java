/*
 * Tests building maps and grids through their builders from outside their own package. An
 * unmodifiable occupancy map must refuse every write, whether by world coordinates or by cell, and
 * must still read the source's values. Dynamic and unchecked copies of a DoubleGrid must keep
 * their values when the source changes later, and a dynamic copy must grow when written outside
 * its bounds.
 */
package de.dramerex.robotics.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import de.dramerex.robotics.datagrid.DataGridBuilder;
import de.dramerex.robotics.datagrid.DoubleGrid;

class MapBuildingTest {

	@Test
	void unmodifiableCopyRejectsWritesByWorldCoordinates() {
		OccupancyGridMap source = OccupancyGridMapBuilder.bounds(-5, -5, 5, 5).gridSize(0.5).buildMap();
		// With 0.5 m cells, world point (1.0, 0.5) is cell row 2, column 1.
		source.setOccupancy(1.0, 0.5, 0.8);
		final OccupancyGridMap view = OccupancyGridMapBuilder.map(source).unmodifiable().buildMap();

		assertEquals(0.8, view.getOccupancy(2, 1), 1e-9);
		// Each of the four write paths is expected to refuse, and the value afterwards shows that
		// none of them changed anything.
		assertThrows(UnsupportedOperationException.class, () -> view.setOccupancy(1.0, 0.5, 0.1));
		assertThrows(UnsupportedOperationException.class, () -> view.setOccupied(1.0, 0.5, false));
		assertThrows(UnsupportedOperationException.class, () -> view.setLogOddsRatio(1.0, 0.5, -3.0));
		assertThrows(UnsupportedOperationException.class, () -> view.setOccupancy(2, 1, 0.1));
		assertEquals(0.8, view.getOccupancy(1.0, 0.5), 1e-9);
	}

	@Test
	void gridCopiesOfEveryKindCanBeBuiltFromOutsideTheDataGridPackage() {
		// Judging by the assertion below, cells not set read 0.5, the argument to buildDouble.
		DoubleGrid grid = DataGridBuilder.bounds(-1, -1, 1, 1).buildDouble(0.5);
		grid.set(1, -1, 0.9);

		DoubleGrid dynamic = DataGridBuilder.grid(grid).dynamic().build();
		DoubleGrid unchecked = DataGridBuilder.grid(grid).unchecked().build();
		// Written after both copies exist, so neither copy is expected to see it.
		grid.set(1, -1, 0.1);

		assertEquals(0.9, dynamic.get(1, -1));
		assertEquals(0.9, unchecked.get(1, -1));
		assertEquals(0.5, unchecked.get(0, 0));
		// Row 4 lies outside rows -1 to 1; the dynamic copy is expected to grow to it and keep the
		// earlier values.
		dynamic.set(4, 0, 1.0);
		assertEquals(4, dynamic.getLastRow());
		assertEquals(0.9, dynamic.get(1, -1));
	}
}
