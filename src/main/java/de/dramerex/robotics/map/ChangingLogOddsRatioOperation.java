package de.dramerex.robotics.map;

/**
 * The log odds ratio operation specification.
 * 
 */
public interface ChangingLogOddsRatioOperation {

	/**
	 * Processes the current log odds ratio value of the grid cell at the specified position. This method gets called
	 * for each cell of the map area that is being traversed.
	 * 
	 * @param row
	 *            The row position.
	 * @param col
	 *            The column position.
	 * @param logOddsRatio
	 *            The current log odds ratio value of the grid cell to process.
	 * @return The new log odds ratio value to set.
	 */
	public double process(int row, int col, double logOddsRatio);
}
