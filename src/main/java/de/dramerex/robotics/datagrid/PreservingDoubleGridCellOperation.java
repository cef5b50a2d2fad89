/*
 * Visitor given row, column and double value; its void result stores nothing.
 */
package de.dramerex.robotics.datagrid;

public interface PreservingDoubleGridCellOperation {

    void process(int row, int col, double value);
}
