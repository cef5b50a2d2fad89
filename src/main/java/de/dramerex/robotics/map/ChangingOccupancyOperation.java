package de.dramerex.robotics.map;

/**
 * The occupancy operation specification.
 * 
 */
public interface ChangingOccupancyOperation {

	/**
	 * Processes the current occupancy value of the grid cell at the specified position. This method gets called for
	 * each cell of the map area that is being traversed.
	 * 
	 * @param row
	 *            The row position.
	 * @param col
	 *            The column position.
	 * @param currentOccupancy
	 *            The current occupancy value of the grid cell to process.
	 * @return The new occupancy value to set.
	 */
	public double process(int row, int col, double currentOccupancy);
}
