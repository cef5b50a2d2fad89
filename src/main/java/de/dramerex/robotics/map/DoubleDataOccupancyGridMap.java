package de.dramerex.robotics.map;

import de.dramerex.robotics.datagrid.ChangingDoubleGridCellOperation;
import de.dramerex.robotics.datagrid.DataGridBuilder;
import de.dramerex.robotics.datagrid.DoubleGrid;
import de.dramerex.robotics.datagrid.PreservingDoubleGridCellOperation;

/**
 * An occupancy grid that uses double data grids.
 * 
 */
public class DoubleDataOccupancyGridMap extends AbstractOccupancyGridMap implements OccupancyGridMap {

	private static final long serialVersionUID = -4546891946780760218L;

    /**
     * The content of the occupancy grid.
     */
    private DoubleGrid occupancyGrid;

	/**
	 * Creates a new occupancy grid map.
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
	public DoubleDataOccupancyGridMap(double gridSize, int firstRow, int firstColumn, int lastRow, int lastColumn) {
		super(gridSize, firstRow, firstColumn, lastRow, lastColumn);
		// Cells start at 0.5, which isUnknown reports as unknown and which is log odds 0.
		this.occupancyGrid = DataGridBuilder.bounds(firstRow, firstColumn, lastRow, lastColumn).buildDouble(0.5);
	}

    /**
     * Copy Constructor.
     */
    public DoubleDataOccupancyGridMap(DoubleDataOccupancyGridMap map) {
        super(map.getGridSize(), map.getFirstRow(), map.getFirstColumn(), map.getLastRow(), map.getLastColumn());
        this.occupancyGrid = map.occupancyGrid.copy();
    }


    public DoubleDataOccupancyGridMap(double gridSize, DoubleGrid occupancyGrid) {
        super(gridSize, occupancyGrid.getFirstRow(), occupancyGrid.getFirstColumn(),
                        occupancyGrid.getLastRow(), occupancyGrid.getLastColumn());
        this.occupancyGrid = occupancyGrid;
    }
    
    public DoubleDataOccupancyGridMap(OccupancyGridMap map)
    {
        // The grid starts at 0.5 before the source values are copied in.
        this(map.getGridSize(), DataGridBuilder.map(map).buildDouble(0.5));

        // Goes through changeRegion, which reads each source occupancy as is. Unknown and
        // intermediate values survive, unlike in BinaryDataOccupancyGridMap.
        this.changeRegion(map, map.getBounds());
    }


	/**
	 * Get the occupancy grid.
	 * 
	 * @return The occupancy grid.
	 */
	public final DoubleGrid getGrid() {
		return occupancyGrid;
	}

	@Override
	public final double getOccupancy(int row, int col) {
		return occupancyGrid.get(row, col);
	}

	@Override
	public final void setOccupancy(int row, int col, double value) {
		// The value is stored without a range check. Values outside 0..1 later give NaN log odds.
		occupancyGrid.set(row, col, value);
		// The bounds are widened to include the written cell.
		extend(row, col);
	}

	@Override
	public void traverseOccupancies(final PreservingOccupancyOperation operation, int firstRow, int firstCol, int lastRow, int lastCol) {
		// Delegates to the grid's own traversal instead of the per-cell loop in
		// AbstractOccupancyGridMap.
		occupancyGrid.traverse(new PreservingDoubleGridCellOperation() {

			@Override
			public void process(int row, int col, double occupancy) {
				operation.process(row, col, occupancy);
			}
		}, firstRow, firstCol, lastRow, lastCol);
	}

	@Override
	public void traverseOccupancies(final ChangingOccupancyOperation operation, int firstRow, int firstCol, int lastRow, int lastCol) {
		occupancyGrid.traverse(new ChangingDoubleGridCellOperation() {

			@Override
			public double process(int row, int col, double occupancy) {
				return operation.process(row, col, occupancy);
			}
		}, firstRow, firstCol, lastRow, lastCol);
		// After the traversal, the map bounds are widened to cover the whole traversed rectangle.
		extend(firstRow, firstCol, lastRow, lastCol);
	}

	@Override
	public DoubleDataOccupancyGridMap copy() {
		return new DoubleDataOccupancyGridMap(this);
	}

	@Override
	public String toString() {
		return String.format("DoubleDataOccupancyGridMap(%d, %d -> %d, %d)", getFirstRow(), getFirstColumn(), getLastRow(), getLastColumn());
	}
}
