package de.dramerex.robotics.map;

import de.dramerex.robotics.datagrid.ChangingUniversalGridCellOperation;
import de.dramerex.robotics.datagrid.DataGridBuilder;
import de.dramerex.robotics.datagrid.PreservingUniversalGridCellOperation;
import de.dramerex.robotics.datagrid.UniversalGrid;

/**
 * Grid map holding one object of type T per cell, backed by a UniversalGrid whose bounds match the
 * map's.
 */
public class UniversalGridMap<T> extends AbstractGridMap {

    private static final long serialVersionUID = 4006218786918917345L;

    private UniversalGrid<T> grid;

    /**
     * Creates a new empty grid map with associated grid.
     * 
     * @param gridSize The size of each grid in meters.
     * @param firstRow The first row of the grid map.
     * @param firstColumn The first column of the grid map.
     * @param lastRow The last row of the grid map.
     * @param lastColumn The last column of the grid map.
     */
    public UniversalGridMap(double gridSize, int firstRow,
            int firstColumn, int lastRow, int lastColumn) {
        // Every cell starts as null.
        this(gridSize, firstRow, firstColumn, lastRow, lastColumn, null);
    }

    /**
     * Creates a new grid map with associated grid initialized with predefined {@code defaultValue}.
     * 
     * @param gridSize The size of each grid in meters.
     * @param firstRow The first row of the grid map.
     * @param firstColumn The first column of the grid map.
     * @param lastRow The last row of the grid map.
     * @param lastColumn The last column of the grid map.
     * @param defaultValue The default grid value.
     */
    public UniversalGridMap(double gridSize, int firstRow,
            int firstColumn, int lastRow, int lastColumn, T defaultValue) {
        super(gridSize, firstRow, firstColumn, lastRow, lastColumn);
        grid = DataGridBuilder
                .bounds(firstRow, firstColumn, lastRow, lastColumn)
                .build(defaultValue);
    }

    /**
     * Creates a new grid map with associated grid initialized with predefined {@link UniversalGrid}.
     * 
     * @param gridSize The size of each grid in meters.
     * @param grid The {@link UniversalGrid} used as internal grid holder.
     */
    public UniversalGridMap(double gridSize, UniversalGrid<T> grid) {
        // The given grid is stored as is, so writes through the grid and through this map reach
        // the same cells.
        super(gridSize, grid.getFirstRow(), grid.getFirstColumn(), grid.getLastRow(), grid.getLastColumn());
        this.grid = grid;
    }

    public UniversalGridMap(UniversalGridMap<T> map) {
        super(map.getGridSize(), map.getFirstRow(), map.getFirstColumn(),
                map.getLastRow(), map.getLastColumn());
        // grid.copy() is called instead of sharing the source map's grid reference.
        grid = map.grid.copy();
    }

    /**
     * Returns the data stored in the grid at the specified coordinates.
     * 
     * @param row The grid row.
     * @param col The grid column.
     * @return The data.
     */
    public T get(int row, int col) {
        return grid.get(row, col);
    }

    /**
     * Returns the data stored in the grid at the location specified by x/y coordinates.
     * 
     * @param x The x coordinate.
     * @param y The y coordinate.
     * @return The data.
     */
    public T get(double x, double y) {
        // World coordinates are first turned into a cell using the map's grid size.
        Coordinates coordinates = getMapCoordinates(x, y);
        return get(coordinates.getRow(), coordinates.getColumn());
    }

    /**
     * Sets {@code object} in the grid cell specified by coordinates.
     * 
     * @param row The grid row.
     * @param col The grid column.
     * @param object The object.
     */
    public void set(int row, int col, T object) {
        grid.set(row, col, object);
        // The grid is written first and then the map bounds are widened to include the cell.
        extend(row, col);
    }

    /**
     * Preserving traversals leave the map bounds unchanged.
     */
    public void traverse(PreservingUniversalGridCellOperation<T> operation) {
        grid.traverse(operation);
    }

    public void traverse(PreservingUniversalGridCellOperation<T> operation,
            int firstRow, int firstCol, int lastRow, int lastCol) {
        grid.traverse(operation, firstRow, firstCol, lastRow, lastCol);
    }

    public void traverse(ChangingUniversalGridCellOperation<T> operation) {
        grid.traverse(operation);
    }

    public void traverse(ChangingUniversalGridCellOperation<T> operation,
            int firstRow, int firstCol, int lastRow, int lastCol) {
        grid.traverse(operation, firstRow, firstCol, lastRow, lastCol);
        // Only the ranged changing traversal widens the map bounds to the given range. The
        // whole-grid variant above never calls extend.
        extend(firstRow, firstCol, lastRow, lastCol);
    }

    @Override
    public UniversalGridMap<T> copy() {
        return new UniversalGridMap<T>(this);
    }

    @Override
    public String toString() {
        return String.format("UniversalGridMap(%d, %d -> %d, %d)",
                getFirstRow(), getFirstColumn(), getLastRow(), getLastColumn());
    }
}
