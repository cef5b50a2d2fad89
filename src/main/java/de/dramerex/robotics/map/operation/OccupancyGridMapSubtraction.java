package de.dramerex.robotics.map.operation;

/**
 * A subtraction operation of {@link OccupancyGridMap}.
 */
public class OccupancyGridMapSubtraction extends CellwiseOccupancyGridMapOperation {
	
	/**
	 * {@inheritDoc}
	 * <p/>
	 * <strong>Note:</strong>
	 * If a subtraction operation results in a negative value the final
	 * value of this particular cell will be the lowest
	 * probability (0.0)
	 */
	@Override
	protected double combine(double a, double b) {
		// For example, 0.3 - 0.8 gives 0.0, and 0.8 - 0.3 gives about 0.5.
		return Math.max(0.0, a - b);
	}
}
