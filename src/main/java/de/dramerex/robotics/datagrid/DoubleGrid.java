/*
 * Grid of double cells with a default value and single-cell get and set. Traversals run over all
 * cells or over a rectangle, either reading each value or replacing it with the operation's
 * result.
 */
package de.dramerex.robotics.datagrid;

public interface DoubleGrid extends DataGrid {
    
    double getDefaultValue();
    
    DoubleGrid resetValues(double defaultValue);
    
    double get(int row, int col);
    
    void set(int row, int col, double value);
    
    void traverse(PreservingDoubleGridCellOperation operation);
    
    void traverse(PreservingDoubleGridCellOperation operation, int firstRow, int firstCol, int lastRow, int lastCol);
    
    void traverse(ChangingDoubleGridCellOperation operation);
    
    void traverse(ChangingDoubleGridCellOperation operation, int firstRow, int firstCol, int lastRow, int lastCol);
    
    @Override
    DoubleGrid copy();
    
}
