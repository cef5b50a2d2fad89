package de.dramerex.robotics.map;

/**
 * Square window of (2 * distance + 1) cells per side around a center cell, stored as a
 * two-dimensional ring buffer. Moving the center clears only the rows and columns that leave the
 * window instead of shifting the stored values. Cells outside the window read as 0.0 log odds
 * (unknown).
 */
public class LocalLogOddsGridMap extends AbstractLogOddsGridMap {
	private static final long serialVersionUID = -3835305337964460810L;

	private final double[] values;
	private int rowOffset; // the difference from external row indices to internal row indices
	private int colOffset; // the difference from external column indices to internal column indices
	private int internalRowOffset;
	private int internalColOffset;
	private int centerRow;
	private int centerColumn;
	
	public LocalLogOddsGridMap(double gridSize, double radius) {
		this(gridSize, radius, 0, 0);
	}
	
	public LocalLogOddsGridMap(double gridSize, double radius, double x, double y) {
		// The center is rounded to the nearest cell and the radius is rounded up, so the window
		// covers at least the radius. Example: gridSize 0.5 and radius 1.2 give distance 3, a 7 x
		// 7 window.
		this(gridSize, (int)Math.round(x / gridSize), (int)Math.round(y / gridSize), (int)Math.ceil(radius / gridSize));
	}

	public LocalLogOddsGridMap(double gridSize, int row, int column, int distance) {
		super(gridSize, row - distance, column - distance, row + distance, column + distance);
		
		// The array size must match the inclusive bounds passed to super, because indexing uses
		// getRowCount() and getColumnCount() as the ring lengths.
		values = new double[(2 * distance + 1) * (2 * distance + 1)];
		centerRow = row;
		centerColumn = column;
		// rowOffset stays equal to -getFirstRow(), so row + rowOffset lies in [0, rowCount) for
		// every row inside the window.
		rowOffset = -getFirstRow();
		colOffset = -getFirstColumn();
	}
	
	public LocalLogOddsGridMap(LocalLogOddsGridMap other) {
		super(other.getGridSize(), other.getFirstRow(), other.getFirstColumn(), other.getLastRow(), other.getLastColumn());
		
		// The offsets are copied along with the array because the values keep their rotated
		// layout.
		values = other.values.clone();
		centerRow = other.centerRow;
		centerColumn = other.centerColumn;
		rowOffset = other.rowOffset;
		colOffset = other.colOffset;
		internalRowOffset = other.internalRowOffset;
		internalColOffset = other.internalColOffset;
	}
	
	public int getCenterRow() {
		return centerRow;
	}
	
	public int getCenterColumn() {
		return centerColumn;
	}
	
	/**
	 * Moves the center of the logodds grid map to (x, y).
	 *
	 * If the new center lies inside the current map,
	 * values previously assigned to unchanged coordinates are reused.
	 * Otherwise those values are reset to 0.0 (unknown state).
	 */
	public void moveCenterTo(double x, double y) {
		Coordinates cell = getMapCoordinates(x, y);
		moveCenterTo(cell.getRow(), cell.getColumn());
	}
	
	/**
	 * Moves the center of the logodds grid map to (row, column).
	 *
	 * If the new center lies inside the current map,
	 * values previously assigned to unchanged coordinates are reused.
	 * Otherwise those values are reset to 0.0 (unknown state).
	 */
	public void moveCenterTo(int row, int column) {
		if (row == centerRow && column == centerColumn) return;
		
		if (row != centerRow || column != centerColumn) {
			int rowMove = row - centerRow;
			int columnMove = column - centerColumn;
			
			// Only a move shorter than the window in both axes leaves cells that stay inside it. A
			// longer move shares no cells, so everything is cleared.
			if (Math.abs(rowMove) < getRowCount() && Math.abs(columnMove) < getColumnCount()) {
				if (rowMove > 0) {	// Remove unused probabilities at first rows
					for (int i = 0; i < rowMove; i++) {
						// These are the ring slots of the rows about to leave the window, computed
						// with the old bounds. rowOffset + internalRowOffset stays the same modulo
						// rowCount, so these same slots hold the new rows entering at the far end.
						// That is why they are zeroed.
						int internalRow = (getFirstRow() + i + rowOffset + internalRowOffset) % getRowCount();
						for (int j = 0; j < getColumnCount(); j++) values[internalRow * getColumnCount() + j] = 0.0;
					}
					
					// Keeps the offset in [0, rowCount).
					internalRowOffset = (internalRowOffset + rowMove) % getRowCount();
				} else if (rowMove < 0) {	// Remove unused probabilities at last rows
					for (int i = 0; i > rowMove; i--) {
						int internalRow = (getLastRow() + i + rowOffset + internalRowOffset) % getRowCount();
						for (int j = 0; j < getColumnCount(); j++) values[internalRow * getColumnCount() + j] = 0.0;
					}
					
					// Java's % keeps the sign of a negative operand, so the offset is wrapped back
					// up instead. Example: with 7 rows, offset 2 and a move of -4 give -2, which
					// wraps to 5.
					internalRowOffset += rowMove;
					while (internalRowOffset < 0) internalRowOffset += getRowCount();
				}

				if (columnMove > 0) {	// Remove unused probabilities at first columns
					for (int j = 0; j < columnMove; j++) {
						int internalCol = (getFirstColumn() + j + colOffset + internalColOffset) % getColumnCount();
						for (int i = 0; i < getRowCount(); i++) values[i * getColumnCount() + internalCol] = 0.0;
					}
					
					internalColOffset = (internalColOffset + columnMove) % getColumnCount();
				} else if (columnMove < 0) {	// Remove unused probabilities at last columns
					for (int j = 0; j > columnMove; j--) {
						int internalCol = (getLastColumn() + j + colOffset + internalColOffset) % getColumnCount();
						for (int i = 0; i < getRowCount(); i++) values[i * getColumnCount() + internalCol] = 0.0;
					}
					
					internalColOffset += columnMove;
					while (internalColOffset < 0) internalColOffset += getColumnCount();
				}
			} else {
				clear();
			}
			
			// Bounds and offsets change only after the clearing loops, which rely on the old
			// values.
			centerRow += rowMove;
			centerColumn += columnMove;
			rowOffset -= rowMove;
			colOffset -= columnMove;
			setBounds(getFirstRow() + rowMove, getFirstColumn() + columnMove, getLastRow() + rowMove, getLastColumn() + columnMove);
		}
	}
	
	/**
	 * Sets all cells to 0.0 (unknown state).
	 */
	public void clear() {
		for (int i = 0; i < this.values.length; i++) this.values[i] = 0.0;
	}
	
	/**
	 * Centers the logodds grid map at world coordinates (x, y)
	 * and resets all cells to 0.0 (unknown state).
	 */
	public void clear(double x, double y) {
		Coordinates cell = getMapCoordinates(x, y);
		clear(cell.getRow(), cell.getColumn());
	}
	
	/**
	 * Centers the logodds grid map at row (iRow) and column (iColumn) 
	 * and resets all cells to 0.0 (unknown state).
	 */
	public void clear(int iRow, int iColumn) {
		clear();
		
		int rowMove = iRow - centerRow;
		int columnMove = iColumn - centerColumn;
		
		centerRow = iRow;
		centerColumn = iColumn;
		rowOffset -= rowMove;
		colOffset -= columnMove;
		// Resetting the internal offsets is harmless because every slot was just zeroed.
		this.internalRowOffset = 0;
		this.internalColOffset = 0;
		
		setBounds(getFirstRow() + rowMove, getFirstColumn() + columnMove, getLastRow() + rowMove, getLastColumn() + columnMove);
	}
	
	/**
	 * Weakens the values stored in the grid map towards the unknown state
	 * (<code>0 &lt;= factor &lt;= 1</code>).
	 */
	public void weakenOccupancies(double factor) {
		// A factor of 1 changes nothing and returns early. A factor of 0 sets every cell to
		// occupancy 0.5, which is log odds 0.
		if (factor == 1.0) {
			return;
		} else if (factor < 0.0 || factor > 1.0) {
			throw new IllegalArgumentException("illegal factor: " + factor);
		}
		
		// occupancy' = (occupancy - 0.5) * factor + 0.5
		for (int i = 0; i < this.values.length; i++) {
			double occupancy = logOddsRatioToOccupancy(this.values[i]);
			// Example: occupancy 0.9 with factor 0.5 becomes 0.7.
			double newOccupancy = (occupancy - 0.5) * factor + 0.5;
			this.values[i] = occupancyToLogOddsRatio(newOccupancy);
		}
	}
	
	@Override
	public double getLogOddsRatio(int row, int col) {
		// Reads outside the window yield 0.0 (unknown) instead of failing.
		if (this.isInside(row, col)) {
			row = (row + rowOffset + internalRowOffset) % getRowCount();
			col = (col + colOffset + internalColOffset) % getColumnCount();
			return this.values[row * getColumnCount() + col];
		}
		return 0.0;
	}

	@Override
	public void setLogOddsRatio(int row, int col, double logOddsRatio) {
		// Writes outside the window are silently dropped.
		if (this.isInside(row, col)) {
			row = (row + rowOffset + internalRowOffset) % getRowCount();
			col = (col + colOffset + internalColOffset) % getColumnCount();
			this.values[row * getColumnCount() + col] = logOddsRatio;
		}
	}

	@Override
	public void traverseLogOddsRatios(PreservingLogOddsRatioOperation op) {
		// Cells are visited in storage order, so external rows and columns come out rotated rather
		// than row-major from the first row. The inverse mapping lands in (firstRow - rowCount,
		// firstRow + rowCount), so a single wrap puts it inside the window.
		int index = 0;
		for (int iRow = 0; iRow < getRowCount(); iRow++) {
			for (int iCol = 0; iCol < getColumnCount(); iCol++) {
				int row = iRow - internalRowOffset - rowOffset;
				if (row < getFirstRow()) row += getRowCount();
				int col = iCol - internalColOffset - colOffset;
				if (col < getFirstColumn()) col += getColumnCount();

				op.process(row, col, this.values[index]);
				
				index++;
			}
		}
	}
	
	@Override
	public void traverseLogOddsRatios(PreservingLogOddsRatioOperation op, int firstRow, int firstCol, int lastRow, int lastCol) {
		int rowCount = getRowCount();
		int colCount = getColumnCount();
		
		// Check if either the given area is greater than the local area 
		// or it is above, below, left or right of the local area
		boolean lowRow = firstRow < getFirstRow();
		boolean highRow = lastRow > getLastRow();
		boolean lowCol = firstCol < getFirstColumn();
		boolean highCol = lastCol > getLastColumn();
		// Parts of the requested area outside the window are reported with 0.0. Full-width strips
		// above and below come first, then side strips limited to the overlapping rows, so no cell
		// is visited twice. If the area misses the window entirely, the clipped range is empty and
		// the lookup loop does nothing.
		if (lowRow || highRow || lowCol || highCol) {
			if (lowRow) {
				int endRow = Math.min(getFirstRow() - 1, lastRow);
				traverseDefault(op, firstRow, firstCol, endRow, lastCol);
			}
			if (highRow) {
				int beginRow = Math.max(firstRow, getLastRow() + 1);
				traverseDefault(op, beginRow, firstCol, lastRow, lastCol);
			}
			
			int beginRow = Math.max(firstRow, getFirstRow());
			int endRow = Math.min(lastRow, getLastRow());
			if (lowCol) {
				int endCol = Math.min(getFirstColumn() - 1, lastCol);
				traverseDefault(op, beginRow, firstCol, endRow, endCol);
			}
			if (highCol) {
				int beginCol = Math.max(firstCol, getLastColumn() + 1);
				traverseDefault(op, beginRow, beginCol, endRow, lastCol);
			}
			
			int beginCol = Math.max(firstCol, getFirstColumn());
			int endCol = Math.min(lastCol, getLastColumn());
			
			// Perform lookup in local grid map
			for (int row = beginRow; row <= endRow; row++) {
				int internalRow = (row + rowOffset + internalRowOffset) % rowCount;
				for (int col = beginCol; col <= endCol; col++) {
					int internalCol = (col + colOffset + internalColOffset) % colCount;

					double value = this.values[internalRow * colCount + internalCol];
					
					op.process(row, col, value);
				}
			}
			
			return;
		}
		
		for (int row = firstRow; row <= lastRow; row++) {
			int internalRow = (row + rowOffset + internalRowOffset) % rowCount;
			for (int col = firstCol; col <= lastCol; col++) {
				int internalCol = (col + colOffset + internalColOffset) % colCount;

				double value = this.values[internalRow * colCount + internalCol];
				
				op.process(row, col, value);
			}
		}
	}
	
	@Override
	public void traverseLogOddsRatios(ChangingLogOddsRatioOperation op) {
		int index = 0;
		for (int iRow = 0; iRow < getRowCount(); iRow++) {
			for (int iCol = 0; iCol < getColumnCount(); iCol++) {
				int row = iRow - internalRowOffset - rowOffset;
				if (row < getFirstRow()) row += getRowCount();
				int col = iCol - internalColOffset - colOffset;
				if (col < getFirstColumn()) col += getColumnCount();

				// The returned value replaces the stored one.
				double newValue = op.process(row, col, this.values[index]);
				this.values[index] = newValue;
				
				index++;
			}
		}
	}
	
	@Override
	public void traverseLogOddsRatios(ChangingLogOddsRatioOperation op, int firstRow, int firstCol, int lastRow, int lastCol) {
		// Unlike the preserving variant, cells outside the window are skipped, since they have no
		// storage to write to.
		firstRow = Math.max(firstRow, getFirstRow());
		firstCol = Math.max(firstCol, getFirstColumn());
		lastRow = Math.min(lastRow, getLastRow());
		lastCol = Math.min(lastCol, getLastColumn());
		
		// Perform lookup in local grid map
		for (int row = firstRow; row <= lastRow; row++) {
			int internalRow = (row + rowOffset + internalRowOffset) % getRowCount();
			
			for (int col = firstCol; col <= lastCol; col++) {
				int internalCol = (col + colOffset + internalColOffset) % getColumnCount();
				
				double logodds = this.values[internalRow * getColumnCount() + internalCol];
				double newLogodds = op.process(row, col, logodds);
				this.values[internalRow * getColumnCount() + internalCol] = newLogodds;
			}
		}					
	}

	/**
	 * 0.0 is the log odds of occupancy 0.5, the unknown state.
	 */
	private void traverseDefault(PreservingLogOddsRatioOperation op, int firstRow, int firstCol, int lastRow, int lastCol) {
		for (int row = firstRow; row <= lastRow; row++)
			for (int col = firstCol; col <= lastCol; col++)
				op.process(row, col, 0.0);
	}

	@Override
	public LocalLogOddsGridMap copy() {
		return new LocalLogOddsGridMap(this);
	}
}
