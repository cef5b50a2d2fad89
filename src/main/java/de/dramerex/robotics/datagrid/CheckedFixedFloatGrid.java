package de.dramerex.robotics.datagrid;

/*
 * Diese Klasse stellt eine geprüfte Unterklasse der UncheckedFixedFloatGrid Klasse dar,
 * indem alle Operationen, bei denen Daten eingelesen und ausgegeben werden, auf die
 * Grenzen des Gitters geprüft werden. Beim Auslesen außerhalb des Gitters wird der
 * Standardwert des Gitters zurückgegeben.
 */
final class CheckedFixedFloatGrid extends UncheckedFixedFloatGrid implements FloatGrid {

    private static final long serialVersionUID = -8765302492109579308L;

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
    public CheckedFixedFloatGrid(int rows, int columns, int rowOffset, int colOffset) {
        super(rows, columns, rowOffset, colOffset);
    }

    /**
     * Konstruktor für die Erzeugung einer Kopie.
     *
     * @param grid Gitter, von welchem eine Kopie erzeugt werden soll
     */
    public CheckedFixedFloatGrid(CheckedFixedFloatGrid grid) {
        super(grid);
    }

    @Override
    public CheckedFixedFloatGrid resetValues(float initialValue) {
        return (CheckedFixedFloatGrid) super.resetValues(initialValue);
    }

    @Override
    public float get(int row, int col) {
        // Reads outside the grid return the default value without an exception.
        if (this.isCellInside(row, col)) {
            return super.get(row, col);
        } else {          // The cell is outside of the grid
            return this.getDefaultValue();
        }
    }

    @Override
    public void set(int row, int col, float value) {
        // Check if the cell is outside of the grid. If  so added
        // information isn't saved inside of the grid. An
        // IndexOutOfBoundsException is thrown.
        this.checkBounds(row, col);

        // Only in-grid cells reach this point, because checkBounds throws otherwise.
        super.set(row, col, value);
    }

    @Override
    public void traverse(PreservingFloatGridCellOperation operation, int firstRow, int firstCol, int lastRow, int lastCol) {
        boolean lowRow = firstRow < this.getFirstRow();
        boolean highRow = lastRow > this.getLastRow();
        boolean lowCol = firstCol < this.getFirstColumn();
        boolean highCol = lastCol > this.getLastColumn();

        if (!lowRow && !highRow && !lowCol && !highCol) {
            // The bounds are inside of the grid, so the super method
            // can be called.
            super.traverse(operation, firstRow, firstCol, lastRow, lastCol);
        } else {
            // Outside cells receive the default value. Top and bottom strips use the full
            // requested columns, and left and right strips only rows clamped to the grid, so no
            // cell is processed twice. Example: grid 0 to 9 both ways, request rows -2 to 11 and
            // columns -1 to 3: rows -2 to -1, rows 10 to 11, column -1 over rows 0 to 9, then rows
            // 0 to 9 with columns 0 to 3 read from the grid.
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

            // For a request entirely above or below the grid, beginRow is greater than endRow and
            // the left and right strips are empty.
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
            // Only the overlap with the grid is passed to the unchecked traversal.
            super.traverse(operation, beginRow, beginCol, endRow, endCol);
        }
    }

    @Override
    public void traverse(ChangingFloatGridCellOperation operation, int firstRow, int firstCol, int lastRow, int lastCol) {
        // Checks if the bounds are inside of the grid.
        // Otherwise an IndexOutOfBoundsException is thrown.
        // A range without cells, such as the bounds of an empty map, has nothing to check.
        if (firstRow > lastRow || firstCol > lastCol) {
            return;
        }
        this.checkBounds(firstRow, firstCol);
        // Both corners inside means the whole rectangle is inside when first does not exceed last.
        // Values written outside could not be stored, so that case throws.
        this.checkBounds(lastRow, lastCol);
        super.traverse(operation, firstRow, firstCol, lastRow, lastCol);
    }

    private void traverseDefault(PreservingFloatGridCellOperation operation, int firstRow, int firstCol, int lastRow, int lastCol) {
        // Goes through the defined region an executes the given
        // operation, using the default value from the grid.
        float defaultValue = this.getDefaultValue();
        // If first exceeds last no cell is processed.
        for (int row = firstRow; row <= lastRow; row++) {
            for (int col = firstCol; col <= lastCol; col++) {
                operation.process(row, col, defaultValue);
            }
        }
    }

    @Override
    public CheckedFixedFloatGrid copy() {
        return new CheckedFixedFloatGrid(this);
    }

    /**
     * Erzeugt den String, welcher dieses Gitter beschreibt.
     *
     * @return String für dieses Gitter
     */
    @Override
    public String toString() {
        return String.format("CheckedFixedFloatGrid(%d, %d -> %d, %d)",
                this.getFirstRow(), this.getFirstColumn(),
                this.getLastRow(), this.getLastColumn());
    }

}
