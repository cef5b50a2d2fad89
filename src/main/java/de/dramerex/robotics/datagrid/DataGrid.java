/*
 * Bounds, size and emptiness queries shared by every grid type, plus a copy method.
 */
package de.dramerex.robotics.datagrid;

public interface DataGrid {

    int getFirstRow();
    
    int getFirstColumn();

    int getLastRow();

    int getLastColumn();
    
    int getRowCount();
    
    int getColumnCount();

    boolean isEmpty();

    DataGrid copy();

}
