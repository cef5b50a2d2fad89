/*
 * Keeps a resizable rectangle of double cells in one row-major array, translating grid coordinates
 * with the offsets held by AbstractDynamicDataGrid: index = (row + rowOffset) * columnCount + (col
 * + colOffset). Reads outside the stored rectangle answer with defaultValue, writes pass through
 * ensureBounds before indexing, and resize rebuilds the array around new offsets. Each method that
 * reads or writes the array holds the grid's monitor, and the copy constructor holds the source's
 * monitor while cloning.
 */
package de.dramerex.robotics.datagrid;

import java.util.Arrays;

final class DynamicDoubleGrid extends AbstractDynamicDataGrid implements DoubleGrid {

    private static final long serialVersionUID = -2784957190607801262L;

    /**
     * Storage index 0 is the cell at (getFirstRow(), getFirstColumn()), which the whole-grid
     * traversals depend on when walking the array from 0 upward.
     */
    private double[] values;
    private double defaultValue;

    public DynamicDoubleGrid(int rows, int columns, int rowOffset, int colOffset) {
        super(rows, columns, rowOffset, colOffset);
        defaultValue = 0;
        values = new double[rows * columns];
    }

    /**
     * Cloning under the source's monitor takes the array and the default from one state; the clone
     * is a separate array, so later writes to one grid leave the other unchanged.
     */
    public DynamicDoubleGrid(DynamicDoubleGrid grid) {
        super(grid.getRowCount(), grid.getColumnCount(), grid.getRowOffset(), grid.getColOffset());
        synchronized (grid) {
            values = grid.values.clone();
            defaultValue = grid.defaultValue;
        }
    }

    @Override
    public double getDefaultValue() {
        return defaultValue;
    }

    @Override
    public synchronized DynamicDoubleGrid resetValues(double defaultValue) {
        this.defaultValue = defaultValue;
        Arrays.fill(values, defaultValue);
        return this;
    }

    @Override
    public synchronized double get(int row, int col) {
        if (!isCellInside(row, col)) {
            return defaultValue;
        }
        // Example: rowOffset 2, colOffset 3 and five columns map cell (0, 0) to index 2 * 5 + 3 =
        // 13 and cell (-2, -3) to index 0.
        row += getRowOffset();
        col += getColOffset();
        return values[row * getColumnCount() + col];
    }

    @Override
    public synchronized void set(int row, int col, double value) {
        // Unlike get, set never falls back to the default; the index below is valid only if the
        // cell lies within the bounds left by ensureBounds.
        ensureBounds(row, col);
        row += getRowOffset();
        col += getColOffset();
        values[row * getColumnCount() + col] = value;
    }

    @Override
    protected synchronized void resize(int newRows, int newCols, int newRowOffset, int newColOffset) {

        final int rows = getRowCount();
        final int cols = getColumnCount();

        double[] newValues = new double[newRows * newCols];
        // A fresh double array already holds 0.0 everywhere, so the fill only runs when the
        // default differs; checking element 0 stands for the whole array.
        if (newValues[0] != defaultValue) {
            Arrays.fill(newValues, defaultValue);
        }

        if (!isEmpty()) {
            // Shift from old to new storage coordinates; e.g. a row offset rising from 0 to 2
            // moves old storage row 0 to new row 2, leaving the two rows above at the default.
            final int rowOffset = newRowOffset - getRowOffset();
            final int colOffset = newColOffset - getColOffset();

            for (int i = 0; i < rows; i++) {
                System.arraycopy(
                        values, i * cols,
                        newValues, (i + rowOffset) * newCols + colOffset,
                        cols);
            }
        }

        this.values = newValues;
    }

    @Override
    public synchronized void traverse(PreservingDoubleGridCellOperation operation) {
        int index = 0;
        for (int row = getFirstRow(), lastRow = getLastRow(); row <= lastRow; row++) {
            for (int col = getFirstColumn(), lastCol = getLastColumn(); col <= lastCol; col++) {
                double value = values[index];
                operation.process(row, col, value);
                index++;
            }
        }
    }

    @Override
    public synchronized void traverse(PreservingDoubleGridCellOperation operation, int firstRow, int firstCol, int lastRow, int lastCol) {
        final int rowOffset = getRowOffset();
        final int colOffset = getColOffset();
        final int columnCount = getColumnCount();

        // Each flag marks a side where the request reaches past the stored rectangle; cells there
        // are reported with defaultValue rather than read from the array.
        final boolean lowRow = firstRow < getFirstRow();
        final boolean highRow = lastRow > getLastRow();
        final boolean lowCol = firstCol < getFirstColumn();
        final boolean highCol = lastCol > getLastColumn();

        if (lowRow || highRow || lowCol || highCol) {

            // Visits go full-width band above, full-width band below, left and right strips
            // limited to stored rows, then the stored interior, so each cell is reported once but
            // not in row-major order. Example with stored rows and columns 0..4 and request rows
            // -1..6, columns 2..7: row -1, then rows 5..6, then rows 0..4 columns 5..7, then rows
            // 0..4 columns 2..4.
            if (lowRow) {
                final int endRow = Math.min(getFirstRow() - 1, lastRow);
                traverseDefault(operation, firstRow, firstCol, endRow, lastCol);
            }

            if (highRow) {
                final int beginRow = Math.max(firstRow, getLastRow() + 1);
                traverseDefault(operation, beginRow, firstCol, lastRow, lastCol);
            }

            // If the request lies wholly above or below the stored rows, beginRow exceeds endRow
            // and the strip and interior loops visit nothing.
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

            final int beginCol = Math.max(firstCol, getFirstColumn());
            final int endCol = Math.min(lastCol, getLastColumn());

            for (int row = beginRow; row <= endRow; row++) {
                int index = (row + rowOffset) * columnCount + beginCol + colOffset;
                for (int col = beginCol; col <= endCol; col++) {
                    double value = values[index];
                    operation.process(row, col, value);
                    index++;
                }
            }

        } else {
            for (int row = firstRow; row <= lastRow; row++) {
                int index = (row + rowOffset) * columnCount + firstCol + colOffset;
                for (int col = firstCol; col <= lastCol; col++) {
                    double value = values[index];
                    operation.process(row, col, value);
                    index++;
                }
            }
        }
    }

    @Override
    public synchronized void traverse(ChangingDoubleGridCellOperation operation) {
        int index = 0;
        for (int row = getFirstRow(), lastRow = getLastRow(); row <= lastRow; row++) {
            for (int col = getFirstColumn(), lastCol = getLastColumn(); col <= lastCol; col++) {
                double value = values[index];
                double newValue = operation.process(row, col, value);
                values[index] = newValue;
                index++;
            }
        }
    }

    @Override
    public synchronized void traverse(ChangingDoubleGridCellOperation operation, int firstRow, int firstCol, int lastRow, int lastCol) {
        // This form writes back into storage, so both corners go through ensureBounds as set does,
        // and it has no default-value path.
        ensureBounds(firstRow, firstCol);
        ensureBounds(lastRow, lastCol);

        final int rowOffset = getRowOffset();
        final int colOffset = getColOffset();
        final int columnCount = getColumnCount();

        for (int row = firstRow; row <= lastRow; row++) {
            int index = (row + rowOffset) * columnCount + firstCol + colOffset;
            for (int col = firstCol; col <= lastCol; col++) {
                double value = values[index];
                double newValue = operation.process(row, col, value);
                values[index] = newValue;
                index++;
            }
        }
    }

    /**
     * Called only from the synchronized range traversal; passes defaultValue for every cell of the
     * rectangle without reading the array.
     */
    private void traverseDefault(PreservingDoubleGridCellOperation operation, int firstRow, int firstCol, int lastRow, int lastCol) {
        for (int row = firstRow; row <= lastRow; row++) {
            for (int col = firstCol; col <= lastCol; col++) {
                operation.process(row, col, defaultValue);
            }
        }
    }

    @Override
    public synchronized DynamicDoubleGrid copy() {
        return new DynamicDoubleGrid(this);
    }

    @Override
    public String toString() {
        return String.format("DynamicDoubleGrid(%d, %d -> %d, %d)", getFirstRow(), getFirstColumn(), getLastRow(), getLastColumn());
    }
}
