/*
 * Defines the contract for grid maps whose cells hold occupancy values, readable as a probability,
 * a log-odds ratio or an occupied/free/unknown state. Cells are addressed by row and column or by
 * world x and y. The traverse methods visit a full map or a rectangle. A Changing operation
 * returns a new value for the cell, while a Preserving operation only reads it.
 */
package de.dramerex.robotics.map;

public interface OccupancyGridMap extends GridMap {
	/**
	 * These are probability limits for free and occupied cells.
	 */
	public static final double THRESHOLD_FREE = 0.1;
	public static final double THRESHOLD_OCCUPIED = 0.9;
	/**
	 * 0.1/0.9 gives ln(1/9) ≈ -2.197, and 0.9/0.1 gives ln(9) ≈ +2.197. The two log-odds
	 * thresholds therefore sit symmetrically around 0.0, which stands for unknown.
	 */
	public static final double THRESHOLD_LOGODDS_FREE = Math.log(THRESHOLD_FREE / (1 - THRESHOLD_FREE));
	public static final double THRESHOLD_LOGODDS_OCCUPIED = Math.log(THRESHOLD_OCCUPIED / (1 - THRESHOLD_OCCUPIED));

	boolean isOccupied(int row, int col);
	
	boolean isOccupied(double x, double y);

	boolean isFree(int row, int col);

	boolean isFree(double x, double y);
	
	boolean isUnknown(int row, int col);
	
	boolean isUnknown(double x, double y);

	double getOccupancy(int row, int col);

	double getOccupancy(double x, double y);

	double getLogOddsRatio(int row, int col);

	double getLogOddsRatio(double x, double y);

	void setOccupied(int row, int col, boolean occupied);

	void setOccupied(double x, double y, boolean occupied);

	void setOccupancy(int row, int col, double occupancy);

	void setOccupancy(double x, double y, double occupied);
	
	void setLogOddsRatio(int row, int col, double logOddsRatio);

	void setLogOddsRatio(double x, double y, double logOddsRatio);
	
	/**
	 * The cells of the region are filled from the given map, and the region that was handled is
	 * returned.
	 */
	GridMapRegion changeRegion(OccupancyGridMap map, GridMapRegion region);
	
	void traverseOccupiedStates(PreservingOccupiedStateOperation op);

	void traverseOccupiedStates(PreservingOccupiedStateOperation op, int firstRow, int firstCol, int lastRow, int lastCol);

	void traverseOccupiedStates(ChangingOccupiedStateOperation op);

	void traverseOccupiedStates(ChangingOccupiedStateOperation op, int firstRow, int firstCol, int lastRow, int lastCol);

	void traverseOccupancies(PreservingOccupancyOperation op);

	void traverseOccupancies(PreservingOccupancyOperation op, int firstRow, int firstCol, int lastRow, int lastCol);

	void traverseOccupancies(ChangingOccupancyOperation op);

	void traverseOccupancies(ChangingOccupancyOperation op, int firstRow, int firstCol, int lastRow, int lastCol);

	void traverseLogOddsRatios(PreservingLogOddsRatioOperation op);
	
	void traverseLogOddsRatios(PreservingLogOddsRatioOperation op, int firstRow, int firstCol, int lastRow, int lastCol);

	void traverseLogOddsRatios(ChangingLogOddsRatioOperation op);

	void traverseLogOddsRatios(ChangingLogOddsRatioOperation op, int firstRow, int firstCol, int lastRow, int lastCol);
	
	@Override
	OccupancyGridMap copy();
}
