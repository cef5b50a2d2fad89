package de.dramerex.robotics.map;

/**
 * The {@code GridMapObserver} may be registered for an observable
 * {@link GridMap} object to get notified about any changes (e.g. add/modify) on
 * the observed grid map object.
 * 
 */
public interface GridMapObserver {

    /**
     * A {@code GridMap} object being observed was modified without further
     * specifying the location changed.
     */
    public void mapChanged();

    /**
     * A {@code GridMap} object being observed was modified at the specified
     * bounds.
     * 
     * @param bounds
     *            the bounds of the occupancy grid map that was changed
     */
    public void mapChanged(GridMapRegion bounds);
}
