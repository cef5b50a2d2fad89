package de.dramerex.robotics.map;

/**
 * An abstract occupancy grid map that stores log odds ratios. Occupancies are converted from and
 * to the stored log odds ratios.
 * 
 */
public abstract class AbstractLogOddsGridMap extends AbstractOccupancyGridMap {

	private static final long serialVersionUID = 6170745427003915330L;

	/**
	 * Creates a new log odds grid map.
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
	public AbstractLogOddsGridMap(double gridSize, int firstRow, int firstColumn, int lastRow, int lastColumn) {
		super(gridSize, firstRow, firstColumn, lastRow, lastColumn);
	}

	/**
	 * Declared abstract again: the inherited versions route through the occupancy methods, which
	 * here route back through the log odds ratio methods.
	 */
	@Override
	public abstract double getLogOddsRatio(int row, int col);

	@Override
	public abstract void setLogOddsRatio(int row, int col, double logOddsRatio);

	@Override
	public double getOccupancy(int row, int col) {
		return logOddsRatioToOccupancy(getLogOddsRatio(row, col));
	}

	@Override
	public void setOccupancy(int row, int col, double occupancy) {
		setLogOddsRatio(row, col, occupancyToLogOddsRatio(occupancy));
	}

	@Override
	public GridMapRegion changeRegion(final OccupancyGridMap map, GridMapRegion region) {
		// Copies log odds ratios rather than occupancies, so large ratios do not round to an
		// occupancy of exactly 0 or 1 on the way.
		traverseLogOddsRatios(new ChangingLogOddsRatioOperation() {

			@Override
			public double process(int row, int col, double logOddsRatio) {
				return map.getLogOddsRatio(row, col);
			}
		}, region.getFirstRow(), region.getFirstColumn(), region.getLastRow(), region.getLastColumn());
		return region;
	}
}
