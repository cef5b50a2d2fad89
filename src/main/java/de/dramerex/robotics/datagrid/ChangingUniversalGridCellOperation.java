package de.dramerex.robotics.datagrid;

/**
 * Operation, die auf alle Zellen eines Gitters angewandt werden kann.
 * Als Argument erhält diese Operation den aktuellen Wert und die Position
 * der Zelle innerhalb des Gitters. Die Operation gibt einen veränderten
 * Wert zurück, der den Wert an der Position im Gitter ersetzt.
 *
 * @param <T>   Datentyp des Gitters
 */
public interface ChangingUniversalGridCellOperation<T> {

    /**
     * Führt die Operation mit den Koordinaten und dem aktuellen Wert aus und
     * gibt einen geänderten Wert zurück. Dieser ersetzt den aktuell im Gitter
     * gespeicherten Wert an der entsprechenden Position.
     *
     * @param row Reihennummer
     * @param col Spaltennummer
     * @param value Wert
     *
     * @return neuer Wert
     */
    T process(int row, int col, T value);

}
