/*
 * Callback receiving a cell's row, column and boolean value; returns nothing.
 */
package de.dramerex.robotics.datagrid;

public interface PreservingBinaryGridCellOperation {

    void process(int row, int col, boolean value);
}
