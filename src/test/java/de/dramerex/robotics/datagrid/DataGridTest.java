/*
 * Tests the grid builder across its three kinds (checked, unchecked and dynamic) and across float,
 * double, binary and object cells. Grids are built from a size, from bounds, from an existing grid
 * or empty, and filled through traverse with a cell operation. The tests then check reads, writes,
 * growth, and the exceptions for writes outside fixed bounds or bad builder calls. Copies built
 * from another grid keep the source's cells and default, but later writes to the source do not
 * reach them.
 */
package de.dramerex.robotics.datagrid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class DataGridTest {

	@Test
	void gridsOfEveryKindAreBuiltFilledAndCopiedIntoOtherKinds() {
		// Rows -1..0 and columns 0..2.
		FloatGrid checked = DataGridBuilder.size(2, 3, 1, 0).buildFloat(2f);
		// Same size and origin as the line above, with only the checking mode changed, so the loop
		// can hold all three kinds to the same expectations.
		FloatGrid unchecked = DataGridBuilder.size(2, 3, 1, 0).unchecked().buildFloat(2f);
		FloatGrid dynamic = DataGridBuilder.size(2, 3, 1, 0).dynamic().buildFloat(2f);
		for (FloatGrid grid : Arrays.asList(checked, unchecked, dynamic)) {
			assertEquals(-1, grid.getFirstRow());
			assertEquals(2, grid.getLastColumn());
			// The cast picks the changing overload. Each cell becomes default 2 plus row * 10 plus
			// col, so (-1, 2) gives 2 - 10 + 2 = -6 and (0, 1) gives 2 + 0 + 1 = 3.
			grid.traverse((ChangingFloatGridCellOperation) (row, col, value) -> value + row * 10 + col);
			assertEquals(-6f, grid.get(-1, 2), grid.toString());
			assertEquals(3f, grid.get(0, 1), grid.toString());
		}

		FloatGrid grown = DataGridBuilder.grid(checked).dynamic().build();
		FloatGrid fixed = DataGridBuilder.grid(dynamic).unchecked().build();
		// This write comes after the copies were built, and grown still reads 3 at (0, 1), so the
		// copy holds its own cells.
		checked.set(0, 1, 0f);
		// (-4, 6) lies outside rows -1..0 and columns 0..2, so the dynamic copy grows to hold it.
		grown.set(-4, 6, 1f);
		assertEquals(3f, grown.get(0, 1));
		assertEquals(1f, grown.get(-4, 6));
		// Cells added by growing, and cells read outside, hold the default of the source.
		assertEquals(2f, grown.get(-3, 5));
		assertEquals(2f, grown.getDefaultValue());
		assertEquals(3f, fixed.get(0, 1));

		BinaryGrid binary = DataGridBuilder.bounds(0, 0, 1, 1).buildBinary(true);
		binary.set(1, 0, false);
		BinaryGrid binaryCopy = DataGridBuilder.grid(binary).dynamic().build();
		binaryCopy.set(3, 3, false);
		assertFalse(binaryCopy.get(1, 0));
		// (2, 2) was added when the copy grew to reach (3, 3), and (-9, -9) lies outside even the
		// grown grid; both read the source default true.
		assertTrue(binaryCopy.get(0, 0) && binaryCopy.get(2, 2) && binaryCopy.get(-9, -9));

		UniversalGrid<String> objects = DataGridBuilder.bounds(0, 0, 1, 1).build(String.class, "a");
		objects.set(1, 1, "b");
		UniversalGrid<String> objectsCopy = DataGridBuilder.grid(objects).unchecked().build();
		// Written after objectsCopy was built, so the copy must still read "b".
		objects.set(1, 1, "c");
		assertEquals("b", objectsCopy.get(1, 1));
		assertEquals("a", objectsCopy.get(0, 1));
	}

	@Test
	void checkedGridsRejectWritesOutsideAndReadTheDefaultThere() {
		DoubleGrid grid = DataGridBuilder.bounds(0, 0, 2, 2).buildDouble(-1);
		grid.set(2, 2, 5);
		// Row 3 is one past the last row and column -1 one before the first, so both writes throw
		// on a checked grid.
		assertThrows(IndexOutOfBoundsException.class, () -> grid.set(3, 0, 1));
		assertThrows(IndexOutOfBoundsException.class, () -> grid.set(0, -1, 1));
		// A changing walk whose range passes the bounds throws like a single write would.
		assertThrows(IndexOutOfBoundsException.class,
				() -> grid.traverse((ChangingDoubleGridCellOperation) (row, col, value) -> 0, 1, 1, 3, 2));
		// The failed walk left (2, 2) at 5.
		assertEquals(5, grid.get(2, 2));
		assertEquals(-1, grid.get(-7, 1));
		// A range without cells changes nothing.
		grid.traverse((ChangingDoubleGridCellOperation) (row, col, value) -> 0, 0, 0, -1, -1);

		// A reading walk may reach outside; those cells give the default.
		final List<String> cells = new ArrayList<>();
		grid.traverse((PreservingDoubleGridCellOperation) (row, col, value) -> cells.add(row + "," + col + "=" + value),
				2, 1, 3, 2);
		// Sorting makes the comparison independent of the order in which the walk visits cells.
		Collections.sort(cells);
		assertEquals(Arrays.asList("2,1=-1.0", "2,2=5.0", "3,1=-1.0", "3,2=-1.0"), cells);
	}

	@Test
	void dynamicGridsGrowInEveryDirectionAndKeepTheirCells() {
		DoubleGrid grid = DataGridBuilder.empty().dynamic().buildDouble(-1);
		assertTrue(grid.isEmpty());
		grid.set(3, 4, 9);
		// On an empty dynamic grid the first write makes a single row.
		assertEquals(1, grid.getRowCount());
		grid.set(1, 1, 8);
		grid.set(20, -5, 7);
		// Only <= and >= are asserted, so the grid may grow beyond the cells that were written.
		assertTrue(grid.getFirstRow() <= 1 && grid.getLastRow() >= 20);
		assertTrue(grid.getFirstColumn() <= -5 && grid.getLastColumn() >= 4);
		assertEquals(9, grid.get(3, 4));
		assertEquals(8, grid.get(1, 1));
		assertEquals(7, grid.get(20, -5));
		assertEquals(-1, grid.get(2, 2));
		// A changing walk outside grows the grid first.
		grid.traverse((ChangingDoubleGridCellOperation) (row, col, value) -> value + 1, -2, 4, 3, 8);
		assertEquals(10, grid.get(3, 4));
		assertEquals(0, grid.get(-2, 8));
		assertTrue(grid.getFirstRow() <= -2 && grid.getLastColumn() >= 8);

		// Dynamic and unchecked exclude each other in either order, and bounds whose end lies
		// before their start are rejected.
		assertThrows(IllegalStateException.class, () -> DataGridBuilder.empty().dynamic().unchecked());
		assertThrows(IllegalStateException.class, () -> DataGridBuilder.grid(grid).unchecked().dynamic());
		assertThrows(IllegalArgumentException.class, () -> DataGridBuilder.bounds(0, 0, -2, 0));
	}
}
