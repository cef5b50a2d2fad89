package de.dramerex.robotics.datagrid;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * Verwaltet die Daten für ein dynamisches Gitter. Ein dynamisches Gitter vergrößert sich bei Bedarf
 * in Zeilen- und Spaltenrichtung, sodass angefragte Koordinaten innerhalb seiner Grenzen liegen.
 */
public abstract class AbstractDynamicDataGrid implements DataGrid, Serializable {

    private static final long serialVersionUID = -8123025618152257642L;

    // Anzahl von Zeilen und Spalten
    private int rowCount;
    private int columnCount;

    // Koordinatenverschiebung der Zeilen und Spalten
    private int rowOffset;
    private int colOffset;

    // Koordinatengrenzen
    private int firstRow;
    private int firstColumn;
    private int lastRow;
    private int lastColumn;

    /**
     * Erzeugt ein neues dynamisches Gitter.
     * Die Parameter <code>rows</code> und <code>columns</code> geben die Anzahl von Zeilen und Spalten im Gitter
     * an, die Parameter <code>rowOffset</code> und <code>colOffset</code> die Verschiebung des
     * Koordinatensystems.
     * Eine IllegalArgumentException wird geworfen, falls eine der Größenangaben negativ ist.
     *
     * @param rows        Anzahl der Zeilen des Gitters
     * @param columns     Anzahl der Spalten des Gitters
     * @param rowOffset   Verschiebung der Koordinaten in der Y-Achse
     * @param colOffset   Verschiebung der Koordinaten in der X-Achse
     */
    protected AbstractDynamicDataGrid(int rows, int columns, int rowOffset, int colOffset) {
        if (rows < 0) {
            throw new IllegalArgumentException("Illegal row count: " + rows);
        }

        if (columns < 0) {
            throw new IllegalArgumentException("Illegal column count: " + columns);
        }

        rowCount = rows;
        columnCount = columns;

        this.rowOffset = rowOffset;
        this.colOffset = colOffset;
        // Coordinate plus offset gives the storage index. Example: 4 rows with rowOffset 2 span
        // rows -2 to 1.
        this.firstRow = -rowOffset;
        this.firstColumn = -colOffset;
        this.lastRow = rowCount - rowOffset - 1;
        this.lastColumn = columnCount - colOffset - 1;
    }

    /**
     * Deserialisiert ein serialisiertes Gitter.
     *
     * @param s Object Input Stream
     */
    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        s.defaultReadObject();

        // Only the counts are checked. Offsets and bounds are taken from the stream as stored.
        if (rowCount < 0) {
            throw new InvalidObjectException("Illegal row count: " + rowCount);
        }

        if (columnCount < 0) {
            throw new InvalidObjectException("Illegal column count: " + columnCount);
        }
    }

    /**
     * Prüft, ob sich die gegebene Koordinate innerhalb der Grenzen des Gitters befindet.
     * Ist dies nicht der Fall, so wird <code>false</code> zurückgegeben.
     *
     * @param row    Nummer der Zeile
     * @param col    Nummer der Spalte
     *
     * @return true, falls sich die Koordinate innerhalb der Grenzen befindet
     */
    protected final synchronized boolean isCellInside(int row, int col) {
        // Synchronized so it never reads bounds halfway through an update in ensureBounds.
        return row >= firstRow && row <= lastRow && col >= firstColumn && col <= lastColumn;
    }

    /**
     * Stellt sicher, dass eine Koordinate innerhalb der Grenzen des Gitters liegt.
     * Falls dies nicht der Fall ist, werden die Grenzen des Gitters angepasst.
     * Genauer wird das Gitter so weit vergrößert, dass die Koordinate auf jeden Fall innerhalb
     * des Gitters liegt. Im Zuge dessen kann sich auch die Koordinatentransformation
     * verändern.
     *
     * @param row    Nummer der Zeile
     * @param col    Nummer der Spalte
     */
    protected synchronized void ensureBounds(int row, int col) {
        boolean resize = false;
        int newRows = rowCount;
        int newCols = columnCount;
        int newRowOffset = rowOffset;
        int newColOffset = colOffset;
        if (isEmpty()) {
            resize = true;
            newRows = 1;
            newCols = 1;
            // An empty grid becomes a single cell, and the offset -row makes first and last row
            // equal to the requested row.
            newRowOffset = -row;
            newColOffset = -col;
        } else {
            if (row < firstRow) {
                resize = true;
                // Grows by half the current size plus one, or further if that does not reach the
                // row. Example: 4 rows from 0, row -1 gives 3 more rows (7 rows from -3), and row
                // -10 gives 10 more.
                int addRows = rowCount / 2 + 1;
                if (row + addRows < firstRow) {
                    addRows = firstRow - row;
                }
                newRows = rowCount + addRows;
                // Growing at the low end raises the offset by the added rows, so existing cells
                // keep their coordinates.
                newRowOffset = rowOffset + (newRows - rowCount);
            } else if (row > lastRow) {
                resize = true;
                int addRows = rowCount / 2 + 1;
                if (lastRow + addRows < row) {
                    addRows = row - lastRow;
                }
                // Growing at the high end leaves the offset and first row unchanged.
                newRows = rowCount + addRows;
            }
            if (col < firstColumn) {
                resize = true;
                int addCols = columnCount / 2 + 1;
                if (col + addCols < firstColumn) {
                    addCols = firstColumn - col;
                }
                newCols = columnCount + addCols;
                newColOffset = colOffset + (newCols - columnCount);
            } else if (col > lastColumn) {
                resize = true;
                int addCols = columnCount / 2 + 1;
                if (lastColumn + addCols < col) {
                    addCols = col - lastColumn;
                }
                newCols = columnCount + addCols;
            }
        }
        if (resize) {
            // The subclass is called while the getters still return the old counts and offsets, so
            // it can move old data into the new layout.
            resize(newRows, newCols, newRowOffset, newColOffset);
            this.rowCount = newRows;
            this.columnCount = newCols;
            this.rowOffset = newRowOffset;
            this.colOffset = newColOffset;
            this.firstRow = -rowOffset;
            this.firstColumn = -colOffset;
            this.lastRow = rowCount - rowOffset - 1;
            this.lastColumn = columnCount - colOffset - 1;
        }
    }

    /**
     * Ändert die Größe des dynamischen Gitters und verschiebt das Koordinaten-
     * system. Wird aufgerufen, bevor die neuen Grenzen übernommen werden.
     *
     * @param rows        neue Anzahl der Zeilen
     * @param columns     neue Anzahl der Spalten
     * @param rowOffset   neuer Wert der Koordinatentransformation der Zeilen
     * @param colOffset   neuer Wert der Koordinatentransformation der Spalten
     */
    protected abstract void resize(int rows, int columns, int rowOffset, int colOffset);

    /**
     * Gibt die Koordinatenverschiebung für Zeilen zurück.
     *
     * @return Wert, um den die Zeilenkoordinaten verschoben sind
     */
    protected final int getRowOffset() {
        return rowOffset;
    }

    /**
     * Gibt die Koordinatenverschiebung für Spalten zurück.
     *
     * @return Wert, um den die Spaltenkoordinaten verschoben sind
     */
    protected final int getColOffset() {
        return colOffset;
    }

    @Override
    public final int getRowCount() {
        return rowCount;
    }

    @Override
    public final int getColumnCount() {
        return columnCount;
    }

    @Override
    public final int getFirstRow() {
        return firstRow;
    }

    @Override
    public final int getFirstColumn() {
        return firstColumn;
    }

    @Override
    public final int getLastRow() {
        return lastRow;
    }

    @Override
    public final int getLastColumn() {
        return lastColumn;
    }

    @Override
    public final boolean isEmpty() {
        return this.getRowCount() < 1 || this.getColumnCount() < 1;
    }

}
