package de.dramerex.robotics.datagrid;

/**
 * A DataGrid whose cells hold object references of type T, with a default object that
 * resetReferences writes into every cell. Preserving traversals only read cells, while changing
 * traversals store the reference each operation returns.
 */
public interface UniversalGrid<T> extends DataGrid {
    
    /**
     * Returns a default object if nothing else was set.
     * 
     * @return default object
     */
    public T getDefaultObject();
    
    /**
     * Overwrites all of the internal references with a default object and stores is as default object for future resets.
     * 
     * @param defaultObject - a default object to (re-)set the references with
     * @return this instance to provide operation chaining
     */
    public UniversalGrid<T> resetReferences(T defaultObject);
    
    /**
     * 
     * @param row
     * @param col
     * @return object reference which stored at [row,col] position
     */
    public T get(int row, int col);
    
    /**
     * Stores an object reference at the [row, col] position, so a later get with the same
     * coordinates returns it. Whether coordinates are range-checked depends on the implementation.
     */
    public void set(int row, int col, T object);
    
    /**
     * Traverse over all cells in the grid and process a given operation on them (value of each cell is preserved).
     * 
     * @param operation an operation to apply to each cell
     */
    public void traverse(PreservingUniversalGridCellOperation<T> operation);
    
    /**
     * Traverse over a grid area defined by start and end coordinates (value of each cell is preserved).
     * 
     * @param operation
     * @param firstRow
     * @param firstCol
     * @param lastRow
     * @param lastCol
     */
    public void traverse(PreservingUniversalGridCellOperation<T> operation, int firstRow, int firstCol, int lastRow, int lastCol);
    
    /**
     * Traverse over all cells in the grid and process a given operation to them (value of each cell can be changed).
     * 
     * @param operation an operation to apply to each cell
     */
    public void traverse(ChangingUniversalGridCellOperation<T> operation);
    
    /**
     * Traverse over a grid area defined by start and end coordinates (value of each cell can be changed).
     * 
     * @param operation
     * @param firstRow
     * @param firstCol
     * @param lastRow
     * @param lastCol
     */
    public void traverse(ChangingUniversalGridCellOperation<T> operation, int firstRow, int firstCol, int lastRow, int lastCol);
    
    /**
     * Creates a fast clone of the datagrid.
     * 
     * @return the copy of the grid
     */
    @Override
    public UniversalGrid<T> copy();
    
}
