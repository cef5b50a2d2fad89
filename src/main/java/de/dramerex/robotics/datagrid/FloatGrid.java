/*
 * Contract for a float-valued grid: a default value and its reset, per-cell get and set,
 * traversals that read or rewrite cells across the grid or a rectangle, and a typed copy.
 */
package de.dramerex.robotics.datagrid;

public interface FloatGrid extends DataGrid {

    float getDefaultValue();

    FloatGrid resetValues(float defaultValue);

    float get(int row, int col);

    void set(int row, int col, float value);

    void traverse(PreservingFloatGridCellOperation operation);

    void traverse(PreservingFloatGridCellOperation operation, int firstRow, int firstCol, int lastRow, int lastCol);

    void traverse(ChangingFloatGridCellOperation operation);

    void traverse(ChangingFloatGridCellOperation operation, int firstRow, int firstCol, int lastRow, int lastCol);

    @Override
    FloatGrid copy();
}
