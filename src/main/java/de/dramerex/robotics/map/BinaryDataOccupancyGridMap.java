/*
 * Stores each cell as one boolean in a BinaryGrid, so every occupancy or log odds value written is
 * reduced to occupied or not, and every read returns only the extremes 1 or 0, or positive or
 * negative infinity. Single-cell setters and the changing traversal write into the grid first and
 * then call extend, so the map bounds cover the written cells. Building from another
 * OccupancyGridMap first creates a grid with that map's bounds, then copies its occupied states
 * through changeRegion. A cell is never unknown here; free simply means not occupied.
 */
package de.dramerex.robotics.map;

import de.dramerex.robotics.datagrid.BinaryGrid;
import de.dramerex.robotics.datagrid.ChangingBinaryGridCellOperation;
import de.dramerex.robotics.datagrid.DataGridBuilder;
import de.dramerex.robotics.datagrid.PreservingBinaryGridCellOperation;

/**
 * An occupancy map that uses binary data grids.
 * 
 */
public class BinaryDataOccupancyGridMap extends AbstractOccupancyGridMap implements OccupancyGridMap {

	private static final long serialVersionUID = -4164896497557426646L;

    /**
     * The content of the grid map.
     */
    private BinaryGrid occupancyGrid;

	/**
	 * Creates a new grid map.
	 * 
	 * @param gridSize
	 *            The size of a grid cell in meters.
	 * @param firstRow
	 *            The index of the first row.
	 * @param firstColumn
	 *            The index of the first column.
	 * @param lastRow
	 *            The index of the last row.
	 * @param lastColumn
	 *            The index of the last column.
	 */
	public BinaryDataOccupancyGridMap(double gridSize, int firstRow, int firstColumn, int lastRow, int lastColumn) {
		super(gridSize, firstRow, firstColumn, lastRow, lastColumn);
		// The grid gets the same bounds that were passed to the superclass.
		this.occupancyGrid = DataGridBuilder.bounds(firstRow, firstColumn, lastRow, lastColumn).buildBinary();
	}

    /**
     * Copy Constructor.
     */
    public BinaryDataOccupancyGridMap(BinaryDataOccupancyGridMap map) {
        super(map.getGridSize(), map.getFirstRow(), map.getFirstColumn(), map.getLastRow(), map.getLastColumn());
        // The source grid is copied rather than shared, unlike the constructor below, which keeps
        // the grid it is given.
        this.occupancyGrid = map.occupancyGrid.copy();
    }


    public BinaryDataOccupancyGridMap(double gridSize, BinaryGrid occupancyGrid) {
        super(gridSize, occupancyGrid.getFirstRow(), occupancyGrid.getFirstColumn(),
                        occupancyGrid.getLastRow(), occupancyGrid.getLastColumn());
        // The grid is kept as given, so later writes through the caller's reference show up in
        // this map.
        this.occupancyGrid = occupancyGrid;
    }
    
    public BinaryDataOccupancyGridMap(OccupancyGridMap map)
    {
        this(map.getGridSize(), DataGridBuilder.map(map).buildBinary());

        // Each cell takes the source's isOccupied result, so a source cell that is unknown, for
        // example occupancy 0.5 under the base thresholds, ends up free here.
        this.changeRegion(map, map.getBounds());
    }


	/**
	 * Get the occupancy grid.
	 * 
	 * @return The occupancy grid.
	 */
	public final BinaryGrid getGrid() {
		return occupancyGrid;
	}

	@Override
	public GridMapRegion changeRegion(final OccupancyGridMap map, GridMapRegion region) {
		traverseOccupiedStates(new ChangingOccupiedStateOperation() {

			@Override
			public boolean process(int row, int col, boolean occupied, boolean free) {
				// The current state is ignored and replaced with the source map's state for the
				// same row and column.
				return map.isOccupied(row, col);
			}
		}, region.getFirstRow(), region.getFirstColumn(), region.getLastRow(), region.getLastColumn());
		return region;
	}

	@Override
	public final boolean isFree(int row, int col) {
		// Free is the exact complement of occupied, which is why isUnknown can always return
		// false.
		return !isOccupied(row, col);
	}

	@Override
	public boolean isUnknown(int row, int col) {
		return false;
	}

	@Override
	public final boolean isOccupied(int row, int col) {
		return occupancyGrid.get(row, col);
	}

	@Override
	public double getOccupancy(int row, int col) {
		return isOccupied(row, col) ? 1 : 0;
	}

	@Override
	public double getLogOddsRatio(int row, int col) {
		// These match occupancyToLogOddsRatio: log(1/0) gives positive infinity and log(0/1) gives
		// negative infinity.
		return isOccupied(row, col) ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY;
	}

	@Override
	public final void setOccupied(int row, int col, boolean occupied) {
		occupancyGrid.set(row, col, occupied);
		// This widens the map bounds to include the cell just written.
		extend(row, col);
	}

	@Override
	public void setOccupancy(int row, int col, double value) {
		// The comparison is strict: 0.95 becomes occupied, while 0.9 and 0.5 both become free.
		setOccupied(row, col, value > 0.9);
	}

	@Override
	public void setLogOddsRatio(int row, int col, double value) {
		setOccupied(row, col, value > THRESHOLD_LOGODDS_OCCUPIED);
	}

	@Override
	public void traverseOccupiedStates(final PreservingOccupiedStateOperation operation, int firstRow, int firstCol, int lastRow, int lastCol) {
		occupancyGrid.traverse(new PreservingBinaryGridCellOperation() {

			@Override
			public void process(int row, int col, boolean value) {
				// Free is passed as the negation of the stored bit.
				operation.process(row, col, value, !value);
			}
		}, firstRow, firstCol, lastRow, lastCol);
	}

	@Override
	public void traverseOccupiedStates(final ChangingOccupiedStateOperation operation, int firstRow, int firstCol, int lastRow, int lastCol) {
		occupancyGrid.traverse(new ChangingBinaryGridCellOperation() {

			@Override
			public boolean process(int row, int col, boolean value) {
				return operation.process(row, col, value, !value);
			}
		}, firstRow, firstCol, lastRow, lastCol);
		// The traversed region is merged into the map bounds once, after all cells are written.
		extend(firstRow, firstCol, lastRow, lastCol);
	}

	@Override
	public void traverseOccupancies(final PreservingOccupancyOperation operation, int firstRow, int firstCol, int lastRow, int lastCol) {
		traverseOccupiedStates(new PreservingOccupiedStateOperation() {

			@Override
			public void process(int row, int col, boolean occupied, boolean free) {
				operation.process(row, col, occupied ? 1.0 : 0.0);
			}
		}, firstRow, firstCol, lastRow, lastCol);
	}

	@Override
	public void traverseLogOddsRatios(final PreservingLogOddsRatioOperation operation, int firstRow, int firstCol, int lastRow, int lastCol) {
		traverseOccupiedStates(new PreservingOccupiedStateOperation() {

			@Override
			public void process(int row, int col, boolean occupied, boolean free) {
				operation.process(row, col, occupied ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY);
			}
		}, firstRow, firstCol, lastRow, lastCol);
	}

	@Override
	public BinaryDataOccupancyGridMap copy() {
		return new BinaryDataOccupancyGridMap(this);
	}

	@Override
	public String toString() {
		return String.format("BinaryDataOccupancyGridMap(%d, %d -> %d, %d)", getFirstRow(), getFirstColumn(), getLastRow(), getLastColumn());
	}
}
