/*
 * Visitor given row, column and float value; cells are not rewritten from it.
 */
package de.dramerex.robotics.datagrid;

public interface PreservingFloatGridCellOperation {

    void process(int row, int col, float value);
}
