package de.dramerex.robotics.map;

import de.dramerex.robotics.util.Position;

/**
 * A class that can be used to augment the functionality of a {@link GridMap}
 * instance.
 * <p>
 * Subclasses must not modify the wrapped grid map directly but via this
 * {@code GridMapDecorator} class instead. Furthermore, all template
 * implementations of the {@link GridMap} interface delegate to the wrapped
 * object.
 * 
 */
public abstract class GridMapDecorator<M extends GridMap> implements GridMap {

    /**
     * Assigned only in the constructor and never null afterwards.
     */
    private M wrapped;

    /**
     * Creates a new instance of the {@code GridMapDecorator} class with the
     * specified instance of a grid map to wrap.
     * 
     * @param wrapped
     *            the wrapped grid map
     * 
     * @throws NullPointerException
     *             if {@code wrapped} is not set
     */
    public GridMapDecorator(M wrapped) {
        // Rejecting null here makes the failure show at construction instead of at the first
        // delegated call.
        if (wrapped == null) {
            throw new NullPointerException("The wrapped grid map must not be null");
        }

        this.wrapped = wrapped;
    }

    /**
     * Gets the wrapped grid map.
     * 
     * @return the wrapped grid map
     */
    public final M getWrapped() {
        return wrapped;
    }

    /**
     * Every GridMap method forwards unchanged to the wrapped map. A subclass overrides only what
     * it augments.
     */
    @Override
    public double getGridSize() {
        return wrapped.getGridSize();
    }

    @Override
    public int getFirstRow() {
        return wrapped.getFirstRow();
    }

    @Override
    public int getFirstColumn() {
        return wrapped.getFirstColumn();
    }

    @Override
    public int getLastRow() {
        return wrapped.getLastRow();
    }

    @Override
    public int getLastColumn() {
        return wrapped.getLastColumn();
    }

    @Override
    public int getRowCount() {
        return wrapped.getRowCount();
    }

    @Override
    public int getColumnCount() {
        return wrapped.getColumnCount();
    }

    @Override
    public boolean isEmpty() {
        return wrapped.isEmpty();
    }

    @Override
    public GridMapRegion getBounds() {
        return wrapped.getBounds();
    }

    /**
     * The decorator keeps no bounds of its own, so bounds changes land in the wrapped map and all
     * size getters reflect it.
     */
    @Override
    public void setBounds(GridMapRegion region) {
        wrapped.setBounds(region);
    }

    @Override
    public void setBounds(int firstRow, int firstColumn, int lastRow, int lastColumn) {
        wrapped.setBounds(firstRow, firstColumn, lastRow, lastColumn);
    }

    @Override
    public void extend(GridMapRegion region) {
        wrapped.extend(region);
    }

    @Override
    public void extend(int row, int col) {
        wrapped.extend(row, col);
    }

    @Override
    public void extend(int firstRow, int firstCol, int lastRow, int lastCol) {
        wrapped.extend(firstRow, firstCol, lastRow, lastCol);
    }

    @Override
    public Position getWorldCoordinates(int row, int column) {
        return wrapped.getWorldCoordinates(row, column);
    }

    @Override
    public GridMap.Coordinates getMapCoordinates(double x, double y) {
        return wrapped.getMapCoordinates(x, y);
    }

    @Override
    public boolean isInside(int row, int col) {
        return wrapped.isInside(row, col);
    }

    @Override
    public boolean isInside(double x, double y) {
        return wrapped.isInside(x, y);
    }
}
