/*
 * Keeps a filtered version of a source occupancy map: the wrapped map holds the filter's output.
 * Each factory first fills the target with filter.applyTo and then wraps it together with the
 * filter. ofBinary, ofFloat and ofDouble build the target from original with the builder, choosing
 * binary, float or default storage. Afterwards changeRegion recomputes only the part of the target
 * that a source change can reach.
 */
package de.dramerex.robotics.map.filter;

import de.dramerex.robotics.map.GridMapRegion;
import de.dramerex.robotics.map.OccupancyGridMap;
import de.dramerex.robotics.map.OccupancyGridMapBuilder;
import de.dramerex.robotics.map.OccupancyGridMapDecorator;

public class FilteredOccupancyGridMap extends OccupancyGridMapDecorator<OccupancyGridMap> {
	
	/**
	 * Filters wrapped in place: OccupancyGridMapFilter.applyTo(map) reads from a copy, so each
	 * cell is computed from pre-filter values.
	 */
	public static FilteredOccupancyGridMap wrap(OccupancyGridMap wrapped, OccupancyGridMapFilter filter) {
		filter.applyTo(wrapped);
		return new FilteredOccupancyGridMap(wrapped, filter);
	}
	
	public static FilteredOccupancyGridMap wrap(OccupancyGridMap wrapped, OccupancyGridMap original, 
			OccupancyGridMapFilter filter) {
		filter.applyTo(wrapped, original);
		return new FilteredOccupancyGridMap(wrapped, filter);
	}
	
	public static FilteredOccupancyGridMap ofBinary(OccupancyGridMap original, OccupancyGridMapFilter filter) {
		OccupancyGridMap wrapped = OccupancyGridMapBuilder.map(original).binaryData().buildMap();
		filter.applyTo(wrapped, original);
		return new FilteredOccupancyGridMap(wrapped, filter);
	}
	
	public static FilteredOccupancyGridMap ofFloat(OccupancyGridMap original, 
			OccupancyGridMapFilter filter) {
		OccupancyGridMap wrapped = OccupancyGridMapBuilder.map(original).floatData().buildMap();
		filter.applyTo(wrapped, original);
		return new FilteredOccupancyGridMap(wrapped, filter);
	}
	
	public static FilteredOccupancyGridMap ofDouble(OccupancyGridMap original, 
			OccupancyGridMapFilter filter) {
		OccupancyGridMap wrapped = OccupancyGridMapBuilder.map(original).buildMap();
		filter.applyTo(wrapped, original);
		return new FilteredOccupancyGridMap(wrapped, filter);
	}
	
	
	private OccupancyGridMapFilter filter;
	
	private FilteredOccupancyGridMap(OccupancyGridMap wrapped, OccupancyGridMapFilter filter) {
		super(wrapped);
		if (filter == null) {
			throw new NullPointerException("The filter must not be null");
		}
		this.filter = filter;
	}
	
	/**
	 * Copies the wrapped map and shares the same filter instance with the source object.
	 */
	private FilteredOccupancyGridMap(FilteredOccupancyGridMap map) {
		super(map.getWrapped().copy());
		filter = map.filter;
	}
	
	
	@Override
	public GridMapRegion changeRegion(OccupancyGridMap map, GridMapRegion region) {
		// For the filters here, a target cell reads source cells up to getSize() away, so a source
		// change reaches that far. For example, rows 10..12 with size 2 become rows 8..14, are
		// then clamped to this map's bounds, and that grown region is returned to the caller.
		GridMapRegion expandedRegion = expandRegion(region, filter.getSize());
		filter.applyTo(getWrapped(), expandedRegion, map);
		return expandedRegion;
	}
	
	private GridMapRegion expandRegion(GridMapRegion region, int size) {
		return region.expand(size).ensureBounds(getFirstRow(), getFirstColumn(), 
				getLastRow(), getLastColumn());
	}
	
	
	@Override
	public FilteredOccupancyGridMap copy() {
		return new FilteredOccupancyGridMap(this);
	}
	
	
	@Override
	public String toString() {
		return String.format("FilteredOccupancyGridMap(%s)", getWrapped());
	}
	
}
