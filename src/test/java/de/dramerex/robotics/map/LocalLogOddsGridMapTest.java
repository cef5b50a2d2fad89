/*
 * Tests a log-odds grid map that covers a moving window of cells around a centre point. Moving the
 * centre shifts the window; cells in both the old and the new window keep their values, and cells
 * that come into view start at zero log odds, even where their storage held a cell that has just
 * left.
 */
package de.dramerex.robotics.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LocalLogOddsGridMapTest {

	@Test
	void movingTheCentreKeepsSharedCellsAndClearsTheRest() {
		// 5 x 5 cells of 0.5 m around (0, 0): rows and columns -2 .. 2
		LocalLogOddsGridMap map = new LocalLogOddsGridMap(0.5, 1.0);
		map.setLogOddsRatio(1, 1, 2.0);
		map.setLogOddsRatio(-2, 0, 4.0);
		map.setOccupancy(0.5, -0.5, 0.95);

		// The centre (0.5, 0.5) is cell (1, 1), so the window becomes rows and columns -1 to 3.
		map.moveCenterTo(0.5, 0.5);

		assertEquals(GridMapRegion.ofBounds(-1, -1, 3, 3), map.getBounds());
		assertEquals(2.0, map.getLogOddsRatio(1, 1));
		// An occupancy of 0.95 is stored as log(0.95 / 0.05) = log 19, in cell (1, -1).
		assertEquals(Math.log(19), map.getLogOddsRatio(1, -1), 1e-9);
		assertTrue(map.isOccupied(0.5, -0.5));
		// row -2 left the window, and its storage now holds row 3
		assertEquals(0.0, map.getLogOddsRatio(-2, 0));
		assertEquals(0.0, map.getLogOddsRatio(3, 0));

		// The centre becomes cell (-2, 2), so row -2 is inside the window again but is expected to
		// read 0 because it was cleared when it left.
		map.moveCenterTo(-1, 1);
		assertEquals(GridMapRegion.ofBounds(-3, -1, 1, 3), map.getBounds());
		assertEquals(2.0, map.getLogOddsRatio(1, 1));
		assertEquals(0.0, map.getLogOddsRatio(-2, 0));

		// A jump far beyond the old window keeps no cell; cells outside the new window read 0 log
		// odds and occupancy 0.5, that is unknown.
		map.moveCenterTo(10, 10);
		assertEquals(0.0, map.getLogOddsRatio(10, 10));
		assertEquals(0.5, map.getOccupancy(8, 12));
	}
}
