/*
 * Smooths occupancy with a fixed weighted kernel over a square window of radius size, but never
 * lowers a cell: the result is the larger of the weighted sum and the cell's own value. The
 * constructor computes the weights once into a grid indexed by offset from the center. For each
 * cell, OccupancyComputer adds up occupancy times weight over the window.
 */
package de.dramerex.robotics.map.filter;

import de.dramerex.robotics.datagrid.ChangingDoubleGridCellOperation;
import de.dramerex.robotics.datagrid.DataGridBuilder;
import de.dramerex.robotics.datagrid.DoubleGrid;
import de.dramerex.robotics.map.OccupancyGridMap;
import de.dramerex.robotics.map.PreservingOccupancyOperation;

public class OccupancyFoldingFilter extends OccupancyGridMapFilter {
	
	private DoubleGrid fractions;
	
	
	public OccupancyFoldingFilter(double gridSize, int size) {
		super(gridSize, size);
		
		final double denominator = Math.pow(16, size);
		final double denominatorRoot = Math.sqrt(denominator);
		// For size 1 the denominator is 16 and the center-line fraction is 0.5. The center weight
		// is then 0.25, each axis neighbor 0.5·4·4⁰/16 = 0.125 and each diagonal 4⁰/16 = 0.0625,
		// which together make 0.25 + 4·0.125 + 4·0.0625 = 1.0.
		final double centerLineFraction = computeCenterFraction(size);
		
		fractions = DataGridBuilder.bounds(-size, -size, size, size).unchecked().buildDouble();
		fractions.traverse(new ChangingDoubleGridCellOperation() {
			@Override
			public double process(int row, int col, double value) {
				if (row == 0 && col == 0) {
					// Center-Value is defined in special way
					return denominator * centerLineFraction * centerLineFraction / denominator;
					
				} else if (row == 0 || col == 0) {
					final int borderDistance = size - Math.abs(col) - Math.abs(row);
					return centerLineFraction * denominatorRoot 
							* Math.pow(4, borderDistance) / denominator;
					
				} else {
					final int power = 2 * size - Math.abs(row) - Math.abs(col);
					return Math.pow(4, power) / denominator;
				}
			}
		});
	}
	
	private double computeCenterFraction(int size) {
		double fraction = 1;
		
		double lineFraction = 2;
		// Subtracts 2/4, 2/16 and so on in turn, so size 2 gives 1 - 0.5 - 0.125 = 0.375.
		for (int i = 0; i < size; i++) {
			lineFraction /= 4;
			fraction -= lineFraction;
		}
		
		return fraction;
	}
	
	
	@Override
	public double getOccupancy(int row, int col, OccupancyGridMap map) {
		OccupancyComputer computer = new OccupancyComputer();
		return computer.computeOccupancy(map, row, col, map.getOccupancy(row, col));
	}
	
	/**
	 * Non-static so it can read fractions and getSize() of the enclosing filter.
	 */
	private class OccupancyComputer implements PreservingOccupancyOperation {
		
		private int centerRow;
		private int centerColumn;
		
		private double newOccupancy;
		
		public final double computeOccupancy(OccupancyGridMap map, int row, int col, 
				double currentOccupancy) {
			newOccupancy = 0.0;
			centerRow = row;
			centerColumn = col;
			int size = getSize();
			map.traverseOccupancies(this, row - size, col - size, row + size, col + size);
			return Math.max(currentOccupancy, newOccupancy);
		}
		
		@Override
		public void process(int row, int col, double occupancy) {
			final double fraction = fractions.get(row - centerRow, col - centerColumn);
			newOccupancy += occupancy * fraction;
		}
		
	}
	
}
