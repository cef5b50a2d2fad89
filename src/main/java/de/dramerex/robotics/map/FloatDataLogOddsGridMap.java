package de.dramerex.robotics.map;

import de.dramerex.robotics.datagrid.ChangingFloatGridCellOperation;
import de.dramerex.robotics.datagrid.DataGridBuilder;
import de.dramerex.robotics.datagrid.FloatGrid;
import de.dramerex.robotics.datagrid.PreservingFloatGridCellOperation;

/**
 * The classic way to store the occupancy grid map as a log-odds ratio
 * {@link DataGrid data grid} of 32-bit floating point values.
 * 
 */
public class FloatDataLogOddsGridMap extends AbstractLogOddsGridMap implements OccupancyGridMap {

    /**
     * The grid stores log-odds ratios, not occupancy probabilities, despite the field name. It is
     * replaced only in the constructors.
     */
    private static final long serialVersionUID = 1220082621878384258L;
    private FloatGrid occupancyGrid;

    /**
     * Creates a new instance of the {@code FloatDataLogOddsGridMap} class with
     * the specified amount of rows/columns.
     * 
     * @param gridSize
     *            the underlying grid size
     * @param firstRow
     *            the index of the first row
     * @param firstColumn
     *            the index of the first column
     * @param lastRow
     *            the index of the last row
     * @param lastColumn
     *            the index of the last column
     */
    public FloatDataLogOddsGridMap(double gridSize, int firstRow, int firstColumn, int lastRow, int lastColumn) {
        super(gridSize, firstRow, firstColumn, lastRow, lastColumn);

        // Unlike FloatDataOccupancyGridMap, no initial cell value is passed, so new cells take the
        // builder's default value.
        occupancyGrid = DataGridBuilder.bounds(firstRow, firstColumn, lastRow, lastColumn).buildFloat();
    }
    
    /**
     * Creates a new instance of the {@code FloatDataLogOddsGridMap} class from
     * the specified occupancy grid.
     * 
     * @param unit
     *            the size of the environment as a specific distance between two
     *            neighbouring cells
     * @param occupancyGrid
     *            the occupancy grid to use
     */
    public FloatDataLogOddsGridMap(double unit, FloatGrid occupancyGrid) {
        super(unit, occupancyGrid.getFirstRow(),
                    occupancyGrid.getFirstColumn(),
                    occupancyGrid.getLastRow(),
                    occupancyGrid.getLastColumn());

        // The given grid is stored as is, not copied, so writes through either reference affect
        // both. The map's bounds are taken from the grid's bounds at this moment.
        this.occupancyGrid = occupancyGrid;
    }

    /**
     * Creates a new instance of the {@code FloatDataLogOddsGridMap} class by
     * copying the log-odds ratios of the specified wrapped occupancy grid map.
     * <p>
     * The new {@code FloatDataLogOddsGridMap} might be bigger to suit all
     * copied data.
     * 
     * @param wrapped
     *            the wrapped occupancy grid map to copy the log-odds ratios
     *            from
     */
    public FloatDataLogOddsGridMap(OccupancyGridMap wrapped) {
        // The grid is laid out from the wrapped map first; its values are copied in the next step.
        this(wrapped.getGridSize(), DataGridBuilder.map(wrapped).buildFloat());

        // The static type here is OccupancyGridMap, so the instanceof check in changeRegion still
        // picks the grid-to-grid copy when wrapped is a FloatDataLogOddsGridMap. changeRegion is
        // final, so this call from the constructor always runs the code in this class.
        changeRegion(wrapped, wrapped.getBounds());
    }

    /**
     * Creates a new instance of the {@code FloatDataLogOddsGridMap} class by
     * copying the log-odds ratios of the specified wrapped occupancy grid map.
     * <p>
     * The new {@code FloatDataLogOddsGridMap} might be bigger to suit all
     * copied data.
     * 
     * @param wrapped
     *            the wrapped {@code FloatDataLogOddsGridMap} instance to copy
     *            the log-odds ratios from
     */
    public FloatDataLogOddsGridMap(FloatDataLogOddsGridMap wrapped) {
        super(wrapped.getGridSize(), wrapped.getFirstRow(),
                                     wrapped.getFirstColumn(),
                                     wrapped.getLastRow(),
                                     wrapped.getLastColumn());

        // The grid is copied so the new map and wrapped never share cells.
        this.occupancyGrid = wrapped.occupancyGrid.copy();
    }

    @Override
    public final GridMapRegion changeRegion(OccupancyGridMap wrapped, GridMapRegion valueBounds) {
        // The same type gets a direct grid-to-grid copy; any other map goes through the superclass
        // implementation.
        if (wrapped instanceof FloatDataLogOddsGridMap) {
            return changeRegion((FloatDataLogOddsGridMap) wrapped, valueBounds);
        }

        return super.changeRegion(wrapped, valueBounds);
    }

    /**
     * Changes the region of the current {@code FloatDataLogOddsGridMap} as the
     * specified source.
     * <p>
     * Using this method is more efficient than the hidden method
     * {@link #changeRegion(OccupancyGridMap,GridMapRegion)}.
     * 
     * @param source
     *            the source of the log-odds ratios
     * @param region
     *            the region to change the log-odds ratios
     * 
     * @return the boundaries of the data changed
     */
    public final GridMapRegion changeRegion(FloatDataLogOddsGridMap source, GridMapRegion region) {
        // Cells are read from the source's grid at the same row and column indices. This method
        // extends the map's bounds to the region without narrowing them, and it returns the region
        // exactly as given.
        final FloatGrid other = source.getGrid();

        occupancyGrid.traverse(new ChangingFloatGridCellOperation() {
            @Override
            public float process(int row, int col, float logOddsRatio) {
                // The cell's current value is ignored; the source value replaces it.
                return other.get(row, col);
            }
        }, region.getFirstRow(),
           region.getFirstColumn(),
           region.getLastRow(),
           region.getLastColumn());

        extend(region);

        return region;
    }

    /**
     * Gets the occupancy grid backing this log-odds grid map.
     * 
     * @return the currently set occupancy grid
     */
    public final FloatGrid getGrid() {
        // This is the live backing grid. Writes made through it skip the extend call that setValue
        // makes.
        return occupancyGrid;
    }

    @Override
    public final double getLogOddsRatio(int row, int col) {
        return getValue(row, col);
    }

    @Override
    public final void setLogOddsRatio(int row, int col, double logOdds) {
        // The double is narrowed to float, so precision is lost and magnitudes beyond the float
        // range become infinite.
        setValue(row, col, (float) logOdds);
    }

    /**
     * Gets the value stored at the specified location on the map.
     * 
     * @param row
     *            the row index
     * @param col
     *            the column index
     * 
     * @return the value stored at the specified location on the map
     */
    public final float getValue(int row, int col) {
        return occupancyGrid.get(row, col);
    }

    /**
     * Sets the value stored at the specified location on the map.
     * <p>
     * If the specified location is outside the current boundaries of this
     * {@code FloatDataLogOddsGridMap}, the grid map is automatically extended
     * to contain the new location.
     * 
     * @param row
     *            the row index
     * @param col
     *            the column index
     * @param logOdds
     *            the new log-odds ratio
     */
    public final void setValue(int row, int col, float logOdds) {
        // The grid is written first; extend then widens this map's bounds to include the cell.
        occupancyGrid.set(row, col, logOdds);
        extend(row, col);
    }

    @Override
    public void traverseLogOddsRatios(final PreservingLogOddsRatioOperation operation,
                                      int firstRow, int firstCol, int lastRow, int lastCol) {
        occupancyGrid.traverse(new PreservingFloatGridCellOperation() {
            @Override
            public void process(int row, int col, float logOddsRatio) {
                // A read-only pass; each float is widened to double for the operation.
                operation.process(row, col, logOddsRatio);
            }
        }, firstRow, firstCol, lastRow, lastCol);
    }

    @Override
    public void traverseLogOddsRatios(final ChangingLogOddsRatioOperation operation,
                                      int firstRow, int firstCol, int lastRow, int lastCol) {
        occupancyGrid.traverse(new ChangingFloatGridCellOperation() {
            @Override
            public float process(int row, int col, float logOddsRatio) {
                // The operation's double result is narrowed to float before it is stored.
                return (float) operation.process(row, col, logOddsRatio);
            }
        }, firstRow, firstCol, lastRow, lastCol);

        // After the write, the map's bounds are widened to cover the whole traversed range.
        extend(firstRow, firstCol, lastRow, lastCol);
    }

    @Override
    public FloatDataLogOddsGridMap copy() {
        // This is a deep copy through the copy constructor, so the grids are independent.
        return new FloatDataLogOddsGridMap(this);
    }

    @Override
    public String toString() {
        return String.format("FloatDataLogOddsGridMap(%d, %d -> %d, %d)", getFirstRow(), getFirstColumn(),
                                                                            getLastRow(), getLastColumn());
    }
}
