/*
 * Visitor given row, column and a T reference; it returns no replacement.
 */
package de.dramerex.robotics.datagrid;

public interface PreservingUniversalGridCellOperation<T> {

    void process(int row, int col, T object);
}
