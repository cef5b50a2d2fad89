/*
 * Dilates occupancy: each target cell gets the largest occupancy found in a neighborhood of the
 * source map, so occupied areas grow by the filter size. The neighborhood is a square or a circle
 * of cells. A ProcessIndicator picks the square window to traverse and decides, for each visited
 * cell, whether it counts. MaxOccupancyDetector walks that window via traverseOccupancies and
 * keeps the running maximum.
 */
package de.dramerex.robotics.map.filter;

import de.dramerex.robotics.datagrid.BinaryGrid;
import de.dramerex.robotics.datagrid.ChangingBinaryGridCellOperation;
import de.dramerex.robotics.datagrid.DataGridBuilder;
import de.dramerex.robotics.map.OccupancyGridMap;
import de.dramerex.robotics.map.PreservingOccupancyOperation;

public class OccupancyDilationFilter extends OccupancyGridMapFilter {
	
	public static enum Shape {
		SQUARE, CIRCLE;
	}
	
	
	private ProcessIndicator processIndicator;
	
	
	public OccupancyDilationFilter(double gridSize, double size) {
		this(gridSize, size, Shape.SQUARE);
	}
	
	public OccupancyDilationFilter(double gridSize, double size, Shape shape) {
		// Converts the metric size into cells. With gridSize 0.5 and size 1.25 the ratio is 2.5,
		// so the window radius is ceil(2.5) = 3, while the circle keeps the exact radius 2.5.
		super(gridSize, (int) Math.ceil(size / gridSize));
		if (shape == Shape.SQUARE) {
			processIndicator = new SquareProcessIndicator(size / gridSize);
		} else if (shape == Shape.CIRCLE) {
			processIndicator = new CircleProcessIndicator(size / gridSize);
		}
	}
	
	
	public OccupancyDilationFilter(double gridSize, int size) {
		this(gridSize, size, Shape.SQUARE);
	}
	
	public OccupancyDilationFilter(double gridSize, int size, Shape shape) {
		super(gridSize, size);
		if (shape == Shape.SQUARE) {
			processIndicator = new SquareProcessIndicator(size);
		} else if (shape == Shape.CIRCLE) {
			processIndicator = new CircleProcessIndicator(size);
		}
	}
	
	
	@Override
	public double getOccupancy(int row, int col, OccupancyGridMap map) {
		// A new detector for each call keeps the center and the maximum from carrying over between
		// cells. The result starts at 0.0, so neighbors 0.2, 0.7 and 0.4 give 0.7.
		MaxOccupancyDetector detector = new MaxOccupancyDetector(processIndicator);
		return detector.detectMaxOccupancy(map, row, col);
	}
	
	
	private static class MaxOccupancyDetector implements PreservingOccupancyOperation {
		
		private ProcessIndicator processIndicator;
		
		/**
		 * Center of the current window, kept so process can turn absolute cells into offsets for
		 * shouldProcess.
		 */
		private int centerRow;
		private int centerColumn;
		
		private double maxOccupancy;
		
		public MaxOccupancyDetector(ProcessIndicator processIndicator) {
			this.processIndicator = processIndicator;
		}
		
		
		public final double detectMaxOccupancy(OccupancyGridMap map, int row, int col) {
			maxOccupancy = 0.0;
			centerRow = row;
			centerColumn = col;
			processIndicator.startTraversing(this, map, row, col);
			return maxOccupancy;
		}
		
		@Override
		public void process(int row, int col, double occupancy) {
			if (processIndicator.shouldProcess(centerRow, centerColumn, row, col)) {
				maxOccupancy = Math.max(maxOccupancy, occupancy);
			}
		}
		
	}
	
	
	private interface ProcessIndicator {
		
		void startTraversing(PreservingOccupancyOperation operation, OccupancyGridMap map, 
				int row, int col);
		
		boolean shouldProcess(int centerRow, int centerCol, int row, int col);
		
	}
	
	private static class SquareProcessIndicator implements ProcessIndicator {
		
		private int size;
		
		/**
		 * Rounds a fractional radius up; a radius of 2 gives a 5 by 5 window of 25 cells, and
		 * every one of them counts.
		 */
		public SquareProcessIndicator(double size) {
			this.size = (int) Math.ceil(size);
		}
		
		
		@Override
		public void startTraversing(PreservingOccupancyOperation operation, OccupancyGridMap map, 
				int row, int col) {
			map.traverseOccupancies(operation, row - size, col - size, row + size, col + size);
		}
		
		@Override
		public boolean shouldProcess(int centerRow, int centerCol, int row, int col) {
			return true;
		}
		
	}
	
	private static class CircleProcessIndicator implements ProcessIndicator {
		
		private int size;
		
		private BinaryGrid inCircle;
		
		public CircleProcessIndicator(double radius) {
			size = (int) Math.ceil(radius);
			
			// Widening the radius by half a cell keeps more edge cells. For radius 2, offset (2,1)
			// gives 5, which is above 4 but within 2.5² = 6.25, so it counts. Offset (2,2) gives 8
			// and is dropped, so the 5 by 5 window loses its four corners.
			final double extendedRadius = radius + 0.5;
			final double squaredRadius = extendedRadius * extendedRadius;
			// The mask is indexed by offset from the center, -size..size on both axes, the same
			// window that startTraversing visits.
			inCircle = DataGridBuilder.bounds(-size, -size, size, size).unchecked().buildBinary();
			inCircle.traverse(new ChangingBinaryGridCellOperation() {
				@Override
				public boolean process(int row, int col, boolean value) {
					if (squaredRadius >= row * row + col * col) {
						return true;
					}
					return false;
				}
			});
		}
		
		
		@Override
		public void startTraversing(PreservingOccupancyOperation operation, OccupancyGridMap map, 
				int row, int col) {
			map.traverseOccupancies(operation, row - size, col - size, row + size, col + size);
		}
		
		@Override
		public boolean shouldProcess(int centerRow, int centerCol, int row, int col) {
			// Offsets stay inside the mask because the traversal covers only row±size and
			// col±size.
			return inCircle.get(row - centerRow, col - centerCol);
		}
		
	}
	
}
