package de.dramerex.robotics.datagrid;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * Verwaltet die Daten für ein Gitter. Ein Gitter besitzt eine festgelegte Anzahl von Zeilen und Spalten
 * und wird durch seine Breite, Höhe und Verschiebung im Koordinatensystem festgelegt.
 */
public abstract class AbstractFixedDataGrid implements DataGrid, Serializable {

    private static final long serialVersionUID = 5949949484094866456L;
    
    // Anzahl von Zeilen und Spalten
    private final int rowCount;
    private final int columnCount;

    // Koordinatenverschiebung der Zeilen und Spalten
    private final int rowOffset;
    private final int colOffset;

    // Koordinatengrenzen
    private final int firstRow;
    private final int firstColumn;
    private final int lastRow;
    private final int lastColumn;

    /**
     * Erzeugt ein neues Gitter.
     * Die Parameter <code>rows</code> und <code>columns</code> geben die Anzahl von Zeilen und Spalten im Gitter
     * an. Eine IllegalArgumentException wird geworfen, falls eine der Größenangaben negativ ist.
     *
     * @param rows      Anzahl der Zeilen des Gitters
     * @param columns   Anzahl der Spalten des Gitters
     * @param rowOffset   Verschiebung der Koordinaten in der Y-Achse
     * @param colOffset   Verschiebung der Koordinaten in der X-Achse
     */
    protected AbstractFixedDataGrid(int rows, int columns, int rowOffset, int colOffset) {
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
        // Example: 3 rows with rowOffset 1 span rows -1 to 1.
        this.firstRow = -rowOffset;
        this.firstColumn = -colOffset;
        this.lastRow = rowCount - rowOffset - 1;
        // With zero rows or columns the last bound is first minus one, so isCellInside is false
        // for every cell.
        this.lastColumn = columnCount - colOffset - 1;
    }

    /**
     * Deserialisiert ein serialisiertes Gitter.
     *
     * @param s Object Input Stream
     */
    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        s.defaultReadObject();

        // The final fields are filled from the stream, so only the counts are checked again and
        // the bounds are kept as stored.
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
    protected final boolean isCellInside(int row, int col) {
        return row >= firstRow && row <= lastRow && col >= firstColumn && col <= lastColumn;
    }

    /**
     * Prüft ob eine Koordinate innerhalb der Grenzen des Gitters liegt. Liegt die angegebene
     * Koordinate nicht innerhalb des Gitters, so wird
     * {@link java.lang.IndexOutOfBoundsException IndexOutOfBoundsException} geworfen.
     *
     * @param row    Reihenindex
     * @param col    Spaltenindex
     */
    protected final void checkBounds(int row, int col) {
        // Used where writes outside the fixed grid must fail rather than be dropped.
        if(!isCellInside(row, col)) {
            throw new IndexOutOfBoundsException("Cell (" + row + ", " + col + ") is outside the fixed grid");
        }
    }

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
