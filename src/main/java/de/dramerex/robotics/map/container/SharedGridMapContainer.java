/*
 * Holds one grid map in a volatile field, so a map set on one thread is seen by get on another;
 * set also notifies observers, clear does not.
 */
package de.dramerex.robotics.map.container;

import de.dramerex.robotics.map.GridMap;

class SharedGridMapContainer<G extends GridMap> extends ObservableGridMapContainer<G> {
	
	private volatile G gridMap;
	
	
	@Override
	public boolean has() {
		if (get() != null) {
			return true;
		}
		return false;
	}
	
	@Override
	public G get() {
		return gridMap;
	}
	
	@Override
	public void set(G gridMap) {
		this.gridMap = gridMap;
		mapChanged();
	}
	
	
	@Override
	public void clear() {
		gridMap = null;
	}
	
}
