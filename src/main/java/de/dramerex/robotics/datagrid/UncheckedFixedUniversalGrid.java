/*
 * Holds a fixed-size grid of object references in one Object array, stored row after row.
 * Coordinates given to get, set and the ranged traversals are shifted by the row and column
 * offsets and mapped to row * columnCount + col. The full traversals use a counter from 0 that
 * advances with their row-major loops. Changing operations replace each reference with the one
 * they return, while preserving operations only receive it. Only references are handled, never the
 * objects behind them, and coordinates are not checked before indexing.
 */
package de.dramerex.robotics.datagrid;

import java.util.Arrays;

/**
 * Type parameter T is only enforced by unchecked casts on the way out, since the cells are kept as
 * plain Object references.
 */
class UncheckedFixedUniversalGrid<T> extends AbstractFixedDataGrid implements UniversalGrid<T> {
    
    /**
     * Serialization identifier; a different value rejects grids serialized with this one.
     */
    private static final long serialVersionUID = 7638036890175282733L;
    
    /**
     * Starts with every entry null, as Java initializes a new Object array.
     */
    private Object[] references;
    /**
     * null until resetReferences is called, because the first constructor never assigns it.
     */
    private T defaultObject;
    
    public UncheckedFixedUniversalGrid(int rows, int columns, int rowOffset, int colOffset) {
        super(rows, columns, rowOffset, colOffset);
        references = new Object[rows * columns];
    }
    
    public UncheckedFixedUniversalGrid(UncheckedFixedUniversalGrid<T> grid) {
        super(grid.getRowCount(), grid.getColumnCount(), grid.getRowOffset(), grid.getColOffset());
        // Array clone is shallow: both grids point at the same objects, so mutating a stored
        // object is visible through either grid.
        references = grid.references.clone();
        // The default object is shared with the source grid, not duplicated.
        defaultObject = grid.defaultObject;
    }
    
    /* (non-Javadoc)
     * @see de.dramerex.robotics.datagrid.UniversalGrid#getDefaultObject()
     */
    @Override
    public T getDefaultObject() {
        return defaultObject;
    }
    
    /* (non-Javadoc)
     * @see de.dramerex.robotics.datagrid.UniversalGrid#resetReferences(T)
     */
    @Override
    public UncheckedFixedUniversalGrid<T> resetReferences(T defaultObject) {
        this.defaultObject = defaultObject;
        // Every cell gets the same reference, so a mutable default changed through one cell
        // appears changed in all of them.
        Arrays.fill(references, defaultObject);
        return this;
    }
    
    /* (non-Javadoc)
     * @see de.dramerex.robotics.datagrid.UniversalGrid#get(int, int)
     */
    @SuppressWarnings("unchecked")
    @Override
    public T get(int row, int col) {
        row += getRowOffset();
        col += getColOffset();
        // The cast is unchecked under erasure, so a wrong element type only fails later where the
        // caller uses it as T; e.g. columnCount 6 with offsets 0 and 0 maps get(2, 1) to 13.
        T object = (T) references[row * getColumnCount() + col];
        return object;
    }
    
    /* (non-Javadoc)
     * @see de.dramerex.robotics.datagrid.UniversalGrid#set(int, int, T)
     */
    @Override
    public void set(int row, int col, T object) {
        row += getRowOffset();
        col += getColOffset();
        // Overwrites only the reference in the slot; the previous object is not touched.
        references[row * getColumnCount() + col] = object;
    }
    
    /* (non-Javadoc)
     * @see de.dramerex.robotics.datagrid.UniversalGrid#traverse(de.dramerex.robotics.datagrid.PreservingUniversalGridCellOperation)
     */
    @SuppressWarnings("unchecked")
    @Override
    public void traverse(PreservingUniversalGridCellOperation<T> operation) {
        // traverse over all rows and columns from first to last and process operation for each cell
        //formula is value[row*columnCount + col]
        int index = 0;
        int row = getFirstRow();
        int lastRow = getLastRow();
        for (; row <= lastRow; ++row) {
            int col = getFirstColumn();
            int lastCol = getLastColumn();
            // index always points at the slot for the current (row, col), starting from slot 0 for
            // the first visited cell.
            for (; col <= lastCol; ++col) {
                T object = (T) references[index];
                operation.process(row, col, object);
                ++index;
            }
        }
    }
    
    /* (non-Javadoc)
     * @see de.dramerex.robotics.datagrid.UniversalGrid#traverse(de.dramerex.robotics.datagrid.PreservingUniversalGridCellOperation, int, int, int, int)
     */
    @SuppressWarnings("unchecked")
    @Override
    public void traverse(PreservingUniversalGridCellOperation<T> operation, int firstRow, int firstCol, int lastRow, int lastCol) {
        // traverse over defined rows and columns and process operation for each cell
        int rowOffset = getRowOffset();
        int colOffset = getColOffset();
        int columnCount = getColumnCount();
        for (int row = firstRow; row <= lastRow; row++) {
            // E.g. columnCount 6, rowOffset 1, colOffset 2, row 0 and firstCol 0 start at 1 * 6 +
            // 2 = 8, and idx runs 8, 9 and onward through lastCol.
            final int index = ((row + rowOffset) * columnCount) + (firstCol + colOffset);
            for (int col = firstCol, idx = index; col <= lastCol; col++, ++idx) {
                T object = (T) references[idx];
                operation.process(row, col, object);
            }
        }
    }
    
    /* (non-Javadoc)
     * @see de.dramerex.robotics.datagrid.UniversalGrid#traverse(de.dramerex.robotics.datagrid.ChangingUniversalGridCellOperation)
     */
    @SuppressWarnings("unchecked")
    @Override
    public void traverse(ChangingUniversalGridCellOperation<T> operation) {
        // traverse over all rows and columns from first to last and process operation for each cell
        //formula is value[row*columnCount + col]
        int index = 0;
        int row = getFirstRow();
        int lastRow = getLastRow();
        for (; row <= lastRow; ++row) {
            int col = getFirstColumn();
            int lastCol = getLastColumn();
            for (; col <= lastCol; ++col) {
                T object = (T) references[index];
                T newObject = operation.process(row, col, object);
                // The returned reference, null included, replaces the old one before the next cell
                // is processed.
                references[index] = newObject;
                ++index;
            }
        }
    }
    
    /* (non-Javadoc)
     * @see de.dramerex.robotics.datagrid.UniversalGrid#traverse(de.dramerex.robotics.datagrid.ChangingUniversalGridCellOperation, int, int, int, int)
     */
    @SuppressWarnings("unchecked")
    @Override
    public void traverse(ChangingUniversalGridCellOperation<T> operation, int firstRow, int firstCol, int lastRow, int lastCol) {
        // traverse over defined rows and columns and process operation for each cell
        int rowOffset = getRowOffset();
        int colOffset = getColOffset();
        int columnCount = getColumnCount();
        for (int row = firstRow; row <= lastRow; row++) {
            // Rows are contiguous, so each row needs only its starting slot; both range bounds are
            // inclusive.
            int index = ((row + rowOffset) * columnCount) + (firstCol + colOffset);
            for (int col = firstCol; col <= lastCol; col++) {
                T object = (T) references[index];
                T newObject = operation.process(row, col, object);
                references[index] = newObject;
                ++index;
            }
        }
    }
    
    /* (non-Javadoc)
     * @see de.dramerex.robotics.datagrid.UniversalGrid#copy()
     */
    @Override
    public UncheckedFixedUniversalGrid<T> copy() {
        // Yields a grid with its own array but the same referenced objects, as the copy
        // constructor clones shallowly.
        return new UncheckedFixedUniversalGrid<T>(this);
    }
    
    @Override
    public String toString() {
        // Reports the first and last cell coordinates, not the stored objects.
        return String.format("UncheckedFixedUniversalGrid(%d, %d -> %d, %d)", getFirstRow(), getFirstColumn(), getLastRow(), getLastColumn());
    }
}
