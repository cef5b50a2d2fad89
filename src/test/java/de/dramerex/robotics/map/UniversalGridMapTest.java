/*
 * Checks a grid map that holds one object per cell: lookup by world coordinates, a default for
 * unset or outside cells, traversals that write or only read, copies that share the stored
 * objects, and growth over a dynamic grid.
 */
package de.dramerex.robotics.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import de.dramerex.robotics.datagrid.ChangingUniversalGridCellOperation;
import de.dramerex.robotics.datagrid.DataGridBuilder;
import de.dramerex.robotics.datagrid.PreservingUniversalGridCellOperation;

class UniversalGridMapTest {

	@Test
	void objectsAreStoredPerCellAndFoundByWorldCoordinates() {
		UniversalGridMap<String> map = new UniversalGridMap<>(0.5, -1, -1, 1, 1, "none");
		map.set(1, -1, "door");
		// With cells of 0.5, the point (0.6, -0.4) lands in row 1, column -1, the cell written
		// just above.
		assertEquals("door", map.get(0.6, -0.4));
		assertEquals("none", map.get(0, 0));
		// Outside the map the default is read, and writing there is rejected.
		assertEquals("none", map.get(5, 5));
		assertThrows(IndexOutOfBoundsException.class, () -> map.set(2, 0, "wall"));
		// Built without a default, a cell never written reads as null.
		assertNull(new UniversalGridMap<String>(1.0, 0, 0, 1, 1).get(1, 1));

		// The value each call returns becomes that cell's content, so rows 0 to 1 and columns 0 to
		// 1 end up holding "row,col".
		map.traverse((ChangingUniversalGridCellOperation<String>) (row, col, object) -> row + "," + col, 0, 0, 1, 1);
		final List<String> seen = new ArrayList<>();
		// Row 2 is outside the map, yet this traversal still reports it, with the default.
		map.traverse((PreservingUniversalGridCellOperation<String>) (row, col, object) -> seen.add(row + "," + col + "=" + object),
				0, -1, 2, 0);
		// Sorting keeps the check independent of traversal order.
		Collections.sort(seen);
		assertEquals(Arrays.asList("0,-1=none", "0,0=0,0", "1,-1=door", "1,0=1,0", "2,-1=none", "2,0=none"), seen);

		// A copy has its own cells but refers to the same objects.
		List<String> label = Arrays.asList("door");
		UniversalGridMap<List<String>> labels = new UniversalGridMap<>(0.5, 0, 0, 0, 0, null);
		labels.set(0, 0, label);
		UniversalGridMap<List<String>> copy = labels.copy();
		labels.set(0, 0, null);
		assertSame(label, copy.get(0, 0));
		assertEquals(labels.getBounds(), copy.getBounds());

		// Over a dynamic grid the map grows with every write.
		UniversalGridMap<String> dynamic = new UniversalGridMap<>(1.0,
				DataGridBuilder.bounds(0, 0, 0, 0).dynamic().build("empty"));
		dynamic.set(3, -2, "far");
		// The bounds widen just enough to take in row 3 and column -2, and still hold the origin.
		assertEquals(GridMapRegion.ofBounds(0, -2, 3, 0), dynamic.getBounds());
		assertEquals("far", dynamic.get(3.0, -2.0));
		// A cell in the grown area that was never written reads the grid's default.
		assertEquals("empty", dynamic.get(1, -1));
	}
}
