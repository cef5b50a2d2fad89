/*
 * Null-object container that never holds a grid map: has always returns false and get always
 * returns null. Every other method does nothing, including set, clear and observer registration,
 * so observers are never called.
 */
package de.dramerex.robotics.map.container;

import de.dramerex.robotics.map.GridMap;
import de.dramerex.robotics.map.GridMapObserver;
import de.dramerex.robotics.map.GridMapRegion;

public class EmptyGridMapContainer<G extends GridMap> implements GridMapContainer<G> {
	
	@Override
	public void addObserver(GridMapObserver observer) {
	}
	@Override
	public void removeObserver(GridMapObserver observer) {
	}
	
	@Override
	public boolean has() {
		return false;
	}

	@Override
	public G get() {
		return null;
	}

	@Override
	public void set(G gridMap) {
		
	}
	
	@Override
	public void mapChanged(GridMapRegion region) {
		
	}
	
	@Override
	public void clear() {
		
	}

}
