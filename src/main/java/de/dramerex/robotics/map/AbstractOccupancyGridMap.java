package de.dramerex.robotics.map;

/**
 * An abstract occupancy grid map.
 * 
 */
public abstract class AbstractOccupancyGridMap extends AbstractGridMap implements OccupancyGridMap {

	private static final long serialVersionUID = 4211932384451406092L;

	/**
	 * Creates a new occupancy grid map.
	 * 
	 * @param gridSize
	 *            The size of a grid cell in meters.
	 * @param firstRow
	 *            The index of the first row.
	 * @param firstColumn
	 *            The index of the first column.
	 * @param lastRow
	 *            The index of the last row.
	 * @param lastColumn
	 *            The index of the last column.
	 */
	public AbstractOccupancyGridMap(double gridSize, int firstRow, int firstColumn, int lastRow, int lastColumn) {
		super(gridSize, firstRow, firstColumn, lastRow, lastColumn);
	}

	/**
	 * Transforms a cell map value to a log odds ratio.
	 * 
	 * @param occupancy
	 *            A cell map value.
	 * @return A log odds ratio.
	 */
	public static double occupancyToLogOddsRatio(double occupancy) {
		// Logit of the occupancy: 0.5 gives 0, 0.9 gives ln 9 ≈ 2.197, 0.1 gives ≈ -2.197. 0 gives
		// negative infinity and 1 gives positive infinity, because double division by zero yields
		// infinity. Inputs outside 0..1 make the ratio negative, so the result is NaN.
		return Math.log(occupancy / (1 - occupancy));
	}

	/**
	 * Transforms a log odds ratio to a cell map value.
	 * 
	 * @param logOddsRatio
	 *            A log odds ratio.
	 * @return A cell map value.
	 */
	public static double logOddsRatioToOccupancy(double logOddsRatio) {
		// Inverse of occupancyToLogOddsRatio: 0 gives 0.5 and ln 9 gives 0.9. Positive infinity
		// (or an exp overflow) gives exactly 1, and negative infinity gives exactly 0.
		return 1 - 1 / (1 + Math.exp(logOddsRatio));
	}

	/**
	 * Determines whether the specified position is occupied by an obstacle.
	 * 
	 * @param x
	 *            The x coordinate of the position to check.
	 * @param y
	 *            The y coordinate of the position to check.
	 * @return true if the specified position is occupied
	 */
	@Override
	public final boolean isOccupied(double x, double y) {
		Coordinates mapCoords = getMapCoordinates(x, y);
		return isOccupied(mapCoords.getRow(), mapCoords.getColumn());
	}

	/**
	 * Determines whether the specified position is free.
	 * 
	 * @param x
	 *            The x coordinate of the position to check.
	 * @param y
	 *            The y coordinate of the position to check.
	 * @return true if the specified position is free
	 */
	@Override
	public final boolean isFree(double x, double y) {
		Coordinates mapCoords = getMapCoordinates(x, y);
		return isFree(mapCoords.getRow(), mapCoords.getColumn());
	}

	@Override
	public final boolean isUnknown(double x, double y) {
		Coordinates mapCoords = getMapCoordinates(x, y);
		return isUnknown(mapCoords.getRow(), mapCoords.getColumn());
	}

	@Override
	public boolean isOccupied(int row, int col) {
		// The thresholds split values into occupied (above 0.9), free (below 0.1) and unknown (0.1
		// to 0.9 inclusive), with no overlap. A NaN occupancy fails all three tests.
		if (getOccupancy(row, col) > 0.9) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isFree(int row, int col) {
		if (getOccupancy(row, col) < 0.1) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isUnknown(int row, int col) {
		double value = getOccupancy(row, col);
		// Both bounds are inclusive, so exactly 0.9 and exactly 0.1 count as unknown and as
		// neither occupied nor free.
		if (value <= 0.9 && value >= 0.1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Gets the occupancy value of the specified position. The occupancy value will be in range of 0 (free) ... 1
	 * (occupied). An occupancy value of 0.5 usually means that the cell is not explored, yet.
	 * 
	 * @param x
	 *            The x coordinate of the position to check.
	 * @param y
	 *            The y coordinate of the position to check.
	 * @return The occupancy value of the specified position.
	 */
	@Override
	public final double getOccupancy(double x, double y) {
		Coordinates mapCoords = getMapCoordinates(x, y);
		return getOccupancy(mapCoords.getRow(), mapCoords.getColumn());
	}

	/**
	 * Gets the log odds ratio value of the specified position. The log odds ratio value will be in range of -infinity
	 * (free) ... infinity (occupied). A log odds ratio value of 0 usually means that the cell is not explored, yet.
	 * 
	 * @param x
	 *            The x coordinate of the position to check.
	 * @param y
	 *            The y coordinate of the position to check.
	 * @return The log odds ratio value of the specified position.
	 */
	@Override
	public final double getLogOddsRatio(double x, double y) {
		Coordinates mapCoords = getMapCoordinates(x, y);
		return getLogOddsRatio(mapCoords.getRow(), mapCoords.getColumn());
	}

	/**
	 * Gets the log odds ratio value of the specified grid cell. The log odds ratio value will be in range of -infinity
	 * (free) ... infinity (occupied).
	 * 
	 * @param row
	 *            The row position to check.
	 * @param col
	 *            The column position to check.
	 * @return The log odds ratio value of the specified grid cell.
	 */
	@Override
	public double getLogOddsRatio(int row, int col) {
		return occupancyToLogOddsRatio(getOccupancy(row, col));
	}

	/**
	 * Sets the obstacle state of the specified position.<br>
	 * Note that the map will be extended automatically, if the specified position lies outside the boundaries of the
	 * current map.
	 * 
	 * @param x
	 *            The x coordinate.
	 * @param y
	 *            The y coordinate.
	 * @param occupied
	 *            true if the cell is occupied
	 */
	@Override
	public void setOccupied(double x, double y, boolean occupied) {
		Coordinates mapCoords = getMapCoordinates(x, y);
		setOccupied(mapCoords.getRow(), mapCoords.getColumn(), occupied);
	}

	/**
	 * Sets the occupancy value of the specified position.<br>
	 * Note that the map will be extended automatically, if the specified position lies outside the boundaries of the
	 * current map.
	 * 
	 * @param x
	 *            The x coordinate.
	 * @param y
	 *            The y coordinate.
	 * @param value
	 *            The cell occupancy value to set (0 (free) ... 1 (occupied)).
	 */
	@Override
	public void setOccupancy(double x, double y, double value) {
		Coordinates mapCoords = getMapCoordinates(x, y);
		setOccupancy(mapCoords.getRow(), mapCoords.getColumn(), value);
	}

	/**
	 * Sets the log odds ratio value of the specified position.<br>
	 * Note that the map will be extended automatically, if the specified position lies outside the boundaries of the
	 * current map.
	 * 
	 * @param x
	 *            The x coordinate.
	 * @param y
	 *            The y coordinate.
	 * @param value
	 *            The cell log odds ratio value to set (-infinity (free) ... infinity (occupied)).
	 */
	@Override
	public void setLogOddsRatio(double x, double y, double value) {
		Coordinates mapCoords = getMapCoordinates(x, y);
		setLogOddsRatio(mapCoords.getRow(), mapCoords.getColumn(), value);
	}

	/**
	 * Sets the obstacle state of the specified grid cell.<br>
	 * Note that the map will be extended automatically, if the specified position lies outside the boundaries of the
	 * current map.
	 * 
	 * @param row
	 *            The row position.
	 * @param col
	 *            The column position.
	 * @param occupied
	 *            true if the cell is occupied
	 */
	@Override
	public void setOccupied(int row, int col, boolean occupied) {
		// Occupied is stored as 1 (log odds positive infinity) and free as 0 (negative infinity).
		// The unknown state cannot be set this way.
		setOccupancy(row, col, occupied ? 1 : 0);
	}

	/**
	 * Sets the log odds ratio value of the specified grid cell.<br>
	 * Note that the map will be extended automatically, if the specified position lies outside the boundaries of the
	 * current map.
	 * 
	 * @param row
	 *            The row position.
	 * @param col
	 *            The column position.
	 * @param logOddsRatio
	 *            The cell log odds ratio value to set (-infinity (free) ... infinity (occupied)).
	 */
	@Override
	public void setLogOddsRatio(int row, int col, double logOddsRatio) {
		// Routing through setOccupancy lets a subclass that stores only occupancy receive log-odds
		// writes.
		setOccupancy(row, col, logOddsRatioToOccupancy(logOddsRatio));
	}

	@Override
	public GridMapRegion changeRegion(final OccupancyGridMap map, GridMapRegion region) {
		// Reads the source map by the same row and column, so both maps must share one index
		// space. Every cell of the region is overwritten, and the region is returned unchanged.
		traverseOccupancies(new ChangingOccupancyOperation() {

			@Override
			public double process(int row, int col, double occupancy) {
				return map.getOccupancy(row, col);
			}
		}, region.getFirstRow(), region.getFirstColumn(), region.getLastRow(), region.getLastColumn());
		return region;
	}

	@Override
	public void traverseOccupiedStates(PreservingOccupiedStateOperation operation) {
		traverseOccupiedStates(operation, getFirstRow(), getFirstColumn(), getLastRow(), getLastColumn());
	}

	@Override
	public void traverseOccupiedStates(final PreservingOccupiedStateOperation operation, int firstRow, int firstCol, int lastRow, int lastCol) {
		traverseOccupancies(new PreservingOccupancyOperation() {

			@Override
			public void process(int row, int col, double occupancy) {
				// The flags use the same thresholds as isOccupied and isFree. A cell with both
				// flags false is unknown.
				operation.process(row, col, occupancy > 0.9, occupancy < 0.1);
			}
		}, firstRow, firstCol, lastRow, lastCol);
	}

	@Override
	public void traverseOccupiedStates(ChangingOccupiedStateOperation operation) {
		traverseOccupiedStates(operation, getFirstRow(), getFirstColumn(), getLastRow(), getLastColumn());
	}

	@Override
	public void traverseOccupiedStates(final ChangingOccupiedStateOperation operation, int firstRow, int firstCol, int lastRow, int lastCol) {
		traverseOccupancies(new ChangingOccupancyOperation() {

			@Override
			public double process(int row, int col, double occupancy) {
				// The result collapses to 1.0 or 0.0, so every traversed cell loses any
				// intermediate value, including unknown ones the operation did not mean to change.
				boolean newOccupied = operation.process(row, col, occupancy > 0.9, occupancy < 0.1);
				return newOccupied ? 1.0 : 0.0;
			}
		}, firstRow, firstCol, lastRow, lastCol);
	}

	@Override
	public void traverseOccupancies(PreservingOccupancyOperation operation) {
		traverseOccupancies(operation, getFirstRow(), getFirstColumn(), getLastRow(), getLastColumn());
	}

	@Override
	public void traverseOccupancies(PreservingOccupancyOperation operation, int firstRow, int firstCol, int lastRow, int lastCol) {
		// Both bounds are inclusive. The loop does nothing if the first index exceeds the last.
		for (int row = firstRow; row <= lastRow; row++) {
			for (int col = firstCol; col <= lastCol; col++) {
				double occupancy = getOccupancy(row, col);
				operation.process(row, col, occupancy);
			}
		}
	}

	@Override
	public void traverseOccupancies(ChangingOccupancyOperation operation) {
		traverseOccupancies(operation, getFirstRow(), getFirstColumn(), getLastRow(), getLastColumn());
	}

	@Override
	public void traverseOccupancies(ChangingOccupancyOperation operation, int firstRow, int firstCol, int lastRow, int lastCol) {
		for (int row = firstRow; row <= lastRow; row++) {
			for (int col = firstCol; col <= lastCol; col++) {
				// Every cell is written back through setOccupancy even if the value is unchanged,
				// so any side effect of that setter, such as extending the map, happens for each
				// cell.
				double occupancy = getOccupancy(row, col);
				double newOccupancy = operation.process(row, col, occupancy);
				setOccupancy(row, col, newOccupancy);
			}
		}
	}

	@Override
	public void traverseLogOddsRatios(PreservingLogOddsRatioOperation operation) {
		traverseLogOddsRatios(operation, getFirstRow(), getFirstColumn(), getLastRow(), getLastColumn());
	}

	@Override
	public void traverseLogOddsRatios(PreservingLogOddsRatioOperation operation, int firstRow, int firstCol, int lastRow, int lastCol) {
		for (int row = firstRow; row <= lastRow; row++) {
			for (int col = firstCol; col <= lastCol; col++) {
				double logOddsRatio = getLogOddsRatio(row, col);
				operation.process(row, col, logOddsRatio);
			}
		}
	}

	@Override
	public void traverseLogOddsRatios(ChangingLogOddsRatioOperation operation) {
		traverseLogOddsRatios(operation, getFirstRow(), getFirstColumn(), getLastRow(), getLastColumn());
	}

	@Override
	public void traverseLogOddsRatios(ChangingLogOddsRatioOperation operation, int firstRow, int firstCol, int lastRow, int lastCol) {
		for (int row = firstRow; row <= lastRow; row++) {
			for (int col = firstCol; col <= lastCol; col++) {
				// Each cell goes occupancy, then log odds, then back through setLogOddsRatio to
				// occupancy, so the stored value depends on the round trip through the two
				// conversions.
				double logOddsRatio = getLogOddsRatio(row, col);
				double newLogOddsRatio = operation.process(row, col, logOddsRatio);
				setLogOddsRatio(row, col, newLogOddsRatio);
			}
		}
	}

}
