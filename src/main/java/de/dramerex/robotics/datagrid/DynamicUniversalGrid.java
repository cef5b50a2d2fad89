/*
 * Generic version of the dynamic grid that holds object references instead of primitives, in one
 * row-major Object array addressed through the base class's offsets. Cells outside the stored
 * rectangle read as defaultObject, which starts as null, so a new grid reads as all null until
 * resetReferences sets a default. Writes go through ensureBounds, resize copies old rows into a
 * new array at shifted positions, and every method touching the array is synchronized on the grid.
 */
package de.dramerex.robotics.datagrid;

import java.util.Arrays;

final class DynamicUniversalGrid<T> extends AbstractDynamicDataGrid implements UniversalGrid<T> {

    private static final long serialVersionUID = -526426084907931415L;

    /**
     * Held as Object[] because a T[] cannot be created for an erased type parameter; only T values
     * are stored through set, resetReferences, resize and the rewriting traversals, which keeps
     * the casts on read consistent.
     */
    private Object[] references;
    private T defaultObject;

    public DynamicUniversalGrid(int rows, int columns, int rowOffset, int colOffset) {
        super(rows, columns, rowOffset, colOffset);
        // defaultObject stays null, matching the fresh array's null entries, so stored and outside
        // cells agree.
        references = new Object[rows * columns];
    }

    public DynamicUniversalGrid(DynamicUniversalGrid<T> grid) {
        super(grid.getRowCount(), grid.getColumnCount(), grid.getRowOffset(), grid.getColOffset());
        synchronized (grid) {
            // Array clone is shallow: the copy gets its own array, but both grids share the
            // referenced objects, so mutating an object shows through either grid.
            references = grid.references.clone();
            defaultObject = grid.defaultObject;
        }
    }

    @Override
    public T getDefaultObject() {
        return defaultObject;
    }

    @Override
    public synchronized DynamicUniversalGrid<T> resetReferences(T defaultObject) {
        this.defaultObject = defaultObject;
        // Every cell ends up holding the same reference, not separate copies of defaultObject.
        Arrays.fill(references, defaultObject);
        return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public synchronized T get(int row, int col) {
        if (!isCellInside(row, col)) {
            return defaultObject;
        }
        row += getRowOffset();
        col += getColOffset();
        // Example: rowOffset 1, colOffset 0 and four columns map cell (0, 2) to index 1 * 4 + 2 =
        // 6.
        T object = (T) references[row * getColumnCount() + col];
        return object;
    }

    @Override
    public synchronized void set(int row, int col, T object) {
        // set stores whatever reference is passed, null included; ensureBounds comes first so the
        // index addresses a stored cell.
        ensureBounds(row, col);
        row += getRowOffset();
        col += getColOffset();
        references[row * getColumnCount() + col] = object;
    }

    @Override
    protected synchronized void resize(int newRows, int newCols, int newRowOffset, int newColOffset) {

        final int rows = getRowCount();
        final int cols = getColumnCount();

        Object[] newReferences = new Object[newRows * newCols];
        // A fresh Object array is all null; this identity check fills it only when the default is
        // a non-null reference.
        if (newReferences[0] != defaultObject) {
            Arrays.fill(newReferences, defaultObject);
        }

        if (!isEmpty()) {
            // Shift between storage coordinates; a column offset rising from 0 to 3 moves each old
            // row three places right, leaving three defaultObject cells before the copied cells of
            // each row.
            final int rowOffset = newRowOffset - getRowOffset();
            final int colOffset = newColOffset - getColOffset();

            for (int i = 0; i < rows; i++) {
                System.arraycopy(
                        references, i * cols,
                        newReferences, (i + rowOffset) * newCols + colOffset,
                        cols);
            }
        }

        this.references = newReferences;
    }

    @SuppressWarnings("unchecked")
    @Override
    public synchronized void traverse(PreservingUniversalGridCellOperation<T> operation) {
        int index = 0;
        for (int row = getFirstRow(), lastRow = getLastRow(); row <= lastRow; row++) {
            for (int col = getFirstColumn(), lastCol = getLastColumn(); col <= lastCol; col++) {
                T object = (T) references[index];
                operation.process(row, col, object);
                index++;
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public synchronized void traverse(PreservingUniversalGridCellOperation<T> operation, int firstRow, int firstCol, int lastRow, int lastCol) {
        final int rowOffset = getRowOffset();
        final int colOffset = getColOffset();
        final int columnCount = getColumnCount();

        final boolean lowRow = firstRow < getFirstRow();
        final boolean highRow = lastRow > getLastRow();
        final boolean lowCol = firstCol < getFirstColumn();
        final boolean highCol = lastCol > getLastColumn();

        // Part of the request is outside storage: bands above and below, then side strips limited
        // to stored rows, get defaultObject, and only the overlap is read; each requested cell is
        // reported once.
        if (lowRow || highRow || lowCol || highCol) {

            if (lowRow) {
                final int endRow = Math.min(getFirstRow() - 1, lastRow);
                traverseDefault(operation, firstRow, firstCol, endRow, lastCol);
            }

            if (highRow) {
                final int beginRow = Math.max(firstRow, getLastRow() + 1);
                traverseDefault(operation, beginRow, firstCol, lastRow, lastCol);
            }

            // Overlap rows; if the request misses the stored rows entirely, beginRow exceeds
            // endRow and the strip and overlap loops do nothing.
            int beginRow = Math.max(firstRow, getFirstRow());
            int endRow = Math.min(lastRow, getLastRow());

            if (lowCol) {
                final int endCol = Math.min(getFirstColumn() - 1, lastCol);
                traverseDefault(operation, beginRow, firstCol, endRow, endCol);
            }

            if (highCol) {
                final int beginCol = Math.max(firstCol, getLastColumn() + 1);
                traverseDefault(operation, beginRow, beginCol, endRow, lastCol);
            }

            // Overlap columns; when the request lies wholly left or right of storage, beginCol
            // exceeds endCol and no stored cell is read.
            final int beginCol = Math.max(firstCol, getFirstColumn());
            final int endCol = Math.min(lastCol, getLastColumn());

            for (int row = beginRow; row <= endRow; row++) {
                int index = (row + rowOffset) * columnCount + beginCol + colOffset;
                for (int col = beginCol; col <= endCol; col++) {
                    T object = (T) references[index];
                    operation.process(row, col, object);
                    index++;
                }
            }

        } else {
            for (int row = firstRow; row <= lastRow; row++) {
                int index = (row + rowOffset) * columnCount + firstCol + colOffset;
                for (int col = firstCol; col <= lastCol; col++) {
                    T object = (T) references[index];
                    operation.process(row, col, object);
                    index++;
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public synchronized void traverse(ChangingUniversalGridCellOperation<T> operation) {
        int index = 0;
        for (int row = getFirstRow(), lastRow = getLastRow(); row <= lastRow; row++) {
            for (int col = getFirstColumn(), lastCol = getLastColumn(); col <= lastCol; col++) {
                T object = (T) references[index];
                T newObject = operation.process(row, col, object);
                // The returned reference replaces the cell, so a callback that returns null clears
                // it.
                references[index] = newObject;
                index++;
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public synchronized void traverse(ChangingUniversalGridCellOperation<T> operation, int firstRow, int firstCol, int lastRow, int lastCol) {
        // Both corners go through ensureBounds, as in set, since this form writes into storage.
        ensureBounds(firstRow, firstCol);
        ensureBounds(lastRow, lastCol);

        final int rowOffset = getRowOffset();
        final int colOffset = getColOffset();
        final int columnCount = getColumnCount();

        for (int row = firstRow; row <= lastRow; row++) {
            int index = (row + rowOffset) * columnCount + firstCol + colOffset;
            for (int col = firstCol; col <= lastCol; col++) {
                T object = (T) references[index];
                T newObject = operation.process(row, col, object);
                references[index] = newObject;
                index++;
            }
        }
    }

    /**
     * Accepts operations on any supertype of T, since defaultObject is a T; called only from
     * within the synchronized range traversal.
     */
    private void traverseDefault(PreservingUniversalGridCellOperation<? super T> operation, int firstRow, int firstCol, int lastRow, int lastCol) {
        for (int row = firstRow; row <= lastRow; row++) {
            for (int col = firstCol; col <= lastCol; col++) {
                operation.process(row, col, defaultObject);
            }
        }
    }

    @Override
    public synchronized DynamicUniversalGrid<T> copy() {
        return new DynamicUniversalGrid<T>(this);
    }

    @Override
    public String toString() {
        return String.format("DynamicUniversalGrid(%d, %d -> %d, %d)", getFirstRow(), getFirstColumn(), getLastRow(), getLastColumn());
    }
}
