/*
 * Filter whose source and target share one map type; it adds in-place forms that filter a map
 * fully or over a region.
 */
package de.dramerex.robotics.map.filter;

import de.dramerex.robotics.map.GridMap;
import de.dramerex.robotics.map.GridMapRegion;

public abstract class UniformGridMapFilter<M extends GridMap> extends GridMapFilter<M, M> {
	
	public UniformGridMapFilter(double gridSize, int size) {
		super(gridSize, size);
	}
	
	
	public abstract void applyTo(M map);
	
	public abstract void applyTo(M map, GridMapRegion region);
	
}
