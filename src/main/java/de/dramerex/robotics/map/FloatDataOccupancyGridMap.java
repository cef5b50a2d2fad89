package de.dramerex.robotics.map;

import de.dramerex.robotics.datagrid.ChangingFloatGridCellOperation;
import de.dramerex.robotics.datagrid.DataGridBuilder;
import de.dramerex.robotics.datagrid.FloatGrid;
import de.dramerex.robotics.datagrid.PreservingFloatGridCellOperation;

/**
 * The classic way to store the occupancy grid map as a {@link DataGrid data
 * grid} of 32-bit floating point values.
 * 
 */
public class FloatDataOccupancyGridMap extends AbstractOccupancyGridMap implements OccupancyGridMap {

    private static final long serialVersionUID = 6821280269877914147L;
    /**
     * The grid holds occupancy values and is replaced only in the constructors.
     */
    private FloatGrid occupancyGrid;

    /**
     * Creates a new instance of the {@code FloatDataOccupancyGridMap} class
     * with the specified amount of rows/columns.
     * 
     * @param unit
     *            the size of the environment as a specific distance between two
     *            neighboring cells
     * @param firstRow
     *            the index of the first row
     * @param firstColumn
     *            the index of the first column
     * @param lastRow
     *            the index of the last row
     * @param lastColumn
     *            the index of the last column
     */
    public FloatDataOccupancyGridMap(double unit, int firstRow, int firstColumn, int lastRow, int lastColumn) {
        super(unit, firstRow, firstColumn, lastRow, lastColumn);

        // Cells start at 0.5F here, while FloatDataLogOddsGridMap uses the builder's default.
        occupancyGrid = DataGridBuilder.bounds(firstRow, firstColumn, lastRow, lastColumn).buildFloat(0.5F);
    }
    
    /**
     * Creates a new instance of the {@code FloatDataOccupancyGridMap} class
     * from the specified occupancy grid.
     * 
     * @param unit
     *            the size of the environment as a specific distance between two
     *            neighbouring cells
     * @param occupancyGrid
     *            the occupancy grid to use
     */
    public FloatDataOccupancyGridMap(double unit, FloatGrid occupancyGrid) {
        super(unit, occupancyGrid.getFirstRow(),
                    occupancyGrid.getFirstColumn(),
                    occupancyGrid.getLastRow(),
                    occupancyGrid.getLastColumn());
        
        // The given grid is stored as is, not copied, so writes through either reference affect
        // both. The bounds are read from the grid at this moment.
        this.occupancyGrid = occupancyGrid;
    }

    /**
     * Creates a new instance of the {@code FloatDataOccupancyGridMap} class by
     * copying the occupancy values from the specified wrapped occupancy grid
     * map.
     * <p>
     * The new {@code FloatDataOccupancyGridMap} might be bigger to suit all
     * copied data.
     * 
     * @param wrapped
     *            the wrapped occupancy grid map to copy the values from
     */
    public FloatDataOccupancyGridMap(OccupancyGridMap wrapped) {
        // The grid is laid out from the wrapped map and filled with 0.5F; the wrapped map's values
        // are copied in the next step.
        this(wrapped.getGridSize(), DataGridBuilder.map(wrapped).buildFloat(0.5F));

        // The static type is OccupancyGridMap, so changeRegion's instanceof check picks the
        // grid-to-grid copy for a FloatDataOccupancyGridMap. It is final, so no subclass code runs
        // on the partly built object.
        changeRegion(wrapped, wrapped.getBounds());
    }

    /**
     * Creates a new instance of the {@code FloatDataOccupancyGridMap} class by
     * copying the occupancy values from the specified wrapped occupancy grid
     * map.
     * <p>
     * The new {@code FloatDataOccupancyGridMap} might be bigger to suit all
     * copied data.
     * 
     * @param wrapped
     *            the wrapped {@code FloatDataOccupancyGridMap} instance to copy
     *            the occupancy values from
     */
    public FloatDataOccupancyGridMap(FloatDataOccupancyGridMap wrapped) {
        super(wrapped.getGridSize(), wrapped.getFirstRow(),
                                     wrapped.getFirstColumn(),
                                     wrapped.getLastRow(),
                                     wrapped.getLastColumn());

        // The grid is copied so the new map never shares cells with wrapped.
        this.occupancyGrid = wrapped.occupancyGrid.copy();
    }

    @Override
    public final GridMapRegion changeRegion(OccupancyGridMap wrapped, GridMapRegion valueBounds) {
        // The same type gets a direct grid-to-grid copy; other maps use the superclass
        // implementation.
        if (wrapped instanceof FloatDataOccupancyGridMap) {
            return changeRegion((FloatDataOccupancyGridMap) wrapped, valueBounds);
        }

        return super.changeRegion(wrapped, valueBounds);
    }

    /**
     * Changes the region of the current {@code FloatDataOccupancyGridMap} as
     * the specified source.
     * <p>
     * Using this method is more efficient than the hidden method
     * {@link #changeRegion(OccupancyGridMap,GridMapRegion)}.
     * 
     * @param source
     *            the source of the occupancy values
     * @param region
     *            the region to change the occupancy values
     * 
     * @return the boundaries of the data changed
     */
    public final GridMapRegion changeRegion(FloatDataOccupancyGridMap source, GridMapRegion region) {
        // Cells are read from the source's grid at the same indices. This map's bounds are
        // extended to the region, and the given region is returned unchanged.
        final FloatGrid other = source.getGrid();

        occupancyGrid.traverse(new ChangingFloatGridCellOperation() {
            @Override
            public float process(int row, int col, float occupancy) {
                // The current occupancy of the cell is discarded in favour of the source value.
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
     * Gets the occupancy grid backing this occupancy grid map.
     * 
     * @return the currently set occupancy grid
     */
    public final FloatGrid getGrid() {
        // This is the live backing grid. Writing through it bypasses the extend call in setValue.
        return occupancyGrid;
    }

    @Override
    public final double getOccupancy(int row, int col) {
        return getValue(row, col);
    }

    @Override
    public final void setOccupancy(int row, int col, double occupancy) {
        // The double is narrowed to float, which loses precision beyond float range and
        // resolution.
        setValue(row, col, (float) occupancy);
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
     * {@code FloatDataOccupancyGridMap}, the grid map is automatically extended
     * to contain the new location.
     * 
     * @param row
     *            the row index
     * @param col
     *            the column index
     * @param occupancy
     *            the new occupancy value
     */
    public final void setValue(int row, int col, float occupancy) {
        // The value is stored first, then extend widens the map's bounds to include the cell.
        occupancyGrid.set(row, col, occupancy);
        extend(row, col);
    }

    @Override
    public void traverseOccupancies(final PreservingOccupancyOperation operation,
                                    int firstRow, int firstCol, int lastRow, int lastCol) {
        occupancyGrid.traverse(new PreservingFloatGridCellOperation() {
            @Override
            public void process(int row, int col, float occupancy) {
                // A read-only pass; the float is widened to double for the operation.
                operation.process(row, col, occupancy);
            }
        }, firstRow, firstCol, lastRow, lastCol);
    }

    @Override
    public void traverseOccupancies(final ChangingOccupancyOperation operation,
                                    int firstRow, int firstCol, int lastRow, int lastCol) {
        occupancyGrid.traverse(new ChangingFloatGridCellOperation() {
            @Override
            public float process(int row, int col, float occupancy) {
                // The operation's double result is narrowed to float before it is stored.
                return (float) operation.process(row, col, occupancy);
            }
        }, firstRow, firstCol, lastRow, lastCol);

        // The map's bounds grow to the whole traversed range after the values are written.
        extend(firstRow, firstCol, lastRow, lastCol);
    }

    @Override
    public FloatDataOccupancyGridMap copy() {
        return new FloatDataOccupancyGridMap(this);
    }

    @Override
    public String toString() {
        return String.format("FloatDataOccupancyGridMap(%d, %d -> %d, %d)", getFirstRow(), getFirstColumn(),
                                                                            getLastRow(), getLastColumn());
    }
}
