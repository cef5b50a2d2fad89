/*
 * Creates grids of boolean, float, double or object cells through a fluent builder. A static
 * factory fixes the size and offsets, taken from explicit counts, from first/last bounds, or from
 * a GridMap's bounds. Optional dynamic() or unchecked() calls then pick the implementation, and a
 * build method creates the grid, optionally reset to a default. The nested duplicators copy an
 * existing grid the same way: they create a grid with the source's bounds, reset it to the
 * source's default, then write every source cell into it. dynamic and unchecked exclude each other
 * in both paths.
 */
package de.dramerex.robotics.datagrid;

import de.dramerex.robotics.map.GridMap;

public class DataGridBuilder {

    public static final class BinaryGridDuplicator extends DataGridDuplicator<BinaryGrid> {
        public BinaryGridDuplicator(final BinaryGrid grid) {
            super(grid);
        }
        
        @Override
        protected BinaryGrid build(final BinaryGrid grid, final boolean dynamic, final boolean unchecked) {
            final int rowCount = grid.getRowCount();
            final int columnCount = grid.getColumnCount();
            // Offsets are the negated first indices. For example, first row -3 gives offset 3, so
            // row -3 lands at storage row 0, the same rule bounds() uses.
            final int rowOffset = -grid.getFirstRow();
            final int columnOffset = -grid.getFirstColumn();
            final BinaryGrid copy;
            
            if (dynamic)
                copy = new DynamicBinaryGrid(rowCount, columnCount, rowOffset, columnOffset);
            else if (unchecked)
                copy = new UncheckedFixedBinaryGrid(rowCount, columnCount, rowOffset, columnOffset);
            else // Checked
                copy = new CheckedFixedBinaryGrid(rowCount, columnCount, rowOffset, columnOffset);
            
            // The default is copied before the cells, so the copy reads the same value outside its
            // bounds. The traversal then overwrites each cell it visits.
            copy.resetValues(grid.getDefaultValue());
            // The one-argument traverse walks the source's cells and writes each one into the copy
            // at the same coordinates. These coordinates lie inside the copy, because it was given
            // the source's counts and offsets.
            grid.traverse(new PreservingBinaryGridCellOperation() {
                @Override
                public void process(final int row, final int col, final boolean value) {
                    copy.set(row, col, value);
                }
            });
            
            return copy;
        }
    }
    
    public static final class DoubleGridDuplicator extends DataGridDuplicator<DoubleGrid> {
        public DoubleGridDuplicator(final DoubleGrid grid) {
            super(grid);
        }
        
        @Override
        protected DoubleGrid build(final DoubleGrid grid, final boolean dynamic, final boolean unchecked) {
            final int rowCount = grid.getRowCount();
            final int columnCount = grid.getColumnCount();
            final int rowOffset = -grid.getFirstRow();
            final int columnOffset = -grid.getFirstColumn();
            final DoubleGrid copy;
            
            if (dynamic)
                copy = new DynamicDoubleGrid(rowCount, columnCount, rowOffset, columnOffset);
            else if (unchecked)
                copy = new UncheckedFixedDoubleGrid(rowCount, columnCount, rowOffset, columnOffset);
            else // Checked
                copy = new CheckedFixedDoubleGrid(rowCount, columnCount, rowOffset, columnOffset);
            
            copy.resetValues(grid.getDefaultValue());
            grid.traverse(new PreservingDoubleGridCellOperation() {
                @Override
                public void process(final int row, final int col, final double value) {
                    copy.set(row, col, value);
                }
            });
            
            return copy;
        }
    }
    
    public static final class FloatGridDuplicator extends DataGridDuplicator<FloatGrid> {
        public FloatGridDuplicator(final FloatGrid grid) {
            super(grid);
        }
        
        @Override
        protected FloatGrid build(final FloatGrid grid, final boolean dynamic, final boolean unchecked) {
            final int rowCount = grid.getRowCount();
            final int columnCount = grid.getColumnCount();
            final int rowOffset = -grid.getFirstRow();
            final int columnOffset = -grid.getFirstColumn();
            final FloatGrid copy;
            
            if (dynamic)
                copy = new DynamicFloatGrid(rowCount, columnCount, rowOffset, columnOffset);
            else if (unchecked)
                copy = new UncheckedFixedFloatGrid(rowCount, columnCount, rowOffset, columnOffset);
            else // Checked
                copy = new CheckedFixedFloatGrid(rowCount, columnCount, rowOffset, columnOffset);
            
            copy.resetValues(grid.getDefaultValue());
            grid.traverse(new PreservingFloatGridCellOperation() {
                @Override
                public void process(final int row, final int col, final float value) {
                    copy.set(row, col, value);
                }
            });
            
            return copy;
        }
    }
    
    public static final class UniversalGridDuplicator<T> extends DataGridDuplicator<UniversalGrid<T>> {
        public UniversalGridDuplicator(final UniversalGrid<T> grid) {
            super(grid);
        }

        @Override
        protected UniversalGrid<T> build(final UniversalGrid<T> grid, final boolean dynamic, final boolean unchecked) {
            final int rowCount = grid.getRowCount();
            final int columnCount = grid.getColumnCount();
            final int rowOffset = -grid.getFirstRow();
            final int columnOffset = -grid.getFirstColumn();
            final UniversalGrid<T> copy;
            
            if (dynamic)
                copy = new DynamicUniversalGrid<T>(rowCount, columnCount, rowOffset, columnOffset);
            else if (unchecked)
                copy = new UncheckedFixedUniversalGrid<T>(rowCount, columnCount, rowOffset, columnOffset);
            else // Checked
                copy = new CheckedFixedUniversalGrid<T>(rowCount, columnCount, rowOffset, columnOffset);
            
            // The object copy is built like the primitive ones, using resetReferences with the
            // source's default object in place of resetValues.
            copy.resetReferences(grid.getDefaultObject());
            grid.traverse(new PreservingUniversalGridCellOperation<T>() {
                @Override
                public void process(int row, int col, T object) {
                    copy.set(row, col, object);
                }
            });
            
            return copy;
        }
    }
    
    /**
     * The new grid takes the map's first and last row and column as its bounds.
     */
    public static DataGridBuilder map(final GridMap map) {
        return bounds(map.getFirstRow(), map.getFirstColumn(), map.getLastRow(), map.getLastColumn());
    }
    
    public static BinaryGridDuplicator grid(final BinaryGrid grid) {
        return new BinaryGridDuplicator(grid);
    }
    
    public static FloatGridDuplicator grid(final FloatGrid grid) {
        return new FloatGridDuplicator(grid);
    }
    
    public static DoubleGridDuplicator grid(final DoubleGrid grid) {
        return new DoubleGridDuplicator(grid);
    }
    
    public static<T> UniversalGridDuplicator<T> grid(final UniversalGrid<T> grid) {
        return new UniversalGridDuplicator<T>(grid);
    }
    
    /**
     * Zero rows and columns with zero offsets.
     */
    public static DataGridBuilder empty() {
        return new DataGridBuilder(0, 0, 0, 0);
    }
    
    public static DataGridBuilder size(final int rows, final int cols, final int rowOffset, final int colOffset) {
        return new DataGridBuilder(rows, cols, rowOffset, colOffset);
    }
    
    public static DataGridBuilder bounds(final int firstRow, final int firstColumn,
                                         final int lastRow, final int lastColumn) {
        // Example: rows 2..5 give count 4 and offset -2; columns -1..1 give count 3 and offset 1.
        // If lastRow is below firstRow - 1, the count goes negative and the constructor rejects
        // it.
        return size(lastRow - firstRow + 1, lastColumn - firstColumn + 1, -firstRow, -firstColumn);
    }
    
    private final int rowCount;
    private final int columnCount;
    private final int rowOffset;
    private final int colOffset;
    
    /**
     * Both flags start false, so a plain build yields the checked fixed implementation.
     */
    private boolean dynamic = false;
    private boolean unchecked = false;
    
    private DataGridBuilder(final int rows, final int columns, final int rowOffset, final int colOffset) {
        // Zero counts are allowed for empty grids; only negative counts fail.
        if (rows < 0) throw new IllegalArgumentException("Illegal row count: " + rows);
        if (columns < 0) throw new IllegalArgumentException("Illegal column count: " + columns);
        
        this.rowCount = rows;
        this.columnCount = columns;
        this.rowOffset = rowOffset;
        this.colOffset = colOffset;
    }
    
    public DataGridBuilder dynamic() {
        return this.dynamic(true);
    }
    
    public DataGridBuilder dynamic(final boolean dynamic) {
        // Only turning the flag on is refused while the other is set. dynamic(false) always
        // passes, so dynamic(false) followed by unchecked(true) works.
        if (dynamic && this.unchecked)
            throw new IllegalStateException("Unchecked data grids cannot be dynamic");
        
        this.dynamic = dynamic;
        return this;
    }
    
    public DataGridBuilder unchecked() {
        return this.unchecked(true);
    }
    
    public DataGridBuilder unchecked(final boolean unchecked) {
        if (unchecked && this.dynamic)
            throw new IllegalStateException("Dynamic data grids cannot be unchecked");
        
        this.unchecked = unchecked;
        return this;
    }
    
    public BinaryGrid buildBinary() {
        if (this.dynamic)
            return new DynamicBinaryGrid(this.rowCount, this.columnCount, this.rowOffset, this.colOffset);
        if (this.unchecked)
            return new UncheckedFixedBinaryGrid(this.rowCount, this.columnCount, this.rowOffset, this.colOffset);
        // Else -> Checked!
        return new CheckedFixedBinaryGrid(this.rowCount, this.columnCount, this.rowOffset, this.colOffset);
    }

    public BinaryGrid buildBinary(final boolean defaultValue) {
        // A false default skips the reset, treating false as the state of a freshly built grid.
        // DynamicBinaryGrid's constructor does start with a clear BitSet and a false default.
        if (defaultValue)
            return this.buildBinary().resetValues(defaultValue);
        return this.buildBinary();
    }
    
    public FloatGrid buildFloat() {
        if (this.dynamic)
            return new DynamicFloatGrid(rowCount, columnCount, rowOffset, colOffset);
        if (this.unchecked)
            return new UncheckedFixedFloatGrid(this.rowCount, this.columnCount, this.rowOffset, this.colOffset);
        // Else -> Checked!
        return new CheckedFixedFloatGrid(this.rowCount, this.columnCount, this.rowOffset, this.colOffset);
    }
    
    public FloatGrid buildFloat(final float defaultValue) {
        // Since -0.0f == 0.0f, a negative zero also skips the reset. NaN compares unequal, so it
        // triggers resetValues.
        if (defaultValue == 0.0f)
            return this.buildFloat();
        return this.buildFloat().resetValues(defaultValue);
    }
    
    public DoubleGrid buildDouble() {
        if (this.dynamic)
            return new DynamicDoubleGrid(rowCount, columnCount, rowOffset, colOffset);
        if (this.unchecked)
            return new UncheckedFixedDoubleGrid(this.rowCount, this.columnCount, this.rowOffset, this.colOffset);
        // Else -> Checked!
        return new CheckedFixedDoubleGrid(this.rowCount, this.columnCount, this.rowOffset, this.colOffset);
    }
    
    public DoubleGrid buildDouble(final double defaultValue) {
        // As with floats, -0.0 skips the reset and NaN does not.
        if (defaultValue == 0.0)
            return this.buildDouble();
        return this.buildDouble().resetValues(defaultValue);
    }
    
    public <T> UniversalGrid<T> build() {
        if (this.dynamic)
            return new DynamicUniversalGrid<T>(rowCount, columnCount, rowOffset, colOffset);
        if (this.unchecked)
            return new UncheckedFixedUniversalGrid<T>(this.rowCount, this.columnCount, this.rowOffset, this.colOffset);
        // Else -> Checked!
        return new CheckedFixedUniversalGrid<T>(this.rowCount, this.columnCount, this.rowOffset, this.colOffset);
    }
    
    /**
     * The Class argument only fixes T for the caller and is never read.
     */
    public <T> UniversalGrid<T> build(final Class<T> type) {
        return this.build();
    }
    
    public <T> UniversalGrid<T> build(final T defaultObject) {
        // A null default skips the reset and returns the grid as built.
        if (defaultObject == null)
            return this.build();
        return this.<T>build().resetReferences(defaultObject);
    }
    
    public <T> UniversalGrid<T> build(final Class<T> type, final T defaultObject) {
        return this.<T>build(defaultObject);
    }
    
    
    /**
     * Holds the source grid and the two flags, and build() hands all three to the subclass. Unlike
     * the builder, a flag here can only be turned on, never back off.
     */
    public abstract static class DataGridDuplicator<G extends DataGrid> {
        private final G grid;
        private boolean dynamic = false;
        private boolean unchecked = false;
        
        public DataGridDuplicator(final G grid) {
            this.grid = grid;
        }
        
        public final DataGridDuplicator<G> dynamic() {
            if (this.unchecked)
                throw new IllegalStateException("Unchecked data grids cannot be dynamic");
            this.dynamic = true;
            return this;
        }
        
        public final DataGridDuplicator<G> unchecked() {
            if (this.dynamic)
                throw new IllegalStateException("Dynamic data grids cannot be unchecked");
            this.unchecked = true;
            return this;
        }
        
        public final G build() {
            return this.build(this.grid, this.dynamic, this.unchecked);
        }
        
        protected abstract G build(final G grid, final boolean dynamic, final boolean unchecked);
    }

}
