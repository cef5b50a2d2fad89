/*
 * Checks the map container that holds one map and relays change notices to its observers. Each
 * test observer records, for every plain notice, the map the container holds at that moment, and
 * for every region notice, the region itself. Setting a map fires the plain notice, and forwarded
 * regions reach only the observers still registered. The shared empty container stores nothing and
 * notifies no one.
 */
package de.dramerex.robotics.map.container;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import de.dramerex.robotics.map.GridMapObserver;
import de.dramerex.robotics.map.GridMapRegion;
import de.dramerex.robotics.map.OccupancyGridMap;
import de.dramerex.robotics.map.OccupancyGridMapBuilder;

class GridMapContainersTest {

	/** Records what it hears, and what map the container holds at that moment. */
	private static final class Reader implements GridMapObserver {
		/**
		 * Kept so that mapChanged() can read what the container holds at the time of the notice.
		 */
		final GridMapProvider<OccupancyGridMap> provider;
		final List<Object> heard = new ArrayList<>();

		Reader(GridMapProvider<OccupancyGridMap> provider) {
			this.provider = provider;
			// Registers itself, so building a reader is enough to subscribe it.
			provider.addObserver(this);
		}

		@Override
		public void mapChanged() {
			// Recording get() here shows that the new map is already stored when observers hear of
			// it.
			heard.add(provider.get());
		}

		@Override
		public void mapChanged(GridMapRegion bounds) {
			heard.add(bounds);
		}
	}

	@Test
	void readersHearOfNewMapsAndChangedRegions() {
		GridMapContainer<OccupancyGridMap> container = GridMapContainers.newInstance();
		assertFalse(container.has());
		Reader first = new Reader(container);
		Reader second = new Reader(container);
		// Adding the same observer twice notifies it once.
		container.addObserver(first);

		OccupancyGridMap map = OccupancyGridMapBuilder.bounds(0, 0, 9, 9).buildMap();
		// Each reader hears the plain notice once, even though first was added twice.
		container.set(map);
		assertTrue(container.has());
		assertSame(map, container.get());
		map.setOccupied(2, 3, true);
		// The container passes the region on to every observer unchanged.
		container.mapChanged(GridMapRegion.ofBounds(2, 3, 2, 3));
		container.removeObserver(second);
		// second was removed, so only first records this region.
		container.mapChanged(GridMapRegion.ofBounds(0, 0, 1, 1));

		assertEquals(Arrays.asList(map, GridMapRegion.ofBounds(2, 3, 2, 3), GridMapRegion.ofBounds(0, 0, 1, 1)),
				first.heard);
		assertEquals(Arrays.asList(map, GridMapRegion.ofBounds(2, 3, 2, 3)), second.heard);
		// The observer's provider is the container itself, so it sees the changed cell.
		assertTrue(first.provider.get().isOccupied(2, 3));

		container.clear();
		assertFalse(container.has());
		assertNull(container.get());
		// Null observers are rejected straight away rather than failing later during a notice.
		assertThrows(NullPointerException.class, () -> container.addObserver(null));
		// Each call gives a container of its own.
		assertFalse(GridMapContainers.<OccupancyGridMap>newInstance().has());

		// The empty container keeps no map and tells nobody.
		GridMapContainer<OccupancyGridMap> empty = GridMapContainers.empty();
		Reader reader = new Reader(empty);
		empty.set(map);
		empty.mapChanged(GridMapRegion.ofBounds(0, 0, 1, 1));
		assertFalse(empty.has());
		// Nothing was recorded, not even for set(), because this container never notifies.
		assertTrue(reader.heard.isEmpty());
	}
}
