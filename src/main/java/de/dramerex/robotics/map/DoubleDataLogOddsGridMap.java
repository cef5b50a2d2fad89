package de.dramerex.robotics.map;

import de.dramerex.robotics.datagrid.ChangingDoubleGridCellOperation;
import de.dramerex.robotics.datagrid.DataGridBuilder;
import de.dramerex.robotics.datagrid.DoubleGrid;
import de.dramerex.robotics.datagrid.PreservingDoubleGridCellOperation;

/**
 * An log odds map that uses double data grids.
 * 
 */
public class DoubleDataLogOddsGridMap extends AbstractLogOddsGridMap implements OccupancyGridMap {

    private static final long serialVersionUID = -5600800765683684754L;

    /**
     * The content of the grid map.
     */
    private DoubleGrid occupancyGrid;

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
	public DoubleDataLogOddsGridMap(double gridSize, int firstRow, int firstColumn, int lastRow, int lastColumn) {
		super(gridSize, firstRow, firstColumn, lastRow, lastColumn);
		// No initial value is passed, unlike DoubleDataOccupancyGridMap, which starts every cell
		// at 0.5.
		this.occupancyGrid = DataGridBuilder.bounds(firstRow, firstColumn, lastRow, lastColumn).buildDouble();
	}

    /**
     * Copy Constructor.
     */
    public DoubleDataLogOddsGridMap(DoubleDataLogOddsGridMap map) {
        super(map.getGridSize(), map.getFirstRow(), map.getFirstColumn(), map.getLastRow(), map.getLastColumn());
        // Uses the source grid's copy() instead of sharing its reference.
        this.occupancyGrid = map.occupancyGrid.copy();
    }


    public DoubleDataLogOddsGridMap(double gridSize, DoubleGrid occupancyGrid) {
        super(gridSize, occupancyGrid.getFirstRow(), occupancyGrid.getFirstColumn(),
                        occupancyGrid.getLastRow(), occupancyGrid.getLastColumn());
        // The given grid is stored as is, so later writes through this map or getGrid change the
        // caller's grid too.
        this.occupancyGrid = occupancyGrid;
    }
    
    public DoubleDataLogOddsGridMap(OccupancyGridMap map)
    {
        this(map.getGridSize(), DataGridBuilder.map(map).buildDouble());

        // Fills the new grid from the source map over the source's bounds after it is shaped by
        // DataGridBuilder.map.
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
	public final double getLogOddsRatio(int row, int col) {
		// The grid holds log-odds ratios, not occupancies, so values here range over negative to
		// positive infinity.
		return occupancyGrid.get(row, col);
	}

	@Override
	public final void setLogOddsRatio(int row, int col, double logOddsRatio) {
		occupancyGrid.set(row, col, logOddsRatio);
		// The bounds are widened to include the written cell.
		extend(row, col);
	}

	@Override
	public void traverseLogOddsRatios(final PreservingLogOddsRatioOperation operation, int firstRow, int firstCol, int lastRow, int lastCol) {
		occupancyGrid.traverse(new PreservingDoubleGridCellOperation() {

			@Override
			public void process(int row, int col, double logOddsRatio) {
				operation.process(row, col, logOddsRatio);
			}
		}, firstRow, firstCol, lastRow, lastCol);
	}

	@Override
	public void traverseLogOddsRatios(final ChangingLogOddsRatioOperation operation, int firstRow, int firstCol, int lastRow, int lastCol) {
		occupancyGrid.traverse(new ChangingDoubleGridCellOperation() {

			@Override
			public double process(int row, int col, double logOddsRatio) {
				return operation.process(row, col, logOddsRatio);
			}
		}, firstRow, firstCol, lastRow, lastCol);
		// After the traversal, the map bounds are widened to cover the whole traversed rectangle.
		extend(firstRow, firstCol, lastRow, lastCol);
	}

	@Override
	public DoubleDataLogOddsGridMap copy() {
		return new DoubleDataLogOddsGridMap(this);
	}

	@Override
	public String toString() {
		return String.format("DoubleDataLogOddsGridMap(%d, %d -> %d, %d)", getFirstRow(), getFirstColumn(), getLastRow(), getLastColumn());
	}
}
