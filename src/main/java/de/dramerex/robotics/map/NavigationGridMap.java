/*
 * Builds a binary-data occupancy map with the same bounds and grid size as a source map and fills
 * it from that source. For a masked source a cell is marked occupied if it is occupied or masked
 * in the source. Any other source is handled by the decorator base.
 */
package de.dramerex.robotics.map;

public class NavigationGridMap extends OccupancyGridMapDecorator<OccupancyGridMap> {
	public NavigationGridMap(OccupancyGridMap map) {
		this(map, false);
	}
	
	public NavigationGridMap(OccupancyGridMap map, boolean dynamic) {
		super(
			OccupancyGridMapBuilder
				.bounds(map.getFirstRow(), map.getFirstColumn(), map.getLastRow(), map.getLastColumn())
				.gridSize(map.getGridSize())
				.binaryData()
				.dynamic(dynamic)
				.buildMap()
		);
	
		// The binary map starts out blank, so it is filled from the source over the source's full
		// bounds right away.
		changeRegion(map, map.getBounds());
	}
	
	public NavigationGridMap(NavigationGridMap map) {
		super(map.getWrapped().copy());
	}
	
	@Override
	public GridMapRegion changeRegion(OccupancyGridMap map, final GridMapRegion region) {
		if (map instanceof MaskedOccupancyGridMap<?>) {
			return changeRegion((MaskedOccupancyGridMap<?>)map, region);
		}
		return super.changeRegion(map, region);
	}
	
	protected GridMapRegion changeRegion(final MaskedOccupancyGridMap<?> map, final GridMapRegion region) {
		getWrapped().traverseOccupiedStates(new ChangingOccupiedStateOperation() {
			@Override
			public boolean process(int row, int col, boolean occupied, boolean free) {
				// A masked cell counts as an obstacle even when its occupancy says free or
				// unknown.
				if (!map.isOccupied(row, col) && !map.isMasked(row, col)) return false;
				return true;
			}
		}, region.getFirstRow(), region.getFirstColumn(), region.getLastRow(), region.getLastColumn());
		
		return region;
	}
	
	@Override
	public NavigationGridMap copy() {
		return new NavigationGridMap(this);
	}
	
	@Override
	public String toString() {
		return String.format("NavigationGridMap(%s)", getWrapped());
	}
}
