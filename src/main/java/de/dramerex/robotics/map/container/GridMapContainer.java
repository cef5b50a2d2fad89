/*
 * Combines the read side, GridMapProvider, and the write side, GridMapChanger, into one container
 * type.
 */
package de.dramerex.robotics.map.container;

import de.dramerex.robotics.map.GridMap;

public interface GridMapContainer<G extends GridMap> 
		extends GridMapProvider<G>, GridMapChanger<G> {

}
