package de.dramerex.robotics.map;

/**
 * The {@code GridMapRegion} class denotes a region on an occupancy grid map.
 * <p>
 * A region is defined by a given number of rows and columns, going from a first
 * row and a first column to a given last row and last column.
 * <p>
 * Beware that the rows and columns may be negative, but the last rows and
 * columns must not be less than the first rows and columns.
 * 
 */
public class GridMapRegion {

    /**
     * The empty region acts as the identity for add and absorbs intersect. Its fields are 0, 0 ->
     * -1, -1, so the row and column counts are 0 and contains is false for every cell.
     */
    private static final class EmptyGridMapRegion extends GridMapRegion {

        public EmptyGridMapRegion() {
            super();
        }

        @Override
        public GridMapRegion add(GridMapRegion other) {
            return other;
        }

        @Override
        public GridMapRegion intersect(GridMapRegion other) {
            return this;
        }

        @Override
        public GridMapRegion expand(int size) {
            return this;
        }

        @Override
        public GridMapRegion ensureBounds(int firstRow, int firstColumn, int lastRow, int lastColumn) {
            return this;
        }

        @Override
        public boolean isEmpty() {
            return true;
        }

        @Override
        public String toString() {
            return "GridMapRegion(empty)";
        }
    }

    /**
     * The empty {@code GridMapRegion}.
     */
    public static final GridMapRegion EMPTY = new EmptyGridMapRegion();

    /**
     * Creates a new instance of the {@code GridMapRegion} class denoting an
     * area with the specified width and height, shifted by the specified
     * offsets for the rows and columns.
     * 
     * @param rowCount
     *            the amount of rows in the denoted area
     * @param columnCount
     *            the amount of columns in the denoted area
     * @param rowOffset
     *            the offset subtracted from the row indices of the area
     * @param columnOffset
     *            the offset subtracted from the column indices of the area
     * 
     * @return the {@code GridMapRegion} instance denoting the specified area
     */
    public static GridMapRegion ofSize(int rowCount, int columnCount, int rowOffset, int columnOffset) {
        // A zero or negative count yields EMPTY rather than an exception.
        if (rowCount <= 0 || columnCount <= 0) {
            return EMPTY;
        }

        // Worked example: rowCount 3 with rowOffset 1 gives rows -1 to 1, and columnCount 2 with
        // columnOffset 0 gives columns 0 to 1.
        return new GridMapRegion(-rowOffset, -columnOffset, rowCount - rowOffset - 1, columnCount - columnOffset - 1);
    }

    /**
     * Creates a new instance of the {@code GridMapRegion} class representing
     * the region going from a first row and a first column to a given last row
     * and last column.
     * 
     * @param firstRow
     *            the first row, at most {@code lastRow} 
     * @param firstColumn
     *            the first column, at most {@code lastColumn}
     */
    public static GridMapRegion ofBounds(int firstRow, int firstColumn, int lastRow, int lastColumn) {
        // Inverted bounds yield EMPTY instead of throwing, which is how add and intersect report a
        // region with no cells.
        if (lastRow < firstRow || lastColumn < firstColumn) {
            return EMPTY;
        }

        return new GridMapRegion(firstRow, firstColumn, lastRow, lastColumn);
    }

    private final int firstRow;
    private final int firstColumn;
    private final int lastRow;
    private final int lastColumn;

    /**
     * This constructor is used only by the empty subclass. It skips the bounds check that would
     * reject last < first.
     */
    private GridMapRegion() {
        firstRow = 0;
        firstColumn = 0;
        lastRow = -1;
        lastColumn = -1;
    }

    private GridMapRegion(int firstRow, int firstColumn, int lastRow, int lastColumn) {
        // Every non-empty instance keeps first <= last on both axes.
        if (lastRow < firstRow || lastColumn < firstColumn) {
            throw new IllegalArgumentException("The amount of rows and columns must be greater than zero");
        }

        this.firstRow = firstRow;
        this.firstColumn = firstColumn;
        this.lastRow = lastRow;
        this.lastColumn = lastColumn;
    }

    /**
     * Gets the superset of this region with the specified other region.
     * 
     * @param other
     *            the other region to add with this region
     * 
     * @return the superset of this region with the specified other region
     */
    public GridMapRegion add(GridMapRegion other) {
        // When this is EMPTY, the subclass override returns other instead, so adding two empty
        // regions yields EMPTY.
        if (other.isEmpty()) {
            return this;
        }

        // The result is the bounding box, not the exact union. For example, (0, 0 -> 1, 1) added
        // to (5, 5 -> 6, 6) gives (0, 0 -> 6, 6), which includes cells in neither region.
        int firstRow = Math.min(this.firstRow, other.firstRow);
        int firstColumn = Math.min(this.firstColumn, other.firstColumn);
        int lastRow = Math.max(this.lastRow, other.lastRow);
        int lastColumn = Math.max(this.lastColumn, other.lastColumn);

        return ofBounds(firstRow, firstColumn, lastRow, lastColumn);
    }

    /**
     * Gets the intersection of this region with the specified other region.
     * 
     * @param other
     *            the other region to intersect with this region
     * 
     * @return the intersection of this region with the specified other region
     */
    public GridMapRegion intersect(GridMapRegion other) {
        if (other.isEmpty()) {
            return other;
        }

        int firstRow = Math.max(this.firstRow, other.firstRow);
        int firstColumn = Math.max(this.firstColumn, other.firstColumn);
        int lastRow = Math.min(this.lastRow, other.lastRow);
        int lastColumn = Math.min(this.lastColumn, other.lastColumn);

        // Regions that do not overlap produce inverted bounds, so ofBounds returns EMPTY.
        return ofBounds(firstRow, firstColumn, lastRow, lastColumn);
    }

    /**
     * Gets the superset of this region, expanded by the specified size on all
     * sides.
     * 
     * @param size
     *            the amount of rows and columns added to all bounds of this
     *            region
     * 
     * @return the superset of this region expanded by the specified size
     */
    public GridMapRegion expand(int size) {
        // A negative size shrinks the region; shrinking past a single row or column throws
        // IllegalArgumentException rather than returning EMPTY. For example, rows 0 to 1 with
        // expand(-1) becomes 1 to 0, which throws.
        return new GridMapRegion(firstRow - size, firstColumn - size,
                                 lastRow + size, lastColumn + size);
    }

    /**
     * Gets the part of this region lying within the specified boundaries.
     * 
     * @param firstRow
     *            the minimum index for the first row
     * @param firstColumn
     *            the minimum index for the first column
     * @param lastRow
     *            the maximum index for the last row
     * @param lastColumn
     *            the maximum index for the last column
     * 
     * @return this region, narrowed to the specified boundaries if needed
     */
    public GridMapRegion ensureBounds(int firstRow, int firstColumn, int lastRow, int lastColumn) {
        // Each bound is tightened only where the limit is stricter. A new instance is built only
        // if a bound changed, and a region wholly outside the limits becomes EMPTY.
        boolean changedBounds = false;

        if (firstRow > this.firstRow) {
            changedBounds = true;
        } else {
            firstRow = this.firstRow;
        }

        if (firstColumn > this.firstColumn) {
            changedBounds = true;
        } else {
            firstColumn = this.firstColumn;
        }

        if (lastRow < this.lastRow) {
            changedBounds = true;
        } else {
            lastRow = this.lastRow;
        }

        if (lastColumn < this.lastColumn) {
            changedBounds = true;
        } else {
            lastColumn = this.lastColumn;
        }

        if (changedBounds) {
            return ofBounds(firstRow, firstColumn, lastRow, lastColumn);
        }

        return this;
    }

    /**
     * Determines whether the specified cell coordinates are inside the current
     * bounds of this {@code GridMapRegion} instance.
     * 
     * @param row
     *            the row index
     * @param col
     *            the column index
     * 
     * @return {@code true}, if the location resides in this region; otherwise
     *         {@code false}
     */
    public boolean contains(int row, int col) {
        if (row < getFirstRow() || row > getLastRow()) {
            return false;
        }

        if (col < getFirstColumn() || col > getLastColumn()) {
            return false;
        }

        return true;
    }

    /**
     * Gets the first row.
     * 
     * @return the first row
     */
    public int getFirstRow() {
        return firstRow;
    }

    /**
     * Gets the first column.
     * 
     * @return the first column
     */
    public int getFirstColumn() {
        return firstColumn;
    }

    /**
     * Gets the last row.
     * 
     * @return the last row
     */
    public int getLastRow() {
        return lastRow;
    }

    /**
     * Gets the last column.
     * 
     * @return the last column
     */
    public int getLastColumn() {
        return lastColumn;
    }

    /**
     * Gets the amount of rows represented by this area.
     * 
     * @return the amount of rows in this area
     */
    public int getRowCount() {
        return lastRow - firstRow + 1;
    }

    /**
     * Gets the amount of columns represented by this area.
     * 
     * @return the amount of columns in this area
     */
    public int getColumnCount() {
        return lastColumn - firstColumn + 1;
    }

    /**
     * Gets the complete amount of cells represented by this area.
     * 
     * @return the amount of cells in this area
     */
    public int getCellCount() {
        // The product is an int, so it is meaningful only while rows times columns fits in an int.
        return getRowCount() * getColumnCount();
    }

    /**
     * Gets whether this {@code GridMapRegion} instance represents an empty
     * area.
     * 
     * @return {@code true}, if this {@code GridMapRegion} instance represents
     *         an empty area; otherwise {@code false}
     */
    public boolean isEmpty() {
        // Only EmptyGridMapRegion overrides this, because every other instance has first <= last.
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof GridMapRegion)) {
            return false;
        }

        GridMapRegion other = (GridMapRegion) obj;

        // Equality compares the four bounds only. No non-empty instance can hold the empty
        // region's 0, 0 -> -1, -1.
        if (firstRow == other.firstRow
            && firstColumn == other.firstColumn
            && lastRow == other.lastRow
            && lastColumn == other.lastColumn) {

            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // The hash uses the same four fields as equals, so equal regions hash alike.
        final int prime = 31;
        int result = 1;

        result = prime * result + firstRow;
        result = prime * result + firstColumn;
        result = prime * result + lastRow;
        result = prime * result + lastColumn;

        return result;
    }

    @Override
    public String toString() {
        return String.format("GridMapRegion(%d, %d -> %d, %d)", getFirstRow(), getFirstColumn(),
                                                                getLastRow(), getLastColumn());
    }
}
