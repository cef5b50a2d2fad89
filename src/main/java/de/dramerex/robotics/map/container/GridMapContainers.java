/*
 * Static factory for containers: empty returns one shared no-op instance, while newInstance
 * returns a fresh SharedGridMapContainer.
 */
package de.dramerex.robotics.map.container;

import de.dramerex.robotics.map.GridMap;

public class GridMapContainers {
	
	private static final GridMapContainer<?> EMPTY  = new EmptyGridMapContainer<GridMap>();


	/**
	 * The cast holds for any M because that container stores nothing and get always returns null.
	 */
	@SuppressWarnings("unchecked")
	public static <M extends GridMap> GridMapContainer<M> empty() {
		return (GridMapContainer<M>) EMPTY;
	}
	
	public static <M extends GridMap> GridMapContainer<M> newInstance() {
		return new SharedGridMapContainer<M>();
	}

	
	private GridMapContainers() {
		throw new AssertionError();
	}
	
}
