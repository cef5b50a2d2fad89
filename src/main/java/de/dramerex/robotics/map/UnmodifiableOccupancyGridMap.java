/*
 * Wraps an occupancy grid map so callers can read it through this object but cannot change it.
 * Each mutator overridden here throws UnsupportedOperationException with the same message instead
 * of reaching the wrapped map. The refused calls are row/column and x/y setters, bounds and extend
 * calls, changeRegion, and each traversal that takes a Changing... operation. Every method not
 * overridden keeps the behavior inherited from OccupancyGridMapDecorator. Only calls made through
 * this wrapper are refused: a caller holding the wrapped map itself can still modify it.
 */
package de.dramerex.robotics.map;

public class UnmodifiableOccupancyGridMap extends OccupancyGridMapDecorator<OccupancyGridMap> {

	public UnmodifiableOccupancyGridMap(OccupancyGridMap wrapped) {
		super(wrapped);
	}
	
	/**
	 * Returns this same instance instead of a new map, so a caller that copies and then tries to
	 * edit the result still gets UnsupportedOperationException.
	 */
	@Override
	public OccupancyGridMap copy() {
		return this;
	}
	

	/**
	 * Both setBounds forms are refused, so the extent cannot be changed through this wrapper.
	 */
	@Override
	public void setBounds(GridMapRegion region) {
		throw new UnsupportedOperationException("The occupancy grid map can not be modified");
	}
	
	@Override
	public void setBounds(int firstRow, int firstColumn, int lastRow, int lastColumn) {
		throw new UnsupportedOperationException("The occupancy grid map can not be modified");
	}
	
	/**
	 * All three extend overloads throw: the region form, the corner form and the single-cell form.
	 */
	@Override
	public void extend(GridMapRegion region) {
		throw new UnsupportedOperationException("The occupancy grid map can not be modified");
	}
	
	@Override
	public void extend(int firstRow, int firstCol, int lastRow,
			int lastCol) {
		throw new UnsupportedOperationException("The occupancy grid map can not be modified");
	}
	
	@Override
	public void extend(int row, int col) {
		throw new UnsupportedOperationException("The occupancy grid map can not be modified");
	}
	
	/**
	 * Cell writes by row and column are refused, whether given as a boolean, an occupancy or a
	 * log-odds ratio.
	 */
	@Override
	public void setOccupied(int row, int col, boolean occupied) {
		throw new UnsupportedOperationException("The occupancy grid map can not be modified");
	}
	
	@Override
	public void setOccupancy(int row, int col, double occupancy) {
		throw new UnsupportedOperationException("The occupancy grid map can not be modified");
	}
	
	@Override
	public void setLogOddsRatio(int row, int col, double logOddsRatio) {
		throw new UnsupportedOperationException("The occupancy grid map can not be modified");
	}
	
	/**
	 * The same three writes addressed by x/y coordinates instead of cell indices are refused too.
	 */
	@Override
	public void setOccupied(double x, double y, boolean occupied) {
		throw new UnsupportedOperationException("The occupancy grid map can not be modified");
	}
	
	@Override
	public void setOccupancy(double x, double y, double occupancy) {
		throw new UnsupportedOperationException("The occupancy grid map can not be modified");
	}
	
	@Override
	public void setLogOddsRatio(double x, double y, double logOddsRatio) {
		throw new UnsupportedOperationException("The occupancy grid map can not be modified");
	}
	
	
	/**
	 * changeRegion rewrites cells of the map it is called on, as FilteredOccupancyGridMap shows,
	 * so it is refused here as well.
	 */
	@Override
	public GridMapRegion changeRegion(OccupancyGridMap map, GridMapRegion region) {
		throw new UnsupportedOperationException("The occupancy grid map can not be modified");
	}
	
	
	/**
	 * A traversal with a Changing... operation writes the value the operation returns back into
	 * each cell, as OccupancyGridMapFilter relies on. Each whole-map and bounded form therefore
	 * throws before visiting any cell.
	 */
	@Override
	public void traverseOccupiedStates(ChangingOccupiedStateOperation operation) {
		throw new UnsupportedOperationException("The occupancy grid map can not be modified");
	}
	
	@Override
	public void traverseOccupiedStates(ChangingOccupiedStateOperation operation, 
			int firstRow, int firstCol, int lastRow, int lastCol) {
		throw new UnsupportedOperationException("The occupancy grid map can not be modified");
	}
	
	@Override
	public void traverseOccupancies(ChangingOccupancyOperation operation) {
		throw new UnsupportedOperationException("The occupancy grid map can not be modified");
	}
	
	@Override
	public void traverseOccupancies(ChangingOccupancyOperation operation,
			int firstRow, int firstCol, int lastRow, int lastCol) {
		throw new UnsupportedOperationException("The occupancy grid map can not be modified");
	}
	
	@Override
	public void traverseLogOddsRatios(ChangingLogOddsRatioOperation operation) {
		throw new UnsupportedOperationException("The occupancy grid map can not be modified");
	}
	
	@Override
	public void traverseLogOddsRatios(ChangingLogOddsRatioOperation operation,
			int firstRow, int firstCol, int lastRow, int lastCol) {
		throw new UnsupportedOperationException("The occupancy grid map can not be modified");
	}

}
