/*
 * Holds a fixed-size grid of double cells in one flat array in row-major order. Single-cell access
 * and the ranged traversals add the row and column offsets to the caller's coordinates and index
 * the array with row * columnCount + col. The full traversals run a counter from 0 alongside their
 * first-to-last row and column loops. Reading operations leave the array untouched, while changing
 * operations write each result back before the next cell. Indexes are not checked here, so a bad
 * coordinate reaches the array directly.
 */
package de.dramerex.robotics.datagrid;

import java.util.Arrays;

class UncheckedFixedDoubleGrid extends AbstractFixedDataGrid implements DoubleGrid {
    
    /**
     * Serialization identifier; changing it makes previously serialized grids unreadable.
     */
    private static final long serialVersionUID = 6677118394171354553L;
    
    /**
     * rows * columns entries, row r starting at r * columnCount.
     */
    private final double[] values;
    private double defaultValue;
    
    public UncheckedFixedDoubleGrid(int rows, int columns, int rowOffset, int colOffset) {
        super(rows, columns, rowOffset, colOffset);
        defaultValue = 0.0d;
        // Java zero-fills a new double array, so every cell already equals the 0.0 default.
        values = new double[rows * columns];
    }
    
    public UncheckedFixedDoubleGrid(UncheckedFixedDoubleGrid grid) {
        super(grid.getRowCount(), grid.getColumnCount(), grid.getRowOffset(), grid.getColOffset());
        // Cloning a double array copies the numbers, so the two grids evolve independently
        // afterwards.
        values = grid.values.clone();
        defaultValue = grid.defaultValue;
    }
    
    /* (non-Javadoc)
     * @see de.dramerex.robotics.datagrid.DoubleGrid#getDefaultValue()
     */
    @Override
    public double getDefaultValue() {
        return defaultValue;
    }
    
    /* (non-Javadoc)
     * @see de.dramerex.robotics.datagrid.DoubleGrid#resetValues(double)
     */
    @Override
    public UncheckedFixedDoubleGrid resetValues(double defaultValue) {
        this.defaultValue = defaultValue;
        // Unlike the default field alone, this rewrites every stored cell, discarding all earlier
        // set calls.
        Arrays.fill(values, defaultValue);
        return this;
    }
    
    /* (non-Javadoc)
     * @see de.dramerex.robotics.datagrid.DoubleGrid#get(int, int)
     */
    @Override
    public double get(int row, int col) {
        row += getRowOffset();
        col += getColOffset();
        // E.g. columnCount 5, rowOffset 2 and colOffset 0: get(-2, 3) reads values[0 * 5 + 3] =
        // values[3]; an index below 0 or past rows * columns throws
        // ArrayIndexOutOfBoundsException.
        return values[row * getColumnCount() + col];
    }
    
    /* (non-Javadoc)
     * @see de.dramerex.robotics.datagrid.DoubleGrid#set(int, int, double)
     */
    @Override
    public void set(int row, int col, double value) {
        row += getRowOffset();
        col += getColOffset();
        values[row * getColumnCount() + col] = value;
    }
    
    /* (non-Javadoc)
     * @see de.dramerex.robotics.datagrid.DoubleGrid#traverse(de.dramerex.robotics.datagrid.PreservingDoubleGridCellOperation)
     */
    @Override
    public void traverse(PreservingDoubleGridCellOperation operation) {
        // traverse over all rows and columns from first to last and process operation for each cell
        //formula is value[row*columnCount + col]
        int index = 0;
        // index follows the loops from 0 upward, so it is the flat position of the cell the loops
        // currently stand on.
        int row = getFirstRow();
        int lastRow = getLastRow();
        for (; row <= lastRow; ++row) {
            int col = getFirstColumn();
            int lastCol = getLastColumn();
            for (; col <= lastCol; ++col) {
                double value = values[index];
                operation.process(row, col, value);
                ++index;
            }
        }
    }
    
    /* (non-Javadoc)
     * @see de.dramerex.robotics.datagrid.DoubleGrid#traverse(de.dramerex.robotics.datagrid.PreservingDoubleGridCellOperation, int, int, int, int)
     */
    @Override
    public void traverse(PreservingDoubleGridCellOperation operation, int firstRow, int firstCol, int lastRow, int lastCol) {
        // traverse over defined rows and columns and process operation for each cell
        int rowOffset = getRowOffset();
        int colOffset = getColOffset();
        int columnCount = getColumnCount();
        for (int row = firstRow; row <= lastRow; row++) {
            // Each row is a contiguous run, so only its start is computed; e.g. columnCount 5,
            // offsets 2 and 0, row 1, firstCol 3 start at 3 * 5 + 3 = 18.
            int index = ((row + rowOffset) * columnCount) + (firstCol + colOffset);
            for (int col = firstCol; col <= lastCol; col++) {
                double value = values[index];
                operation.process(row, col, value);
                ++index;
            }
        }
    }
    
    /* (non-Javadoc)
     * @see de.dramerex.robotics.datagrid.DoubleGrid#traverse(de.dramerex.robotics.datagrid.ChangingDoubleGridCellOperation)
     */
    @Override
    public void traverse(ChangingDoubleGridCellOperation operation) {
        // traverse over all rows and columns from first to last and process operation for each cell
        //formula is value[row*columnCount + col]
        int index = 0;
        int row = getFirstRow();
        int lastRow = getLastRow();
        for (; row <= lastRow; ++row) {
            int col = getFirstColumn();
            int lastCol = getLastColumn();
            for (; col <= lastCol; ++col) {
                double value = values[index];
                double newValue = operation.process(row, col, value);
                // Written back immediately, so later cells processed in this pass can already
                // observe the new value through get.
                values[index] = newValue;
                ++index;
            }
        }
    }
    
    /* (non-Javadoc)
     * @see de.dramerex.robotics.datagrid.DoubleGrid#traverse(de.dramerex.robotics.datagrid.ChangingDoubleGridCellOperation, int, int, int, int)
     */
    @Override
    public void traverse(ChangingDoubleGridCellOperation operation, int firstRow, int firstCol, int lastRow, int lastCol) {
        // traverse over defined rows and columns and process operation for each cell
        int rowOffset = getRowOffset();
        int colOffset = getColOffset();
        int columnCount = getColumnCount();
        for (int row = firstRow; row <= lastRow; row++) {
            int index = ((row + rowOffset) * columnCount) + (firstCol + colOffset);
            for (int col = firstCol; col <= lastCol; col++) {
                double value = values[index];
                double newValue = operation.process(row, col, value);
                values[index] = newValue;
                ++index;
            }
        }
    }
    
    /* (non-Javadoc)
     * @see de.dramerex.robotics.datagrid.DoubleGrid#copy()
     */
    @Override
    public UncheckedFixedDoubleGrid copy() {
        // Delegates to the copy constructor, which duplicates the array rather than sharing it.
        return new UncheckedFixedDoubleGrid(this);
    }
    
    @Override
    public String toString() {
        // Shows the first cell's row and column, then the last cell's, as "(firstRow, firstCol ->
        // lastRow, lastCol)".
        return String.format("UncheckedFixedDoubleGrid(%d, %d -> %d, %d)", getFirstRow(), getFirstColumn(), getLastRow(), getLastColumn());
    }
}
