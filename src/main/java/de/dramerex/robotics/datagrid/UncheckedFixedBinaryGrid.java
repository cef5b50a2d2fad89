/*
 * Stores a fixed-size grid of boolean cells as one bit per cell in a BitSet, laid out row after
 * row. get, set and the ranged traversals turn grid coordinates into bit index (row + rowOffset) *
 * columnCount + (col + colOffset). The full traversals instead walk the bits from index 0 in step
 * with their row and column loops. Preserving operations only read each bit, while changing ones
 * store the returned value back in place, and no coordinate is checked before it reaches the
 * BitSet.
 */
package de.dramerex.robotics.datagrid;

import java.util.BitSet;

class UncheckedFixedBinaryGrid extends AbstractFixedDataGrid implements BinaryGrid {
    
    private static final long serialVersionUID = 3745399487733288928L;
    
    /**
     * One bit per cell; a bit that was never set reads as false.
     */
    private final BitSet values;
    private boolean defaultValue;
    
    public UncheckedFixedBinaryGrid(int rows, int columns, int rowOffset, int colOffset) {
        super(rows, columns, rowOffset, colOffset);
        defaultValue = false;
        // A new BitSet has every bit clear, which matches the false default assigned just above.
        values = new BitSet(rows * columns);
    }
    
    public UncheckedFixedBinaryGrid(UncheckedFixedBinaryGrid grid) {
        super(grid.getRowCount(), grid.getColumnCount(), grid.getRowOffset(), grid.getColOffset());
        // Cloning gives the copy its own bits, so later writes to either grid leave the other
        // unchanged.
        values = (BitSet) grid.values.clone();
        defaultValue = grid.defaultValue;
    }
    
    /* (non-Javadoc)
     * @see de.dramerex.robotics.datagrid.BinaryGrid#getDefaultValue()
     */
    @Override
    public boolean getDefaultValue() {
        return defaultValue;
    }
    
    /* (non-Javadoc)
     * @see de.dramerex.robotics.datagrid.BinaryGrid#resetValues(boolean)
     */
    @Override
    public UncheckedFixedBinaryGrid resetValues(boolean defaultValue) {
        this.defaultValue = defaultValue;
        // size() is the BitSet's allocated bit space, a whole number of 64-bit words, so this
        // range reaches at least every stored cell.
        values.set(0, values.size(), defaultValue);
        return this;
    }
    
    /* (non-Javadoc)
     * @see de.dramerex.robotics.datagrid.BinaryGrid#get(int, int)
     */
    @Override
    public boolean get(int row, int col) {
        // Grid coordinates become storage coordinates; e.g. with columnCount 4, rowOffset 1 and
        // colOffset 2, get(0, 1) reads bit 1 * 4 + 3 = 7.
        row += getRowOffset();
        col += getColOffset();
        return values.get(row * getColumnCount() + col);
    }
    
    /* (non-Javadoc)
     * @see de.dramerex.robotics.datagrid.BinaryGrid#set(int, int, boolean)
     */
    @Override
    public void set(int row, int col, boolean value) {
        row += getRowOffset();
        col += getColOffset();
        // Same mapping as get; BitSet.set grows the set for an index past its end and throws
        // IndexOutOfBoundsException for a negative one.
        values.set(row * getColumnCount() + col, value);
    }
    
    /* (non-Javadoc)
     * @see de.dramerex.robotics.datagrid.BinaryGrid#traverse(de.dramerex.robotics.datagrid.PreservingBinaryGridCellOperation)
     */
    @Override
    public void traverse(PreservingBinaryGridCellOperation operation) {
        // traverse over all rows and columns from first to last and process operation for each cell
        //formula is value[row*columnCount + col]
        int index = 0;
        // The bit index starts at 0 and rises by one per visited cell, so the loops must visit
        // cells in the same row-major order the bits are stored in.
        int row = getFirstRow();
        int lastRow = getLastRow();
        for (; row <= lastRow; ++row) {
            int col = getFirstColumn();
            int lastCol = getLastColumn();
            for (; col <= lastCol; ++col) {
                boolean value = values.get(index);
                operation.process(row, col, value);
                ++index;
            }
        }
    }
    
    /* (non-Javadoc)
     * @see de.dramerex.robotics.datagrid.BinaryGrid#traverse(de.dramerex.robotics.datagrid.PreservingBinaryGridCellOperation, int, int, int, int)
     */
    @Override
    public void traverse(PreservingBinaryGridCellOperation operation, int firstRow, int firstCol, int lastRow, int lastCol) {
        //traverse over defined rows and columns and process operation for each cell
        int rowOffset = getRowOffset();
        int colOffset = getColOffset();
        int columnCount = getColumnCount();
        for (int row = firstRow; row <= lastRow; row++) {
            // The index restarts at each row's first requested column; e.g. columnCount 4, offsets
            // 1 and 2, firstRow 0 and firstCol -1 give (0 + 1) * 4 + 1 = 5, then 6, 7 and onward
            // up to lastCol inclusive.
            int index = ((row + rowOffset) * columnCount) + (firstCol + colOffset);
            for (int col = firstCol; col <= lastCol; col++) {
                boolean value = values.get(index);
                operation.process(row, col, value);
                ++index;
            }
        }
    }
    
    /* (non-Javadoc)
     * @see de.dramerex.robotics.datagrid.BinaryGrid#traverse(de.dramerex.robotics.datagrid.ChangingBinaryGridCellOperation)
     */
    @Override
    public void traverse(ChangingBinaryGridCellOperation operation) {
        // traverse over all rows and columns from first to last and process operation for each cell
        //formula is value[row*columnCount + col]
        int index = 0;
        int row = getFirstRow();
        int lastRow = getLastRow();
        for (; row <= lastRow; ++row) {
            int col = getFirstColumn();
            int lastCol = getLastColumn();
            for (; col <= lastCol; ++col) {
                boolean value = values.get(index);
                boolean newValue = operation.process(row, col, value);
                // Storing before moving on means an operation that reads the grid through get sees
                // already processed cells with their new values.
                values.set(index, newValue);
                ++index;
            }
        }
    }
    
    /* (non-Javadoc)
     * @see de.dramerex.robotics.datagrid.BinaryGrid#traverse(de.dramerex.robotics.datagrid.ChangingBinaryGridCellOperation, int, int, int, int)
     */
    @Override
    public void traverse(ChangingBinaryGridCellOperation operation, int firstRow, int firstCol, int lastRow, int lastCol) {
        // traverse over defined rows and columns and process operation for each cell
        int rowOffset = getRowOffset();
        int colOffset = getColOffset();
        int columnCount = getColumnCount();
        for (int row = firstRow; row <= lastRow; row++) {
            int index = ((row + rowOffset) * columnCount) + (firstCol + colOffset);
            for (int col = firstCol; col <= lastCol; col++) {
                boolean value = values.get(index);
                boolean newValue = operation.process(row, col, value);
                values.set(index, newValue);
                ++index;
            }
        }
    }
    
    /* (non-Javadoc)
     * @see de.dramerex.robotics.datagrid.BinaryGrid#copy()
     */
    @Override
    public UncheckedFixedBinaryGrid copy() {
        // Built by the copy constructor, so it matches in size, offsets, default and cell values
        // but shares no storage.
        return new UncheckedFixedBinaryGrid(this);
    }
    
    @Override
    public String toString() {
        return String.format("UncheckedFixedBinaryGrid(%d, %d -> %d, %d)", getFirstRow(), getFirstColumn(), getLastRow(), getLastColumn());
    }
}
