/*
 * Tests the occupancy grid maps made by OccupancyGridMapBuilder in each storage form: double or
 * float values, occupancies or log-odds ratios, and binary. It checks that copies, cut-outs,
 * converted copies and read-only wrappers keep the values they had when built; that fixed maps
 * refuse cells outside their bounds while dynamic maps grow; how cells map to world coordinates
 * and how ranged walks read and change them; how the free and occupied thresholds apply; and how
 * GridMapRegion adds, intersects, expands and clips bounds.
 */
package de.dramerex.robotics.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import de.dramerex.robotics.util.Position;

class OccupancyGridMapBuilderTest {

	/** Builds one map of the given kind over rows -2..3 and columns -1..4 with 0.5 m cells. */
	private static OccupancyGridMap build(String kind) {
		// Double values holding occupancies unless the kind name asks for float or binary data, or
		// for log-odds ratios.
		OccupancyGridMapBuilder builder = OccupancyGridMapBuilder.bounds(-2, -1, 3, 4).gridSize(0.5);
		if (kind.startsWith("Float")) {
			builder.floatData();
		} else if (kind.startsWith("Binary")) {
			builder.binaryData();
		}
		if (kind.contains("LogOdds")) {
			builder.logOddsRatios();
		}
		return builder.buildMap();
	}

	@Test
	void mapsOfEveryKindKeepTheirValuesInCopiesCutOutsAndReadOnlyWrappers() {
		for (String kind : Arrays.asList("DoubleDataOccupancyGridMap", "DoubleDataLogOddsGridMap",
				"FloatDataOccupancyGridMap", "FloatDataLogOddsGridMap", "BinaryDataOccupancyGridMap")) {
			OccupancyGridMap map = build(kind);
			boolean binary = kind.startsWith("Binary");
			// The builder options are expected to pick exactly the class named in kind.
			assertEquals(kind, map.getClass().getSimpleName());
			assertEquals(GridMapRegion.ofBounds(-2, -1, 3, 4), map.getBounds(), kind);
			// New cells are unknown; a binary map knows only occupied and free.
			assertEquals(binary, map.isFree(0, 0), kind);
			assertEquals(!binary, map.isUnknown(0, 0), kind);

			// With 0.5 m cells, world point (1.5, 2.0) is cell (3, 4), the last cell of the map.
			map.setOccupancy(1.5, 2.0, 1.0); // cell (3, 4)
			map.setOccupied(-2, -1, false);
			// One step above the occupied threshold, so the cell counts as occupied in every form,
			// binary included.
			map.setLogOddsRatio(0, 1, OccupancyGridMap.THRESHOLD_LOGODDS_OCCUPIED + 1);

			OccupancyGridMap copy = map.copy();
			OccupancyGridMap duplicate = OccupancyGridMapBuilder.map(map).floatData().logOddsRatios().buildMap();
			// The cut-out covers rows 0 to 3 and columns 1 to 4, so it holds cells (3, 4) and (0,
			// 1) but not (-2, -1).
			OccupancyGridMap cutOut = OccupancyGridMapBuilder.map(map).buildSubmap(0, 1, 3, 4);
			OccupancyGridMap readOnly = OccupancyGridMapBuilder.map(map).unmodifiable().buildMap();
			// Later writes to the source reach none of them.
			map.setOccupancy(3, 4, 0.0);
			map.setOccupied(0, 1, false);

			for (OccupancyGridMap result : Arrays.asList(copy, duplicate, cutOut, readOnly)) {
				String what = kind + " -> " + result;
				assertTrue(result.isOccupied(1.5, 2.0), what);
				assertTrue(result.isOccupied(0, 1), what);
				// Cell (2, 2) was never written: unknown reads 0.5, but a binary map reads 0.0
				// because it treats unknown as free.
				assertEquals(binary ? 0.0 : 0.5, result.getOccupancy(2, 2), 1e-6, what);
				assertEquals(0.5, result.getGridSize(), what);
			}
			// The cut-out is left out here because (-2, -1) lies outside its bounds.
			assertTrue(copy.isFree(-2, -1) && duplicate.isFree(-2, -1) && readOnly.isFree(-2, -1), kind);
			assertEquals(copy.getClass(), map.getClass());
			assertEquals(GridMapRegion.ofBounds(0, 1, 3, 4), cutOut.getBounds(), kind);
			assertEquals(map.getBounds(), duplicate.getBounds(), kind);
			assertThrows(UnsupportedOperationException.class, () -> readOnly.setOccupied(0, 0, true));
			// Read-only also covers copying a region in and changing walks, not only writes to
			// single cells.
			assertThrows(UnsupportedOperationException.class, () -> readOnly.changeRegion(copy, copy.getBounds()));
			assertThrows(UnsupportedOperationException.class,
					() -> readOnly.traverseOccupancies((ChangingOccupancyOperation) (row, col, value) -> value));
			// Copying a read-only map returns the same instance rather than a new map.
			assertSame(readOnly, readOnly.copy());
		}
	}

	@Test
	void fixedMapsRejectCellsOutsideWhileDynamicMapsGrow() {
		// 3 rows and 2 columns that end up as rows -1 to 1 and columns 0 to 1.
		OccupancyGridMap fixed = OccupancyGridMapBuilder.size(3, 2, 1, 0).buildMap();
		assertEquals(GridMapRegion.ofBounds(-1, 0, 1, 1), fixed.getBounds());
		// Row 2 lies outside; the write throws and the bounds stay as they were.
		assertThrows(IndexOutOfBoundsException.class, () -> fixed.setOccupancy(2, 0, 1.0));
		assertEquals(GridMapRegion.ofBounds(-1, 0, 1, 1), fixed.getBounds());
		// Cells outside read as unknown.
		assertEquals(0.5, fixed.getOccupancy(7, 7));

		for (OccupancyGridMapBuilder builder : Arrays.asList(OccupancyGridMapBuilder.bounds(0, 0, 1, 1).dynamic(),
				OccupancyGridMapBuilder.bounds(0, 0, 1, 1).dynamic().floatData(),
				OccupancyGridMapBuilder.bounds(0, 0, 1, 1).dynamic().floatData().logOddsRatios(),
				OccupancyGridMapBuilder.bounds(0, 0, 1, 1).dynamic().binaryData())) {
			OccupancyGridMap map = builder.buildMap();
			// The second write is outside on both axes, so the bounds grow to rows -3 to 1 and
			// columns 0 to 5 in each storage form.
			map.setOccupied(1, 1, true);
			map.setOccupied(-3, 5, true);
			assertEquals(GridMapRegion.ofBounds(-3, 0, 1, 5), map.getBounds(), map.toString());
			assertTrue(map.isOccupied(1, 1) && map.isOccupied(-3, 5), map.toString());

			// The copy is dynamic as well and grows on its own, without changing the map it came
			// from.
			OccupancyGridMap copy = OccupancyGridMapBuilder.map(map).dynamic().buildMap();
			copy.setOccupied(10, 10, true);
			assertEquals(GridMapRegion.ofBounds(-3, 0, 10, 10), copy.getBounds());
			assertTrue(copy.isOccupied(-3, 5));
			// a map of the same kind takes over the bounds of the region copied into it
			OccupancyGridMap grown = builder.buildMap();
			// A new map still has its original 2 x 2 bounds; after the region is copied in, its
			// bounds equal those of the source.
			grown.changeRegion(map, map.getBounds());
			assertEquals(map.getBounds(), grown.getBounds(), map.toString());
		}

		OccupancyGridMap empty = OccupancyGridMapBuilder.empty().buildMap();
		assertTrue(empty.isEmpty());
		// An empty map uses the shared GridMapRegion.EMPTY instance.
		assertSame(GridMapRegion.EMPTY, empty.getBounds());
		// Copying or wrapping an empty map gives an empty map.
		assertTrue(OccupancyGridMapBuilder.map(empty).buildMap().isEmpty());
		assertTrue(OccupancyGridMapBuilder.map(empty).binaryData().buildMap().isEmpty());
		assertTrue(OccupancyGridMapBuilder.map(fixed).buildSubmap(GridMapRegion.EMPTY).isEmpty());
		assertTrue(new FloatDataLogOddsGridMap(empty).isEmpty());

		// Each call is expected to refuse its arguments: a negative row count, a last column below
		// the first, and a grid size of 0.
		assertThrows(IllegalArgumentException.class, () -> OccupancyGridMapBuilder.size(-1, 2, 0, 0));
		assertThrows(IllegalArgumentException.class, () -> OccupancyGridMapBuilder.bounds(0, 0, 5, -2));
		assertThrows(IllegalArgumentException.class, () -> OccupancyGridMapBuilder.empty().gridSize(0));
	}

	@Test
	void cellsAreReadWrittenAndWalkedByRowsAndByWorldCoordinates() {
		// Cells of 0.25 m over rows and columns 0 to 4, so world coordinates from about -0.125 to
		// 1.125 on each axis.
		OccupancyGridMap map = OccupancyGridMapBuilder.bounds(0, 0, 4, 4).gridSize(0.25).buildMap();
		// Row follows world x, column world y; cell centres lie on multiples of the grid size.
		map.setOccupancy(0.55, 0.7, 0.8);
		assertEquals(0.8, map.getOccupancy(2, 3), 1e-9);
		Position centre = map.getWorldCoordinates(2, 3);
		assertEquals(0.5, centre.getX(), 1e-9);
		assertEquals(0.75, centre.getY(), 1e-9);
		// 0.45 / 0.25 = 1.8 rounds to 2, and 0.8 / 0.25 = 3.2 rounds to 3, the same cell as
		// before.
		assertEquals(2, map.getMapCoordinates(0.45, 0.8).getRow());
		assertEquals(3, map.getMapCoordinates(0.45, 0.8).getColumn());
		// 1.1 / 0.25 = 4.4 rounds to row 4, inside; 1.2 gives 4.8, which rounds to row 5, outside.
		assertTrue(map.isInside(1.1, 0.0));
		assertFalse(map.isInside(1.2, 0.0));

		// Ranges are given as first row, first column, last row, last column. This walk sets the
		// diagonal cells (1, 1), (2, 2) and (3, 3) to 1.0 and leaves (2, 3) at 0.8.
		map.traverseOccupancies((ChangingOccupancyOperation) (row, col, value) -> row == col ? 1.0 : value, 1, 1, 3, 4);
		// Marks the unknown cells (4, 0) and (4, 1) as occupied, because the operation returns the
		// negation of the current occupied state.
		map.traverseOccupiedStates((ChangingOccupiedStateOperation) (row, col, occupied, free) -> !occupied, 4, 0, 4, 1);
		// Lowers the log odds of cell (0, 4) from 0 to -10, which makes it free.
		map.traverseLogOddsRatios((ChangingLogOddsRatioOperation) (row, col, logOdds) -> logOdds - 10, 0, 4, 0, 4);

		final List<String> occupied = new ArrayList<>();
		final List<String> free = new ArrayList<>();
		map.traverseOccupiedStates((PreservingOccupiedStateOperation) (row, col, isOccupied, isFree) -> {
			if (isOccupied) {
				occupied.add(row + "," + col);
			}
			if (isFree) {
				free.add(row + "," + col);
			}
		});
		// The preserving walk visits cells row by row, so the occupied cells are listed in that
		// order.
		assertEquals(Arrays.asList("1,1", "2,2", "3,3", "4,0", "4,1"), occupied);
		assertEquals(Arrays.asList("0,4"), free);
		final double[] sum = new double[1];
		map.traverseOccupancies((PreservingOccupancyOperation) (row, col, value) -> sum[0] += value, 2, 2, 2, 3);
		// Cells (2, 2) and (2, 3) hold 1.0 and 0.8, which sum to 1.8.
		assertEquals(1.8, sum[0], 1e-9);
		// The one-cell walk leaves the log odds of (0, 4), -10, in sum.
		map.traverseLogOddsRatios((PreservingLogOddsRatioOperation) (row, col, logOdds) -> sum[0] = logOdds, 0, 4, 0, 4);
		assertEquals(-10, sum[0], 1e-9);

		// A ranged changing walk over a dynamic map extends its bounds to the walked range.
		OccupancyGridMap dynamic = OccupancyGridMapBuilder.bounds(0, 0, 1, 1).dynamic().buildMap();
		// The walk covers rows -2 to 0 and columns 0 to 3; the bounds become the union of that
		// range with the old rows and columns 0 to 1.
		dynamic.traverseOccupancies((ChangingOccupancyOperation) (row, col, value) -> 0.0, -2, 0, 0, 3);
		assertEquals(GridMapRegion.ofBounds(-2, 0, 1, 3), dynamic.getBounds());
		assertTrue(dynamic.isFree(-2, 3));
		// Row 1 lies outside the walked range, so cell (1, 1) is expected to stay unknown.
		assertTrue(dynamic.isUnknown(1, 1));
	}

	@Test
	void occupancyStatesFollowTheThresholdsInEveryRepresentation() {
		for (String kind : Arrays.asList("Double", "DoubleLogOdds", "Float", "FloatLogOdds")) {
			OccupancyGridMap map = build(kind);
			// Occupancies below 0.1 count as free and those above 0.9 as occupied; 0.1 and 0.9
			// themselves are unknown.
			double[] values = { 0.0, 0.09, 0.1, 0.5, 0.9, 0.91, 1.0 };
			String[] states = { "free", "free", "unknown", "unknown", "unknown", "occupied", "occupied" };
			for (int i = 0; i < values.length; i++) {
				map.setOccupancy(0, 0, values[i]);
				String state = map.isOccupied(0, 0) ? "occupied" : map.isFree(0, 0) ? "free" : "unknown";
				// Only the plain double map keeps 0.1 and 0.9 exactly; the others round them a little.
				if (kind.equals("Double") || i != 2 && i != 4) {
					assertEquals(states[i], state, kind + " " + values[i]);
					assertEquals(state.equals("unknown"), map.isUnknown(0, 0), kind + " " + values[i]);
				}
				assertEquals(values[i], map.getOccupancy(0, 0), 1e-6, kind);
				// Every form must return the same log-odds ratio as the shared conversion, within
				// 1e-5.
				assertEquals(AbstractOccupancyGridMap.occupancyToLogOddsRatio(values[i]), map.getLogOddsRatio(0, 0),
						1e-5, kind);
			}
		}
		// The occupied threshold in log odds is log(0.9 / 0.1) = log 9.
		assertEquals(Math.log(9), OccupancyGridMap.THRESHOLD_LOGODDS_OCCUPIED, 1e-12);
		assertEquals(0.9, AbstractOccupancyGridMap.logOddsRatioToOccupancy(Math.log(9)), 1e-12);
		assertEquals(0.0, AbstractOccupancyGridMap.logOddsRatioToOccupancy(Double.NEGATIVE_INFINITY));

		// A binary map stores only "above 0.9" as occupied.
		OccupancyGridMap binary = build("Binary");
		// 0.9 is not above the threshold, so the binary cell is stored as free.
		binary.setOccupancy(0, 0, 0.9);
		assertTrue(binary.isFree(0, 0));
		// 2.3 is above log 9, about 2.197, so the cell is occupied and reads back as infinite log
		// odds.
		binary.setLogOddsRatio(0, 0, 2.3);
		assertEquals(Double.POSITIVE_INFINITY, binary.getLogOddsRatio(0, 0));
	}

	@Test
	void regionsAddIntersectExpandAndClip() {
		GridMapRegion a = GridMapRegion.ofBounds(0, 0, 2, 2);
		GridMapRegion b = GridMapRegion.ofBounds(1, -1, 5, 1);
		GridMapRegion far = GridMapRegion.ofBounds(7, 7, 8, 8);
		GridMapRegion empty = GridMapRegion.EMPTY;

		// add gives the bounding box, intersect the overlap.
		assertEquals(GridMapRegion.ofBounds(0, -1, 5, 2), a.add(b));
		assertEquals(GridMapRegion.ofBounds(1, 0, 2, 1), a.intersect(b));
		assertEquals(GridMapRegion.ofBounds(0, 0, 8, 8), a.add(far));
		// Regions with no overlap give the shared EMPTY instance, and EMPTY is the identity for
		// add, so the other operand is returned unchanged.
		assertSame(empty, a.intersect(far));
		assertSame(a, empty.add(a));
		assertSame(a, a.add(empty));
		assertSame(empty, empty.intersect(a));
		assertSame(empty, a.intersect(empty));

		assertEquals(GridMapRegion.ofBounds(-1, -1, 3, 3), a.expand(1));
		// Shrinking rows and columns 0 to 2 by one leaves the single cell (1, 1); shrinking by two
		// would leave first above last, which is refused.
		assertEquals(GridMapRegion.ofBounds(1, 1, 1, 1), a.expand(-1));
		assertThrows(IllegalArgumentException.class, () -> a.expand(-2));
		assertSame(empty, empty.expand(3));
		// ensureBounds clips the region to the given bounds; when nothing is cut off it returns
		// the same instance, and when nothing overlaps it returns EMPTY.
		assertEquals(GridMapRegion.ofBounds(1, 0, 2, 1), a.ensureBounds(1, -5, 9, 1));
		assertSame(a, a.ensureBounds(-1, -1, 5, 5));
		assertSame(empty, a.ensureBounds(5, 5, 9, 9));

		// The same 3 x 2 placement as OccupancyGridMapBuilder.size above; a size of zero gives
		// EMPTY.
		assertEquals(GridMapRegion.ofBounds(-1, 0, 1, 1), GridMapRegion.ofSize(3, 2, 1, 0));
		assertSame(empty, GridMapRegion.ofSize(0, 2, 0, 0));
		// A first row above the last row also gives EMPTY rather than an error.
		assertSame(empty, GridMapRegion.ofBounds(3, 0, 2, 0));
		// Rows 1 to 5 and columns -1 to 1 give 5 * 3 = 15 cells.
		assertEquals(15, b.getCellCount());
		assertTrue(b.contains(5, -1) && !b.contains(6, 0) && !b.contains(1, 2));
		assertFalse(empty.contains(0, 0) || empty.contains(-1, -1));
		assertEquals(0, empty.getCellCount());
		// Regions with equal bounds are equal and have equal hash codes, even as separate
		// instances.
		assertEquals(a.hashCode(), GridMapRegion.ofBounds(0, 0, 2, 2).hashCode());
		assertNotEquals(a, b);
	}
}
