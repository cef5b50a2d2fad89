package de.dramerex.robotics.map;

/**
 * The mask operation specification.
 * 
 */
public interface ChangingMaskOperation {

	/**
	 * Processes the current mask flag of the grid cell at the specified position. This method gets called for each cell
	 * of the map area that is being traversed.
	 * 
	 * @param row
	 *            The row position.
	 * @param col
	 *            The column position.
	 * @param currentMaskFlag
	 *            The current mask flag that is set for the current grid cell.
	 * @return The new mask flag to set.
	 */
	public boolean process(int row, int col, boolean currentMaskFlag);
}
