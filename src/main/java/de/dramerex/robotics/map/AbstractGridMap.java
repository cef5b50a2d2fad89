package de.dramerex.robotics.map;

import java.io.Serializable;

import de.dramerex.robotics.util.Position;

/**
 * Keeps the grid size and the bounds of a grid map. Subclasses store the cell data and call one of
 * the {@code extend} methods after writing, so that the bounds cover every written cell.
 */
public abstract class AbstractGridMap implements GridMap, Serializable {

	private static final long serialVersionUID = -2496471958245212447L;

	private final double gridSize;

	private int firstRow;
	private int firstColumn;
	private int lastRow;
	private int lastColumn;

	/**
	 * Creates a new grid map.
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
	public AbstractGridMap(double gridSize, int firstRow, int firstColumn, int lastRow, int lastColumn) {
		this.gridSize = gridSize;
		this.firstRow = firstRow;
		this.firstColumn = firstColumn;
		this.lastRow = lastRow;
		this.lastColumn = lastColumn;
	}

	@Override
	public double getGridSize() {
		return gridSize;
	}

	@Override
	public int getFirstRow() {
		return firstRow;
	}

	@Override
	public int getFirstColumn() {
		return firstColumn;
	}

	@Override
	public int getLastRow() {
		return lastRow;
	}

	@Override
	public int getLastColumn() {
		return lastColumn;
	}

	@Override
	public int getRowCount() {
		return lastRow - firstRow + 1;
	}

	@Override
	public int getColumnCount() {
		return lastColumn - firstColumn + 1;
	}

	@Override
	public boolean isEmpty() {
		return lastRow < firstRow || lastColumn < firstColumn;
	}

	@Override
	public GridMapRegion getBounds() {
		// Inverted bounds give GridMapRegion.EMPTY.
		return GridMapRegion.ofBounds(firstRow, firstColumn, lastRow, lastColumn);
	}

	@Override
	public void setBounds(GridMapRegion region) {
		// The empty region holds 0, 0 -> -1, -1, so it makes this map empty.
		setBounds(region.getFirstRow(), region.getFirstColumn(), region.getLastRow(), region.getLastColumn());
	}

	@Override
	public void setBounds(int firstRow, int firstColumn, int lastRow, int lastColumn) {
		this.firstRow = firstRow;
		this.firstColumn = firstColumn;
		this.lastRow = lastRow;
		this.lastColumn = lastColumn;
	}

	@Override
	public void extend(GridMapRegion region) {
		if (!region.isEmpty()) {
			extend(region.getFirstRow(), region.getFirstColumn(), region.getLastRow(), region.getLastColumn());
		}
	}

	@Override
	public void extend(int row, int col) {
		extend(row, col, row, col);
	}

	@Override
	public void extend(int firstRow, int firstCol, int lastRow, int lastCol) {
		// An empty range changes nothing; an empty map takes the range as its bounds.
		if (lastRow < firstRow || lastCol < firstCol) {
			return;
		}
		if (isEmpty()) {
			setBounds(firstRow, firstCol, lastRow, lastCol);
		} else if (firstRow < this.firstRow || firstCol < this.firstColumn || lastRow > this.lastRow || lastCol > this.lastColumn) {
			setBounds(Math.min(firstRow, this.firstRow), Math.min(firstCol, this.firstColumn),
					Math.max(lastRow, this.lastRow), Math.max(lastCol, this.lastColumn));
		}
	}

	@Override
	public Position getWorldCoordinates(int row, int column) {
		return new Position(row * gridSize, column * gridSize);
	}

	@Override
	public Coordinates getMapCoordinates(double x, double y) {
		// Rounding picks the cell whose centre is nearest, since cell centres lie on multiples of
		// the grid size.
		return new Coordinates((int) Math.round(x / gridSize), (int) Math.round(y / gridSize));
	}

	@Override
	public boolean isInside(int row, int col) {
		return row >= firstRow && row <= lastRow && col >= firstColumn && col <= lastColumn;
	}

	@Override
	public boolean isInside(double x, double y) {
		Coordinates mapCoords = getMapCoordinates(x, y);
		return isInside(mapCoords.getRow(), mapCoords.getColumn());
	}
}
