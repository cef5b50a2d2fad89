/*
 * Keeps a fixed-size grid of float cells in a flat array ordered row by row. get and set shift the
 * caller's row and column by the grid offsets and use row * columnCount + col as the array index,
 * the same formula the ranged traversals use for each row start. Full traversals pair the loops
 * over first to last row and column with a running index from 0. Changing operations replace each
 * cell with their result; preserving ones just receive the value, and bounds are left to the array
 * itself.
 */
package de.dramerex.robotics.datagrid;

import java.util.Arrays;

class UncheckedFixedFloatGrid extends AbstractFixedDataGrid implements FloatGrid {
    
    /**
     * Serialization identifier; altering it breaks reading of grids serialized before.
     */
    private static final long serialVersionUID = 2642031643202751109L;
    
    private final float[] values;
    private float defaultValue;
    
    public UncheckedFixedFloatGrid(int rows, int columns, int rowOffset, int colOffset) {
        super(rows, columns, rowOffset, colOffset);
        defaultValue = 0.0f;
        // A new float array is all 0.0f, so storage and default agree from the start.
        values = new float[rows * columns];
    }
    
    public UncheckedFixedFloatGrid(UncheckedFixedFloatGrid grid) {
        super(grid.getRowCount(), grid.getColumnCount(), grid.getRowOffset(), grid.getColOffset());
        // The cloned array holds its own copy of every value.
        values = grid.values.clone();
        defaultValue = grid.defaultValue;
    }
    
    /* (non-Javadoc)
     * @see de.dramerex.robotics.datagrid.FloatGrid#getDefaultValue()
     */
    @Override
    public float getDefaultValue() {
        return defaultValue;
    }
    
    /* (non-Javadoc)
     * @see de.dramerex.robotics.datagrid.FloatGrid#resetValues(float)
     */
    @Override
    public UncheckedFixedFloatGrid resetValues(float defaultValue) {
        this.defaultValue = defaultValue;
        // Fills all rows * columns entries and keeps the value so getDefaultValue reports what the
        // cells were last reset to.
        Arrays.fill(values, defaultValue);
        return this;
    }
    
    /* (non-Javadoc)
     * @see de.dramerex.robotics.datagrid.FloatGrid#get(int, int)
     */
    @Override
    public float get(int row, int col) {
        row += getRowOffset();
        col += getColOffset();
        // E.g. columnCount 3, rowOffset 1, colOffset 1: get(0, 0) reads values[1 * 3 + 1] =
        // values[4]; out-of-array positions throw ArrayIndexOutOfBoundsException.
        return values[row * getColumnCount() + col];
    }
    
    /* (non-Javadoc)
     * @see de.dramerex.robotics.datagrid.FloatGrid#set(int, int, float)
     */
    @Override
    public void set(int row, int col, float value) {
        row += getRowOffset();
        col += getColOffset();
        // Uses exactly the mapping of get, so a value stored here is what get returns for the same
        // coordinates.
        values[row * getColumnCount() + col] = value;
    }
    
    /* (non-Javadoc)
     * @see de.dramerex.robotics.datagrid.FloatGrid#traverse(de.dramerex.robotics.datagrid.PreservingFloatGridCellOperation)
     */
    @Override
    public void traverse(PreservingFloatGridCellOperation operation) {
        // traverse over all rows and columns from first to last and process operation for each cell
        //formula is value[row*columnCount + col]
        int index = 0;
        int row = getFirstRow();
        int lastRow = getLastRow();
        for (; row <= lastRow; ++row) {
            int col = getFirstColumn();
            // The column bounds are re-read for every row, but the running index assumes every row
            // spans the same columns.
            int lastCol = getLastColumn();
            for (; col <= lastCol; ++col) {
                float value = values[index];
                operation.process(row, col, value);
                ++index;
            }
        }
    }
    
    /* (non-Javadoc)
     * @see de.dramerex.robotics.datagrid.FloatGrid#traverse(de.dramerex.robotics.datagrid.PreservingFloatGridCellOperation, int, int, int, int)
     */
    @Override
    public void traverse(PreservingFloatGridCellOperation operation, int firstRow, int firstCol, int lastRow, int lastCol) {
        // traverse over defined rows and columns and process operation for each cell
        int rowOffset = getRowOffset();
        int colOffset = getColOffset();
        int columnCount = getColumnCount();
        for (int row = firstRow; row <= lastRow; row++) {
            // Start of the requested span in this row; idx then steps one entry per column, e.g.
            // columnCount 3, offsets 1 and 1, row 0 and firstCol 0 start at 4, giving 4, 5 for
            // columns 0 and 1.
            final int index = ((row + rowOffset) * columnCount) + (firstCol + colOffset);
            for (int col = firstCol, idx = index; col <= lastCol; col++, ++idx) {
                float value = values[idx];
                operation.process(row, col, value);
            }
        }
    }
    
    /* (non-Javadoc)
     * @see de.dramerex.robotics.datagrid.FloatGrid#traverse(de.dramerex.robotics.datagrid.ChangingFloatGridCellOperation)
     */
    @Override
    public void traverse(ChangingFloatGridCellOperation operation) {
        // traverse over all rows and columns from first to last and process operation for each cell
        //formula is value[row*columnCount + col]
        int index = 0;
        int row = getFirstRow();
        int lastRow = getLastRow();
        for (; row <= lastRow; ++row) {
            int col = getFirstColumn();
            int lastCol = getLastColumn();
            for (; col <= lastCol; ++col) {
                float value = values[index];
                float newValue = operation.process(row, col, value);
                // Every visited cell is overwritten, even when the operation returns the value
                // unchanged.
                values[index] = newValue;
                ++index;
            }
        }
    }
    
    /* (non-Javadoc)
     * @see de.dramerex.robotics.datagrid.FloatGrid#traverse(de.dramerex.robotics.datagrid.ChangingFloatGridCellOperation, int, int, int, int)
     */
    @Override
    public void traverse(ChangingFloatGridCellOperation operation, int firstRow, int firstCol, int lastRow, int lastCol) {
        // traverse over defined rows and columns and process operation for each cell
        int rowOffset = getRowOffset();
        int colOffset = getColOffset();
        int columnCount = getColumnCount();
        for (int row = firstRow; row <= lastRow; row++) {
            // Same row-start formula as get, so this range visits the cells get would address for
            // those coordinates; both bounds are inclusive.
            int index = ((row + rowOffset) * columnCount) + (firstCol + colOffset);
            for (int col = firstCol; col <= lastCol; col++) {
                float value = values[index];
                float newValue = operation.process(row, col, value);
                values[index] = newValue;
                ++index;
            }
        }
    }
    
    /* (non-Javadoc)
     * @see de.dramerex.robotics.datagrid.FloatGrid#copy()
     */
    @Override
    public UncheckedFixedFloatGrid copy() {
        // The copy constructor clones the array, so the new grid has the same cells but separate
        // storage.
        return new UncheckedFixedFloatGrid(this);
    }
    
    @Override
    public String toString() {
        return String.format("UncheckedFixedFloatGrid(%d, %d -> %d, %d)", getFirstRow(), getFirstColumn(), getLastRow(), getLastColumn());
    }
}
