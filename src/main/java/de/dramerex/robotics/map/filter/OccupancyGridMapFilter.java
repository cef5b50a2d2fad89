/*
 * Runs a per-cell rule, getOccupancy, over an occupancy map, overwriting each visited target cell
 * with a value computed from a separate source map. The in-place forms build that source first, so
 * cells that are already rewritten never feed into their neighbors.
 */
package de.dramerex.robotics.map.filter;

import de.dramerex.robotics.map.ChangingOccupancyOperation;
import de.dramerex.robotics.map.GridMapRegion;
import de.dramerex.robotics.map.OccupancyGridMap;
import de.dramerex.robotics.map.OccupancyGridMapBuilder;

public abstract class OccupancyGridMapFilter extends UniformGridMapFilter<OccupancyGridMap> {
	
	public OccupancyGridMapFilter(double gridSize, int size) {
		super(gridSize, size);
	}
	
	
	@Override
	public void applyTo(OccupancyGridMap map) {
		// The snapshot makes every cell read values from before this call, not results written
		// earlier in the same traversal.
		final OccupancyGridMap valueMap = map.copy();
		applyTo(map, valueMap);
	}
	
	@Override
	public void applyTo(final OccupancyGridMap map, final OccupancyGridMap values) {
		map.traverseOccupancies(new ChangingOccupancyOperation() {
			@Override
			public double process(int row, int col, double occupancy) {
				return getOccupancy(row, col, values);
			}
		});
	}
	
	@Override
	public void applyTo(OccupancyGridMap map, GridMapRegion region) {
		// The submap spans the region plus size cells on every side, which covers every source
		// cell the region's rule reads; only the region itself is written.
		final GridMapRegion extendedRegion = region.expand(getSize());
		final OccupancyGridMap valueMap = OccupancyGridMapBuilder.map(map).buildSubmap(extendedRegion);
		applyTo(map, region, valueMap);
	}
	
	@Override
	public void applyTo(final OccupancyGridMap map, GridMapRegion region, 
			final OccupancyGridMap values) {
		map.traverseOccupancies(new ChangingOccupancyOperation() {
			@Override
			public double process(int row, int col, double occupancy) {
				return getOccupancy(row, col, values);
			}
		}, region.getFirstRow(), region.getFirstColumn(), region.getLastRow(), region.getLastColumn());
	}
	
	
	public abstract double getOccupancy(int row, int col, OccupancyGridMap map);
	
}
