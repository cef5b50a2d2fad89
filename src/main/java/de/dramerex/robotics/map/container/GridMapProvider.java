/*
 * Read side of a container: has reports whether a map is held, get returns it, and observers
 * receive change notices.
 */
package de.dramerex.robotics.map.container;

import de.dramerex.robotics.map.GridMap;
import de.dramerex.robotics.map.GridMapObserver;

public interface GridMapProvider<G extends GridMap> {
	
	boolean has();
	
	G get();
	
	void addObserver(GridMapObserver observer);
	void removeObserver(GridMapObserver observer);

}
