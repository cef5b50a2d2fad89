/*
 * Base for filters that compute a target grid map from a source map, either in full or over a
 * region.
 */
package de.dramerex.robotics.map.filter;

import de.dramerex.robotics.map.GridMap;
import de.dramerex.robotics.map.GridMapRegion;

public abstract class GridMapFilter<I extends GridMap, O extends GridMap> {
	
	private final double gridSize;
	
	/**
	 * Neighborhood radius in cells: the filters here read source cells up to this many rows and
	 * columns away from each target cell.
	 */
	private final int size;
	
	
	public GridMapFilter(double gridSize, int size) {
		if (gridSize < 0.0) {
			throw new IllegalArgumentException("The grid size must not be negative");
		}
		if (size < 0) {
			throw new IllegalArgumentException("The size must not be negative");
		}
		this.gridSize = gridSize;
		this.size = size;
	}
	
	protected void verifyGridSize(GridMap map) {
		// Uses an exact double comparison, so nearly equal grid sizes are rejected.
		if (map.getGridSize() != gridSize) {
			throw new IllegalArgumentException("The grid size of the map is invalid");
		}
	}
	

	public final int getSize() {
		return size;
	}
	
	
	public abstract void applyTo(O target, I source);
	
	public abstract void applyTo(O target, GridMapRegion region, I source);
	
}
