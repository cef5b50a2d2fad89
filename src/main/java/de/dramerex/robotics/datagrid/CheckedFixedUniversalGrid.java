/*
 * A fixed-size object grid that adds bounds handling to the unchecked grid it extends. Reads
 * outside the grid return the default object without touching storage. Writes and changing
 * traversals pass through checkBounds before delegating. Preserving traversals accept any
 * rectangle: the parts outside the grid are fed the default object, and the rest goes to the
 * superclass. copy and resetReferences return this subtype, so chained calls keep the checked
 * behaviour.
 */
package de.dramerex.robotics.datagrid;

final class CheckedFixedUniversalGrid<T> extends UncheckedFixedUniversalGrid<T> implements UniversalGrid<T> {
    
    private static final long serialVersionUID = -3007544589172020399L;

    public CheckedFixedUniversalGrid(final int rows, final int columns, final int rowOffset, final int colOffset) {
        super(rows, columns, rowOffset, colOffset);
    }
    
    public CheckedFixedUniversalGrid(final CheckedFixedUniversalGrid<T> grid) {
        super(grid);
    }
    
    @Override
    public CheckedFixedUniversalGrid<T> resetReferences(final T defaultObject) {
        // The cast narrows the inherited return type, so a caller chaining on the result still
        // holds the checked grid type.
        return (CheckedFixedUniversalGrid<T>) super.resetReferences(defaultObject);
    }
    
    @Override
    public T get(final int row, final int col) {
        // Cells outside the grid are never looked up in storage; they read as the current default
        // object.
        if (isCellInside(row, col))
            return super.get(row, col);
        return getDefaultObject();
    }
    
    @Override
    public void set(final int row, final int col, final T object) {
        this.checkBounds(row, col);
        super.set(row, col, object);
    }
    
    @Override
    public void traverse(final PreservingUniversalGridCellOperation<T> operation, final int firstRow,
                         final int firstCol, final int lastRow, final int lastCol) {
        // Each flag marks one side where the requested rectangle sticks out of the grid. If none
        // is set, the whole range lies inside and goes straight to the superclass.
        final boolean lowRow = (firstRow < this.getFirstRow());
        final boolean highRow = (lastRow > this.getLastRow());
        final boolean lowCol = (firstCol < this.getFirstColumn());
        final boolean highCol = (lastCol > this.getLastColumn());
        
        if (lowRow // Traverse default object & fast traversal
            || highRow
            || lowCol
            || highCol) {
            int beginRow;
            int endRow;
            
            // Traverse default objects in the top rows
            if (lowRow) {
                // The top band runs from firstRow to the row above the grid, clamped to lastRow,
                // across the full requested column span. Example: grid rows 0..4 with request rows
                // -2..6 gives a top band of rows -2..-1.
                endRow = Math.min(this.getFirstRow() - 1, lastRow);
                this.traverseDefault(operation, firstRow, firstCol, endRow, lastCol);
            }
            
            // Traverse default objects in the bottom rows
            if (highRow) {
                beginRow = Math.max(firstRow, this.getLastRow() + 1);
                this.traverseDefault(operation, beginRow, firstCol, lastRow, lastCol);
            }
            
            // The left and right bands use only the rows shared with the grid, so corner cells
            // already covered by the top and bottom bands are not visited twice. Continuing the
            // example, these rows are 0..4.
            beginRow = Math.max(firstRow, this.getFirstRow());
            endRow = Math.min(lastRow, this.getLastRow());
            
            // Traverse default objects in the left columns
            if (lowCol) {
                final int endCol = Math.min(this.getFirstColumn() - 1, lastCol);
                this.traverseDefault(operation, beginRow, firstCol, endRow, endCol);
            }
            
            // Traverse default objects in the right columns
            if (highCol) {
                final int beginCol = Math.max(firstCol, this.getLastColumn() + 1);
                this.traverseDefault(operation, beginRow, beginCol, endRow, lastCol);
            }
            
            final int beginCol = Math.max(firstCol, this.getFirstColumn());
            final int endCol = Math.min(lastCol, this.getLastColumn());
            
            // Only the rectangle clamped to the grid's bounds on both axes reaches the superclass
            // traversal.
            super.traverse(operation, beginRow, beginCol, endRow, endCol);
            
        }
        else {
            super.traverse(operation, firstRow, firstCol, lastRow, lastCol);
        }
    }
    
    @Override
    public void traverse(final ChangingUniversalGridCellOperation<T> operation, final int firstRow,
                         final int firstCol, final int lastRow, final int lastCol) {
        // Check bounds to avoid illegal traversal
        // A range without cells, such as the bounds of an empty map, has nothing to check.
        if (firstRow > lastRow || firstCol > lastCol) {
            return;
        }
        // Checking the two opposite corners covers the whole rectangle, since every cell lies
        // between them on both axes.
        this.checkBounds(firstRow, firstCol);
        this.checkBounds(lastRow, lastCol);
        super.traverse(operation, firstRow, firstCol, lastRow, lastCol);
    }
    
    private void traverseDefault(final PreservingUniversalGridCellOperation<? super T> operation,
                                 final int firstRow, final int firstCol, final int lastRow, final int lastCol) {
        // The default object is read once, and the same reference is passed for every outside
        // cell.
        final T defaultObject = this.getDefaultObject();
        
        for (int row = firstRow; row <= lastRow; row++)
            for (int col = firstCol; col <= lastCol; col++)
                operation.process(row, col, defaultObject);
    }
    
    @Override
    public CheckedFixedUniversalGrid<T> copy() {
        return new CheckedFixedUniversalGrid<>(this);
    }
    
    @Override
    public String toString() {
        return String.format("CheckedFixedUniversalGrid(%d, %d -> %d, %d)",
                             this.getFirstRow(), this.getFirstColumn(), this.getLastRow(), this.getLastColumn());
    }
    
}
