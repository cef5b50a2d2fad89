package de.dramerex.robotics.map;

import de.dramerex.robotics.datagrid.DataGridBuilder;

/**
 * Builder for creating {@link OccupancyGridMap}s.
 * 
 */
public final class OccupancyGridMapBuilder {

    /**
     * Creates a builder for an empty map.
     * 
     * @return the builder
     */
    public static OccupancyGridMapBuilder empty() {
        // Zero rows and columns pass the constructor's checks, which reject only negative counts,
        // so this yields a map with no cells.
        return size(0, 0, 0, 0);
    }

    /**
     * Creates a builder for a map of the given size and with the given offsets.
     * 
     * @param rows the number of rows
     * @param cols the number of columns
     * @param rowOffset the row offset
     * @param colOffset the column offset
     * @return the builder
     */
    public static OccupancyGridMapBuilder size(int rows, int cols, int rowOffset, int colOffset) {
        return new OccupancyGridMapBuilder(rows, cols, rowOffset, colOffset);
    }

    /**
     * Creates a builder for a map of the given bounds.
     * 
     * @param firstRow the first row
     * @param firstColumn the first column
     * @param lastRow the last row
     * @param lastColumn the last column
     * @return the builder
     */
    public static OccupancyGridMapBuilder bounds(int firstRow, int firstColumn,
            int lastRow, int lastColumn) {
        // Bounds are inclusive and the offset is the negated first index. Rows -2..3 give 6 rows
        // with row offset 2. If lastRow is firstRow - 1 the count is 0; anything lower makes the
        // constructor throw.
        return size(lastRow - firstRow + 1, lastColumn - firstColumn + 1,
                -firstRow, -firstColumn);
    }

    /**
     * Creates a builder for a map of the given bounds.
     * 
     * @param bounds the bounds
     * @return the builder
     */
    public static OccupancyGridMapBuilder bounds(GridMapRegion bounds) {
        return bounds(bounds.getFirstRow(), bounds.getFirstColumn(),
                bounds.getLastRow(), bounds.getLastColumn());
    }

    /**
     * Creates a builder for maps based on the given map. Use the {@link OccupancyGridMapDuplicator} to build
     * duplicates or submaps of an existing map.
     * 
     * @param map the map to create a duplicator for
     * @return the builder
     */
    public static OccupancyGridMapDuplicator map(OccupancyGridMap map) {
        return new OccupancyGridMapDuplicator(map);
    }

    /**
     * Chooses whether cells hold occupancy values or log odds ratios. Binary data ignores this
     * choice.
     */
    private static enum Representation {

        OCCUPANCY, LOG_ODDS_RATIO;
    }

    private static enum DataType {

        BOOLEAN, FLOAT, DOUBLE;
    }

    /**
     * Occupancy grids are filled with 0.5 up front. Log odds grids are built without a fill value,
     * so they take whatever default DataGridBuilder gives.
     */
    private static OccupancyGridMap buildMap(DataGridBuilder dataGridBuilder,
            Representation representation, DataType dataType, double gridSize) {
        if (dataType == DataType.DOUBLE) {
            if (representation == Representation.LOG_ODDS_RATIO) {
                return new DoubleDataLogOddsGridMap(gridSize,
                        dataGridBuilder.buildDouble());
            } else {
                return new DoubleDataOccupancyGridMap(gridSize,
                        dataGridBuilder.buildDouble(0.5));
            }
        } else if (dataType == DataType.FLOAT) {
            if (representation == Representation.LOG_ODDS_RATIO) {
                return new FloatDataLogOddsGridMap(gridSize,
                        dataGridBuilder.buildFloat());
            } else {
                return new FloatDataOccupancyGridMap(gridSize,
                        dataGridBuilder.buildFloat(0.5f));
            }
        } else if (dataType == DataType.BOOLEAN) {
            return new BinaryDataOccupancyGridMap(gridSize,
                    dataGridBuilder.buildBinary());
        } else {
            // Reached only if a DataType constant is added without a branch here.
            throw new IllegalStateException("Unknown data type");
        }
    }

    private final int rowCount;
    private final int columnCount;
    private final int rowOffset;
    private final int colOffset;
    /**
     * Defaults when no setter is called: cells of 0.1 m, fixed bounds, occupancy values, double
     * storage.
     */
    private double gridSize = 0.1;
    private boolean dynamic = false;
    private Representation representation = Representation.OCCUPANCY;
    private DataType dataType = DataType.DOUBLE;

    /**
     * Only the counts are checked; offsets may be any value, including negative ones.
     */
    private OccupancyGridMapBuilder(int rows, int columns, int rowOffset, int colOffset) {
        if (rows < 0) {
            throw new IllegalArgumentException("Illegal row count: " + rows);
        }
        if (columns < 0) {
            throw new IllegalArgumentException("Illegal column count: "
                    + columns);
        }
        this.rowCount = rows;
        this.columnCount = columns;
        this.rowOffset = rowOffset;
        this.colOffset = colOffset;
    }

    /**
     * Sets the size (side length) of a grid in this map.
     * 
     * @param gridSize The size in meters.
     * @return this builder
     */
    public OccupancyGridMapBuilder gridSize(double gridSize) {
        if (gridSize <= 0) {
            throw new IllegalArgumentException("The grid size must be greater than zero");
        }
        this.gridSize = gridSize;
        return this;
    }

    /**
     * Sets the dimensions of the map to be dynamically changeable.
     * 
     * @see #dynamic(boolean)
     * @return this builder
     */
    public OccupancyGridMapBuilder dynamic() {
        return dynamic(true);
    }

    /**
     * Sets the dimensions of the map to be dynamically changeable. This means that
     * upon accessing a grid cell that is outside the preconfigured area, the map can be
     * extended if no underlying grid region exists.
     * 
     * @param dynamic whether to make the map dynamic or not
     * @return this builder
     */
    public OccupancyGridMapBuilder dynamic(boolean dynamic) {
        this.dynamic = dynamic;
        return this;
    }

    /**
     * Configures a {@link OccupancyGridMap} storing occupancies.
     * 
     * @return this builder
     */
    public OccupancyGridMapBuilder occupancies() {
        this.representation = Representation.OCCUPANCY;
        return this;
    }

    /**
     * Configures a {@link OccupancyGridMap} storing log odds ratios.
     * 
     * @return this builder
     */
    public OccupancyGridMapBuilder logOddsRatios() {
        this.representation = Representation.LOG_ODDS_RATIO;
        return this;
    }

    /**
     * Configures a binary {@link OccupancyGridMap}.
     * 
     * @return this builder
     */
    public OccupancyGridMapBuilder binaryData() {
        this.dataType = DataType.BOOLEAN;
        return this;
    }

    /**
     * Configures a float {@link OccupancyGridMap}.
     * 
     * @return this builder
     */
    public OccupancyGridMapBuilder floatData() {
        this.dataType = DataType.FLOAT;
        return this;
    }

    /**
     * Configures a double {@link OccupancyGridMap}.
     * 
     * @return this builder
     */
    public OccupancyGridMapBuilder doubleData() {
        this.dataType = DataType.DOUBLE;
        return this;
    }

    /**
     * Creates a {@link OccupancyGridMap} with the configured properties.
     * 
     * @return the map
     */
    public OccupancyGridMap buildMap() {
        // A new DataGridBuilder is made on every call, so one builder can produce several maps
        // from its current settings.
        DataGridBuilder dataGridBuilder = DataGridBuilder
                .size(rowCount, columnCount, rowOffset, colOffset);
        if (dynamic) {
            dataGridBuilder.dynamic();
        }
        return buildMap(dataGridBuilder, representation, dataType, gridSize);
    }

    /**
     * Builder for {@link OccupancyGridMap}s that are based on existing ones. This builder can be used to
     * either {@link #buildMap() duplicate the whole map} or to {@link #buildSubmap(int, int, int, int) build submaps} of
     * the duplicated one.
     * 
     */
    public static class OccupancyGridMapDuplicator {

        /**
         * The representation and data type start as occupancy and double whatever the source map
         * uses. Set them again if the copy should match the source.
         */
        private OccupancyGridMap map;
        private boolean dynamic = false;
        private boolean unmodifieable = false;
        private Representation representation = Representation.OCCUPANCY;
        private DataType dataType = DataType.DOUBLE;

        /**
         * Only the reference is kept. The source is read when buildMap or buildSubmap runs, so
         * changes made before then show up in the result.
         */
        public OccupancyGridMapDuplicator(OccupancyGridMap map) {
            this.map = map;
        }

        /**
         * Sets the dimensions of the map to be dynamically changeable.
         * 
         * @return this builder
         */
        public OccupancyGridMapDuplicator dynamic() {
            this.dynamic = true;
            return this;
        }

        /**
         * Sets the map to be unmodifiable after its creation.
         * 
         * @return this builder
         */
        public OccupancyGridMapDuplicator unmodifiable() {
            this.unmodifieable = true;
            return this;
        }

        /**
         * Configures a {@link OccupancyGridMap} storing occupancies.
         * 
         * @return this builder
         */
        public OccupancyGridMapDuplicator occupancies() {
            this.representation = Representation.OCCUPANCY;
            return this;
        }

        /**
         * Configures a {@link OccupancyGridMap} storing log odds ratios.
         * 
         * @return this builder
         */
        public OccupancyGridMapDuplicator logOddsRatios() {
            this.representation = Representation.LOG_ODDS_RATIO;
            return this;
        }

        /**
         * Configures a binary {@link OccupancyGridMap}.
         * 
         * @return this builder
         */
        public OccupancyGridMapDuplicator binaryData() {
            this.dataType = DataType.BOOLEAN;
            return this;
        }

        /**
         * Configures a float {@link OccupancyGridMap}.
         * 
         * @return this builder
         */
        public OccupancyGridMapDuplicator floatData() {
            this.dataType = DataType.FLOAT;
            return this;
        }

        /**
         * Configures a double {@link OccupancyGridMap}.
         * 
         * @return this builder
         */
        public OccupancyGridMapDuplicator doubleData() {
            this.dataType = DataType.DOUBLE;
            return this;
        }

        /**
         * Creates a {@link OccupancyGridMap} that is a duplicate of the one configured.
         * 
         * @return the map
         */
        public OccupancyGridMap buildMap() {
            // Bounds and grid size come from the source map, while the storage kind comes from
            // this duplicator's settings.
            OccupancyGridMap duplicate;
            DataGridBuilder dataGridBuilder = DataGridBuilder
                    .bounds(map.getFirstRow(), map.getFirstColumn(),
                            map.getLastRow(), map.getLastColumn());
            dataGridBuilder.dynamic(dynamic);
            duplicate = OccupancyGridMapBuilder.buildMap(dataGridBuilder, representation, dataType,
                    map.getGridSize());
            // Data is copied before any wrapping, because the unmodifiable wrapper would no longer
            // accept the write.
            duplicate.changeRegion(map, map.getBounds());
            if (unmodifieable) {
                return new UnmodifiableOccupancyGridMap(duplicate);
            } else {
                return duplicate;
            }
        }

        /**
         * Creates a {@link OccupancyGridMap} that is a duplicate of the given region inside the configured map.
         *
         * @param region the region to duplicate
         * @return the map containing duplicated data
         */
        public OccupancyGridMap buildSubmap(GridMapRegion region) {
            OccupancyGridMap submap;
            // The new grid spans only the requested region, not the whole source map.
            DataGridBuilder dataGridBuilder = DataGridBuilder
                    .bounds(region.getFirstRow(), region.getFirstColumn(),
                            region.getLastRow(), region.getLastColumn());
            dataGridBuilder.dynamic(dynamic);
            submap = OccupancyGridMapBuilder.buildMap(dataGridBuilder, representation, dataType,
                    map.getGridSize());
            // Cells of the region are copied from the source into the empty submap.
            submap.changeRegion(map, region);
            if (unmodifieable) {
                return new UnmodifiableOccupancyGridMap(submap);
            } else {
                return submap;
            }
        }

        /**
         * Creates a {@link OccupancyGridMap} that is a duplicate of the given region inside the configured map.
         * 
         * @param firstRow the first row of the region
         * @param firstColumn the first column of the region
         * @param lastRow the last row of the region
         * @param lastColumn the last column of the region
         * @return the map containing duplicated data
         */
        public OccupancyGridMap buildSubmap(int firstRow, int firstColumn, int lastRow, int lastColumn) {
            return buildSubmap(GridMapRegion.ofBounds(firstRow, firstColumn, lastRow, lastColumn));
        }
    }
}
