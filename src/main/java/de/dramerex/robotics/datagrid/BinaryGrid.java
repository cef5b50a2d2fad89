package de.dramerex.robotics.datagrid;

/**
 * Ermöglicht das Zugreifen auf binäre Daten eines Gitters. Sie ermöglicht
 * das Auslesen, Zuweisen und Traversieren von Daten im Gitter.
 */
public interface BinaryGrid extends DataGrid {

    /**
     * Gibt den Standardwert zurück, der außerhalb des Gitters zurückgegeben wird oder mit
     * dem das Gitter initialisiert ist.
     *
     * @return Standardwert
     */
    boolean getDefaultValue();

    /**
     * Setzt alle Zellen zurück und initialisiert sie mit einem Wert.
     * Der Wert wird außerdem auch für Zellen außerhalb des Gitters verwendet.
     * Die Größe des Gitters wird durch diese Operation nicht verändert.
     *
     * @param initialValue zu setzender Wert
     *
     * @return dieses Gitter
     */
    BinaryGrid resetValues(boolean initialValue);

    /**
     * Gibt den Wert an der gegebenen Position zurück.
     *
     * @param row Reihennummer
     * @param col Spaltennummer
     *
     * @return Wert an der gegebenen Position
     */
    boolean get(int row, int col);

    /**
     * Weist einer Zelle im Gitter den angegebenen Wert zu.
     *
     * @param row Reihennummer
     * @param col Spaltennummer
     * @param value Wert
     */
    void set(int row, int col, boolean value);

    /**
     * Führt eine Operation auf allen Zellen des Gitters durch.
     *
     * @param operation auszuführende Operation
     */
    void traverse(PreservingBinaryGridCellOperation operation);

    /**
     * Führt eine Operation auf einem Bereich des Gitters durch.
     *
     * @param operation auszuführende Operation
     * @param firstRow Anfangszeile
     * @param firstCol Anfangsspalte
     * @param lastRow Endzeile
     * @param lastCol Endspalte
     */
    void traverse(PreservingBinaryGridCellOperation operation, int firstRow, int firstCol, int lastRow, int lastCol);

    /**
     * Führt eine Operation auf allen Zellen des Gitters durch. Die Operation kann dabei
     * den Wert der Zelle ändern.
     *
     * @param operation auszuführende Operation
     */
    void traverse(ChangingBinaryGridCellOperation operation);

    /**
     * Führt eine Operation auf einem Bereich des Gitters durch. Die Operation kann dabei
     * den Wert der Zelle ändern.
     *
     * @param operation auszuführende Operation
     * @param firstRow Anfangszeile
     * @param firstCol Anfangsspalte
     * @param lastRow Endzeile
     * @param lastCol Endspalte
     */
    void traverse(ChangingBinaryGridCellOperation operation, int firstRow, int firstCol, int lastRow, int lastCol);

    /**
     * Erzeugt eine Kopie des aktuellen Gitters.
     *
     * @return Kopie des Gitters
     */
    @Override
    BinaryGrid copy();

}
