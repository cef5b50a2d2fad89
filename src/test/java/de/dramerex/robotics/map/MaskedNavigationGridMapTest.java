package de.dramerex.robotics.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class MaskedNavigationGridMapTest {

	private static MaskedOccupancyGridMap<OccupancyGridMap> newMasked() {
		return new MaskedOccupancyGridMap<OccupancyGridMap>(OccupancyGridMapBuilder.bounds(0, 0, 2, 2).buildMap());
	}

	/** Row by row: '#' occupied, '.' free, '?' unknown. */
	private static String cells(OccupancyGridMap map) {
		StringBuilder text = new StringBuilder();
		for (int row = map.getFirstRow(); row <= map.getLastRow(); row++) {
			for (int col = map.getFirstColumn(); col <= map.getLastColumn(); col++) {
				text.append(map.isOccupied(row, col) ? '#' : map.isFree(row, col) ? '.' : '?');
			}
			text.append('/');
		}
		return text.toString();
	}

	@Test
	void navigationMapCountsMaskedCellsAsOccupiedAndUnknownAsFree() {
		MaskedOccupancyGridMap<OccupancyGridMap> masked = newMasked();
		masked.setOccupied(0, 0, true);
		masked.setOccupied(0, 1, false);
		masked.setMasked(1, 1, true);
		// Masked and free at once still blocks navigation.
		masked.setMasked(0, 1, true);
		// The mask is kept apart from the occupancies.
		assertEquals("#.?/???/???/", cells(masked));
		assertTrue(masked.isMasked(0.1, 0.1) && !masked.isMasked(0, 0));

		NavigationGridMap navigation = new NavigationGridMap(masked);
		assertEquals("##./.#./.../", cells(navigation));
		assertEquals(masked.getBounds(), navigation.getBounds());
		assertEquals(masked.getGridSize(), navigation.getGridSize());

		// A plain map passes only its occupied cells on.
		assertEquals("#../.../.../", cells(new NavigationGridMap(masked.getWrapped())));

		// A copy keeps its cells when the original changes, and the original does not see the
		// source change afterwards.
		NavigationGridMap copy = navigation.copy();
		navigation.setOccupied(2, 2, true);
		masked.setMasked(2, 0, true);
		assertEquals("##./.#./.../", cells(copy));
		assertEquals("##./.#./..#/", cells(navigation));
	}

	@Test
	void masksAreCopiedWalkedAndTakenOverWithTheirRegion() {
		MaskedOccupancyGridMap<OccupancyGridMap> masked = newMasked();
		masked.traverse((ChangingMaskOperation) (row, col, flag) -> row == col, 0, 0, 1, 2);
		masked.setOccupancy(2, 2, 0.95);

		MaskedOccupancyGridMap<OccupancyGridMap> copy = masked.copy();
		masked.setMasked(0, 0, false);
		masked.setOccupancy(2, 2, 0.5);
		final List<String> maskedCells = new ArrayList<>();
		copy.traverse((PreservingMaskOperation) (row, col, flag) -> {
			if (flag) {
				maskedCells.add(row + "," + col);
			}
		});
		assertEquals(Arrays.asList("0,0", "1,1"), maskedCells);
		assertTrue(copy.isOccupied(2, 2));

		// changeRegion takes over the mask and the occupancies of the region only.
		MaskedOccupancyGridMap<OccupancyGridMap> target = newMasked();
		target.setMasked(2, 1, true);
		target.changeRegion(copy, GridMapRegion.ofBounds(1, 1, 2, 2));
		assertFalse(target.isMasked(0, 0) || target.isMasked(2, 1));
		assertTrue(target.isMasked(1, 1));
		assertTrue(target.isOccupied(2, 2));

		// A fixed mask rejects cells outside; a dynamic one grows with the map.
		assertThrows(IndexOutOfBoundsException.class, () -> masked.setMasked(3, 0, true));
		assertEquals(GridMapRegion.ofBounds(0, 0, 2, 2), masked.getBounds());
		MaskedOccupancyGridMap<OccupancyGridMap> dynamic = new MaskedOccupancyGridMap<OccupancyGridMap>(
				OccupancyGridMapBuilder.bounds(0, 0, 1, 1).dynamic().buildMap(), true);
		dynamic.setMasked(-2, 3, true);
		assertEquals(GridMapRegion.ofBounds(-2, 0, 1, 3), dynamic.getBounds());
		assertTrue(dynamic.isMasked(-2, 3));
		assertTrue(new NavigationGridMap(dynamic).isOccupied(-2, 3));
	}
}
