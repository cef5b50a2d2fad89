/*
 * Write side of a grid map container: set replaces the held map, and mapChanged reports a changed
 * region.
 */
package de.dramerex.robotics.map.container;

import de.dramerex.robotics.Container;
import de.dramerex.robotics.map.GridMap;
import de.dramerex.robotics.map.GridMapRegion;

public interface GridMapChanger<G extends GridMap> extends Container {
	
	void set(G gridMap);
	
	void mapChanged(GridMapRegion region);

}
