/*
 * A boolean grid stored row by row in one BitSet. Writes first call ensureBounds from the parent
 * class. resize overrides a parent hook: it builds a BitSet for the new dimensions, fills it with
 * the default, and moves the old bits to their shifted positions. Reads outside the bounds return
 * the default value. Preserving rectangle traversals split the range into outside bands fed the
 * default and an inside part read from the bits. Methods touching the bits are synchronized on the
 * grid, and the copy constructor locks the source while cloning.
 */
package de.dramerex.robotics.datagrid;

import java.util.BitSet;

final class DynamicBinaryGrid extends AbstractDynamicDataGrid implements BinaryGrid {

    private static final long serialVersionUID = -6329814497699520582L;
    
    /**
     * Cell (row, col) is bit (row + rowOffset) * columnCount + col + colOffset.
     */
    private BitSet values;
    private boolean defaultValue;

    public DynamicBinaryGrid(final int rows, final int columns, final int rowOffset, final int colOffset) {
        super(rows, columns, rowOffset, colOffset);
        this.defaultValue = false;
        // A new BitSet has every bit clear, which matches the false default set just above.
        this.values = new BitSet(rows * columns);
    }
    
    public DynamicBinaryGrid(final DynamicBinaryGrid grid) {
        super(grid.getRowCount(), grid.getColumnCount(), grid.getRowOffset(), grid.getColOffset());
        // Locking the source keeps the cloned bits and the default consistent with each other,
        // since the source's writers are synchronized on the same object.
        synchronized (grid) {
            this.values = (BitSet) grid.values.clone();
            this.defaultValue = grid.defaultValue;
        }
    }

    @Override
    public boolean getDefaultValue() {
        return this.defaultValue;
    }

    @Override
    public synchronized DynamicBinaryGrid resetValues(final boolean defaultValue) {
        this.defaultValue = defaultValue;
        // size() is the BitSet's bit capacity, which can exceed rows * columns, so spare bits
        // beyond the last cell take the default too.
        this.values.set(0, this.values.size(), defaultValue);
        return this;
    }

    @Override
    public synchronized boolean get(final int row, final int col) {
        if (isCellInside(row, col)) {
            final int r = row + this.getRowOffset();
            final int c = col + this.getColOffset();
            // Example: offsets 2 and 3 with 4 columns; cell (-1, 0) gives r = 1 and c = 3, which
            // is bit 1 * 4 + 3 = 7.
            return this.values.get((r * this.getColumnCount()) + c);
        }
        return this.defaultValue;
    }

    @Override
    public synchronized void set(final int row, final int col, final boolean value) {
        // Offsets and column count are read only after ensureBounds, because growing the grid can
        // change them.
        this.ensureBounds(row, col);
        final int r = row + this.getRowOffset();
        final int c = col + this.getColOffset();
        this.values.set((r * this.getColumnCount()) + c, value);
    }

    @Override
    protected synchronized void resize(final int newRows, final int newCols,
                                       final int newRowOffset, final int newColOffset) {
        final int rows = this.getRowCount();
        final int cols = this.getColumnCount();
        final BitSet newValues = new BitSet(newRows * newCols);
        
        // A new BitSet is all false, so the fill is needed only for a true default.
        if (this.defaultValue)
            newValues.set(0, newValues.size(), this.defaultValue);
        
        if (!this.isEmpty()) { // Copy values
            // Old storage row i moves to new row i + rowOffset. For example, a row offset going
            // from 0 to 2 moves old row 0 to new row 2, leaving new rows 0..1 at the default.
            final int rowOffset = newRowOffset - this.getRowOffset();
            final int colOffset = newColOffset - this.getColOffset();
            
            for (int i = 0; i < rows; i++)
                for (int j = 0; j < cols; j++) {
                    final boolean value = this.values.get((i * cols) + j);
                    newValues.set((((i + rowOffset) * newCols) + j) + colOffset, value);
                }
        }
        
        this.values = newValues;
    }

    @Override
    public synchronized void traverse(final PreservingBinaryGridCellOperation operation) {
        // The whole-grid walk follows storage order, so index simply counts up from 0 without
        // recomputing the formula.
        int index = 0;
        
        for (int row = this.getFirstRow(), lastRow = this.getLastRow(); row <= lastRow; row++)
            for (int col = this.getFirstColumn(), lastCol = this.getLastColumn(); col <= lastCol; col++, index++) {
                final boolean value = this.values.get(index);
                operation.process(row, col, value);
            }
    }
    
    @Override
    public synchronized void traverse(final PreservingBinaryGridCellOperation operation,
                                      final int firstRow, final int firstCol, final int lastRow, final int lastCol) {
        final int rowOffset = this.getRowOffset();
        final int colOffset = this.getColOffset();
        final int columnCount = this.getColumnCount();
        final boolean lowRow = (firstRow < this.getFirstRow());
        final boolean highRow = (lastRow > this.getLastRow());
        final boolean lowCol = (firstCol < this.getFirstColumn());
        final boolean highCol = (lastCol > this.getLastColumn());
        
        if (lowRow || highRow || lowCol || highCol) { // Traverse default value & fast traversal
            int beginRow, endRow;
            
            // Traverse default values in the top rows
            if (lowRow) {
                endRow = Math.min(this.getFirstRow() - 1, lastRow);
                this.traverseDefault(operation, firstRow, firstCol, endRow, lastCol);
            }
            
            // Traverse default values in the bottom rows
            if (highRow) {
                beginRow = Math.max(firstRow, this.getLastRow() + 1);
                this.traverseDefault(operation, beginRow, firstCol, lastRow, lastCol);
            }
            
            // The middle rows are clamped to the grid, so the left and right bands do not revisit
            // corner cells handled by the top and bottom bands.
            beginRow = Math.max(firstRow, this.getFirstRow());
            endRow = Math.min(lastRow, this.getLastRow());
            
            // Traverse default values in the left columns
            if (lowCol) {
                final int endCol = Math.min(this.getFirstColumn() - 1, lastCol);
                this.traverseDefault(operation, beginRow, firstCol, endRow, endCol);
            }
            
            // Traverse default values in the right columns
            if (highCol) {
                final int beginCol = Math.max(firstCol, this.getLastColumn() + 1);
                this.traverseDefault(operation, beginRow, beginCol, endRow, lastCol);
            }
            
            final int beginCol = Math.max(firstCol, this.getFirstColumn());
            final int endCol = Math.min(lastCol, this.getLastColumn());
            
            // Traverse rest
            for (int row = beginRow; row <= endRow; row++) {
                // Index of the first inside cell of this row; it then advances by one per column.
                int index = (((row + rowOffset) * columnCount) + beginCol) + colOffset;
                
                for (int col = beginCol; col <= endCol; col++, index++) {
                    final boolean value = this.values.get(index);
                    operation.process(row, col, value);
                }
            }
            
        }
        else { // Fast traversal
            // The whole range is inside the grid, so every cell is read straight from the bits.
            for (int row = firstRow; row <= lastRow; row++) {
                int index = (((row + rowOffset) * columnCount) + firstCol) + colOffset;
                
                for (int col = firstCol; col <= lastCol; col++, index++) {
                    final boolean value = this.values.get(index);
                    operation.process(row, col, value);
                }
            }
        }
    }
    
    @Override
    public synchronized void traverse(final ChangingBinaryGridCellOperation operation) {
        int index = 0;
        
        for (int row = this.getFirstRow(), lastRow = this.getLastRow(); row <= lastRow; row++)
            for (int col = this.getFirstColumn(), lastCol = this.getLastColumn(); col <= lastCol; col++, index++) {
                final boolean value = this.values.get(index);
                final boolean newValue = operation.process(row, col, value);
                // The operation's result replaces the stored bit at the same index.
                this.values.set(index, newValue);
            }
    }
    
    @Override
    public synchronized void traverse(final ChangingBinaryGridCellOperation operation,
                                      final int firstRow, final int firstCol, final int lastRow, final int lastCol) {
        // Both corners are ensured first, so the grid covers the whole rectangle before offsets
        // and column count are read for the index formula.
        this.ensureBounds(firstRow, firstCol);
        this.ensureBounds(lastRow, lastCol);
        
        final int rowOffset = this.getRowOffset();
        final int colOffset = this.getColOffset();
        final int columnCount = this.getColumnCount();
        
        for (int row = firstRow; row <= lastRow; row++) {
            int index = (((row + rowOffset) * columnCount) + firstCol) + colOffset;
            
            for (int col = firstCol; col <= lastCol; col++, index++) {
                final boolean value = this.values.get(index);
                final boolean newValue = operation.process(row, col, value);
                this.values.set(index, newValue);
            }
        }
    }
    
    private void traverseDefault(final PreservingBinaryGridCellOperation operation,
                                 final int firstRow, final int firstCol, final int lastRow, final int lastCol) {
        for (int row = firstRow; row <= lastRow; row++)
            for (int col = firstCol; col <= lastCol; col++)
                operation.process(row, col, this.defaultValue);
    }
    
    @Override
    public synchronized DynamicBinaryGrid copy() {
        return new DynamicBinaryGrid(this);
    }
    
    @Override
    public String toString() {
        return String.format("DynamicBinaryGrid(%d, %d -> %d, %d)",
                             this.getFirstRow(), this.getFirstColumn(), this.getLastRow(), this.getLastColumn());
    }

}
