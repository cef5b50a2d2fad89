package de.dramerex.robotics.datagrid;

/*
 * Diese Klasse stellt eine geprüfte Unterklasse der UncheckedFixedBinaryGrid Klasse dar,
 * indem alle Operationen, bei denen Daten eingelesen und ausgegeben werden, auf die
 * Grenzen des Gitters geprüft werden. Beim Auslesen außerhalb des Gitters wird der
 * Standardwert des Gitters zurückgegeben.
 */
final class CheckedFixedBinaryGrid extends UncheckedFixedBinaryGrid implements BinaryGrid {

    private static final long serialVersionUID = -2534447114994987586L;

    /**
     * Erzeugt ein neues Gitter. Die Parameter <code>rows</code> und <code>columns</code> geben die
     * Anzahl von Zeilen und Spalten im Gitter an. Eine Exception wird geworfen, falls eine der
     * Größenangaben negativ ist.
     *
     * @param rows      Anzahl der Zeilen des Gitters
     * @param columns   Anzahl der Spalten des Gitters
     * @param rowOffset Verschiebung der Koordinaten in der Y-Achse
     * @param colOffset Verschiebung der Koordinaten in der X-Achse
     */
    public CheckedFixedBinaryGrid(int rows, int columns, int rowOffset, int colOffset) {
        super(rows, columns, rowOffset, colOffset);
    }

    /**
     * Konstruktor für die Erzeugung einer Kopie.
     *
     * @param grid Gitter, von welchem eine Kopie erzeugt werden soll
     */
    public CheckedFixedBinaryGrid(CheckedFixedBinaryGrid grid) {
        super(grid);
    }

    @Override
    public CheckedFixedBinaryGrid resetValues(boolean initialValue) {
        return (CheckedFixedBinaryGrid) super.resetValues(initialValue);
    }

    @Override
    public boolean get(int row, int col) {
        // Reads outside the grid return the default value instead of failing.
        if (isCellInside(row, col)) {
            return super.get(row, col);
        } else {          // The cell is outside of the grid
            return this.getDefaultValue();
        }
    }

    @Override
    public void set(int row, int col, boolean value) {
        // Check if the cell is outside of the grid. If  so added
        // information isn't saved inside of the grid. An
        // IndexOutOfBoundsException is thrown.
        checkBounds(row, col);

        // Reached only for cells inside the grid, because checkBounds throws for any other cell.
        super.set(row, col, value);
    }

    @Override
    public void traverse(PreservingBinaryGridCellOperation operation, int firstRow, int firstCol, int lastRow, int lastCol) {
        boolean lowRow = firstRow < this.getFirstRow();
        boolean highRow = lastRow > this.getLastRow();
        boolean lowCol = firstCol < this.getFirstColumn();
        boolean highCol = lastCol > this.getLastColumn();

        if (!lowRow && !highRow && !lowCol && !highCol) {
            // The bounds are inside of the grid, so the super method
            // can be called.
            super.traverse(operation, firstRow, firstCol, lastRow, lastCol);
        } else {
            // Cells outside the grid are visited with the default value. Top and bottom strips
            // span the full requested columns, and left and right strips only the clamped rows, so
            // no cell is visited twice. Example: grid rows and columns 0 to 9, request rows -2 to
            // 11 and columns -1 to 3: rows -2 to -1 and 10 to 11, then column -1 for rows 0 to 9,
            // then rows 0 to 9 with columns 0 to 3 from stored data.
            if (lowRow) {
                // First Region
                int endRow = Math.min(this.getFirstRow() - 1, lastRow);
                traverseDefault(operation, firstRow, firstCol, endRow, lastCol);
            }

            if (highRow) {
                // Last Region
                int beginRow = Math.max(firstRow, this.getLastRow() + 1);
                traverseDefault(operation, beginRow, firstCol, lastRow, lastCol);
            }

            // If the request lies entirely above or below the grid, beginRow exceeds endRow and
            // the side strips visit nothing.
            int beginRow = Math.max(firstRow, this.getFirstRow());
            int endRow = Math.min(lastRow, this.getLastRow());

            if (lowCol) {
                // Left Region
                int endCol = Math.min(this.getFirstColumn() - 1, lastCol);
                traverseDefault(operation, beginRow, firstCol, endRow, endCol);
            }

            if (highCol) {
                // Right Region
                int beginCol = Math.max(firstCol, this.getLastColumn() + 1);
                traverseDefault(operation, beginRow, beginCol, endRow, lastCol);
            }

            int beginCol = Math.max(firstCol, this.getFirstColumn());
            int endCol = Math.min(lastCol, this.getLastColumn());
            // Only the part overlapping the grid reaches the unchecked traversal.
            super.traverse(operation, beginRow, beginCol, endRow, endCol);
        }
    }

    @Override
    public void traverse(ChangingBinaryGridCellOperation operation, int firstRow, int firstCol, int lastRow, int lastCol) {
        // Checks if the bounds are inside of the grid.
        // Otherwise an IndexOutOfBoundsException is thrown.
        // A range without cells, such as the bounds of an empty map, has nothing to check.
        if (firstRow > lastRow || firstCol > lastCol) {
            return;
        }
        checkBounds(firstRow, firstCol);
        // Only the two corners are checked. That covers the whole rectangle when first is not past
        // last, because values outside the grid cannot be stored.
        checkBounds(lastRow, lastCol);
        super.traverse(operation, firstRow, firstCol, lastRow, lastCol);
    }

    private void traverseDefault(PreservingBinaryGridCellOperation operation, int firstRow, int firstCol, int lastRow, int lastCol) {
        // Goes through the defined region an executes the given
        // operation, using the default value from the grid.
        boolean defaultValue = this.getDefaultValue();
        // An empty range, where first exceeds last, visits no cell.
        for (int row = firstRow; row <= lastRow; row++) {
            for (int col = firstCol; col <= lastCol; col++) {
                operation.process(row, col, defaultValue);
            }
        }
    }

    @Override
    public CheckedFixedBinaryGrid copy() {
        return new CheckedFixedBinaryGrid(this);
    }

    /**
     * Erzeugt den String, welcher dieses Gitter beschreibt.
     *
     * @return String für dieses Gitter
     */
    @Override
    public String toString() {
        return String.format("CheckedFixedBinaryGrid(%d, %d -> %d, %d)",
                this.getFirstRow(), this.getFirstColumn(),
                this.getLastRow(), this.getLastColumn());
    }
}
