/*
 * Keeps the observer set for containers and forwards change notices to it, while subclasses supply
 * storage of the map itself.
 */
package de.dramerex.robotics.map.container;

import de.dramerex.robotics.map.GridMap;
import de.dramerex.robotics.map.GridMapObserver;
import de.dramerex.robotics.map.GridMapRegion;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class ObservableGridMapContainer<G extends GridMap> 
		implements GridMapContainer<G> {
	
	/**
	 * A copy-on-write set ignores duplicate registrations. Each loop below iterates a snapshot, so
	 * an observer may add or remove observers while being notified without a
	 * ConcurrentModificationException.
	 */
	private Set<GridMapObserver> observers = new CopyOnWriteArraySet<GridMapObserver>();

	
	@Override
	public void addObserver(GridMapObserver observer) {
		if (observer == null) {
			throw new NullPointerException("The observer must not be null");
		}
		observers.add(observer);
	}
	
	@Override
	public void removeObserver(GridMapObserver observer) {
		observers.remove(observer);
	}
	

	/**
	 * Whole-map notice for subclasses, called for example by SharedGridMapContainer.set after the
	 * held map is replaced.
	 */
	protected void mapChanged() {
		for (GridMapObserver o : observers) {
			o.mapChanged();
		}
	}
	
	@Override
	public void mapChanged(GridMapRegion region) {
		for (GridMapObserver o : observers) {
			o.mapChanged(region);
		}
	}

}
