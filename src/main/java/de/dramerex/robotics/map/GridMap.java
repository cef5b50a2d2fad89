package de.dramerex.robotics.map;

import de.dramerex.robotics.util.Position;

/**
 * A map of square grid cells addressed by row and column. Row and column bounds are inclusive, so
 * an empty map has a last row or column one less than the first. Rows run along world x and
 * columns along world y; cell (row, column) is centred at (row * gridSize, column * gridSize).
 */
public interface GridMap {

	/**
	 * The row and column of a grid cell.
	 */
	public static final class Coordinates {
		private final int row;
		private final int column;

		public Coordinates(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}
	}

	/**
	 * Gets the edge length of a grid cell.
	 * 
	 * @return the edge length of a grid cell in meters
	 */
	double getGridSize();

	int getFirstRow();

	int getFirstColumn();

	int getLastRow();

	int getLastColumn();

	int getRowCount();

	int getColumnCount();

	boolean isEmpty();

	/**
	 * Gets the bounds of this map.
	 * 
	 * @return the bounds, or {@link GridMapRegion#EMPTY} for an empty map
	 */
	GridMapRegion getBounds();

	void setBounds(GridMapRegion region);

	void setBounds(int firstRow, int firstColumn, int lastRow, int lastColumn);

	/**
	 * Grows the bounds of this map to cover the specified region.
	 * 
	 * @param region
	 *            the region to cover
	 */
	void extend(GridMapRegion region);

	/**
	 * Grows the bounds of this map to cover the specified cell.
	 * 
	 * @param row
	 *            the row index
	 * @param col
	 *            the column index
	 */
	void extend(int row, int col);

	void extend(int firstRow, int firstCol, int lastRow, int lastCol);

	/**
	 * Gets the world coordinates of the centre of the specified cell.
	 * 
	 * @param row
	 *            the row index
	 * @param column
	 *            the column index
	 * @return the centre of the cell in meters
	 */
	Position getWorldCoordinates(int row, int column);

	/**
	 * Gets the cell containing the specified world coordinates.
	 * 
	 * @param x
	 *            the x coordinate in meters
	 * @param y
	 *            the y coordinate in meters
	 * @return the row and column of the cell
	 */
	Coordinates getMapCoordinates(double x, double y);

	boolean isInside(int row, int col);

	boolean isInside(double x, double y);

	GridMap copy();
}
