package de.dramerex.robotics.datagrid;

/*
 * Diese Klasse stellt eine geprüfte Unterklasse der UncheckedFixedDoubleGrid Klasse dar,
 * indem alle Operationen, bei denen Daten eingelesen und ausgegeben werden, auf die
 * Grenzen des Gitters geprüft werden. Beim Auslesen außerhalb des Gitters wird der
 * Standardwert des Gitters zurückgegeben.
 */
final class CheckedFixedDoubleGrid extends UncheckedFixedDoubleGrid implements DoubleGrid {

    private static final long serialVersionUID = 6715990956693361133L;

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
    public CheckedFixedDoubleGrid(int rows, int columns, int rowOffset, int colOffset) {
        super(rows, columns, rowOffset, colOffset);
    }

    /**
     * Konstruktor für die Erzeugung einer Kopie.
     *
     * @param grid Gitter, von welchem eine Kopie erzeugt werden soll
     */
    public CheckedFixedDoubleGrid(CheckedFixedDoubleGrid grid) {
        super(grid);
    }

    @Override
    public CheckedFixedDoubleGrid resetValues(double initialValue) {
        return (CheckedFixedDoubleGrid) super.resetValues(initialValue);
    }

    @Override
    public double get(int row, int col) {
        // Reading outside the grid gives the default value and never throws.
        if (this.isCellInside(row, col)) {
            return super.get(row, col);
        } else {          // The cell is outside of the grid
            return this.getDefaultValue();
        }
    }

    @Override
    public void set(int row, int col, double value) {
        // Check if the cell is outside of the grid. If  so added
        // information isn't saved inside of the grid. An
        // IndexOutOfBoundsException is thrown.
        this.checkBounds(row, col);

        // Only cells inside the grid get here, since checkBounds throws for the rest.
        super.set(row, col, value);
    }

    @Override
    public void traverse(PreservingDoubleGridCellOperation operation, int firstRow, int firstCol, int lastRow, int lastCol) {
        boolean lowRow = firstRow < this.getFirstRow();
        boolean highRow = lastRow > this.getLastRow();
        boolean lowCol = firstCol < this.getFirstColumn();
        boolean highCol = lastCol > this.getLastColumn();

        if (!lowRow && !highRow && !lowCol && !highCol) {
            // The bounds are inside of the grid, so the super method
            // can be called.
            super.traverse(operation, firstRow, firstCol, lastRow, lastCol);
        } else {
            // Cells outside the grid are passed the default value. Top and bottom strips take the
            // full requested column span, and left and right strips only the rows clamped to the
            // grid, so every cell is processed once. Example: grid 0 to 9 in both axes, request
            // rows -2 to 11 and columns -1 to 3: rows -2 to -1, rows 10 to 11, column -1 for rows
            // 0 to 9, then the inner block rows 0 to 9 and columns 0 to 3.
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

            // When the request lies wholly above or below the grid, beginRow ends up greater than
            // endRow and the column strips do nothing.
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
            // The unchecked traversal receives only the intersection with the grid.
            super.traverse(operation, beginRow, beginCol, endRow, endCol);
        }
    }

    @Override
    public void traverse(ChangingDoubleGridCellOperation operation, int firstRow, int firstCol, int lastRow, int lastCol) {
        // Checks if the bounds are inside of the grid.
        // Otherwise an IndexOutOfBoundsException is thrown.
        // A range without cells, such as the bounds of an empty map, has nothing to check.
        if (firstRow > lastRow || firstCol > lastCol) {
            return;
        }
        this.checkBounds(firstRow, firstCol);
        // Checking both corners bounds the whole rectangle when first does not exceed last. A
        // changing operation cannot write outside, since such values would not be kept.
        this.checkBounds(lastRow, lastCol);
        super.traverse(operation, firstRow, firstCol, lastRow, lastCol);
    }

    private void traverseDefault(PreservingDoubleGridCellOperation operation, int firstRow, int firstCol, int lastRow, int lastCol) {
        // Goes through the defined region an executes the given
        // operation, using the default value from the grid.
        double defaultValue = this.getDefaultValue();
        // A range with first past last runs no iterations.
        for (int row = firstRow; row <= lastRow; row++) {
            for (int col = firstCol; col <= lastCol; col++) {
                operation.process(row, col, defaultValue);
            }
        }
    }

    @Override
    public CheckedFixedDoubleGrid copy() {
        return new CheckedFixedDoubleGrid(this);
    }

    /**
     * Erzeugt den String, welcher dieses Gitter beschreibt.
     *
     * @return String für dieses Gitter
     */
    @Override
    public String toString() {
        return String.format("CheckedFixedDoubleGrid(%d, %d -> %d, %d)",
                this.getFirstRow(), this.getFirstColumn(),
                this.getLastRow(), this.getLastColumn());
    }

}
