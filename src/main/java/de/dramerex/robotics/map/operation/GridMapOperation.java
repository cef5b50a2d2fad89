package de.dramerex.robotics.map.operation;

import de.dramerex.robotics.map.GridMap;
import de.dramerex.robotics.map.GridMapRegion;

/**
 * An operation based on a {@link GridMap}
 */
public interface GridMapOperation<T extends GridMap> {
	
	/** Apply the operation */
	void apply(T target1, T target2, T result, GridMapRegion region);
}
