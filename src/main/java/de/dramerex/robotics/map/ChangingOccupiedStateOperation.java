package de.dramerex.robotics.map;

/**
 * The occupied state operation specification.
 * 
 */
public interface ChangingOccupiedStateOperation {

	/**
	 * Processes the current occupied state of the grid cell at the specified position. This method gets called for each
	 * cell of the map area that is being traversed.
	 * 
	 * @param row
	 *            The row position.
	 * @param col
	 *            The column position.
	 * @param occupied
	 *            true if the current grid cell is occupied.
	 * @param free
	 *            true if the current grid cell is free.
	 * @return true if the grid cell shall be set occupied.
	 */
	public boolean process(int row, int col, boolean occupied, boolean free);
}
