package de.dramerex.robotics.velocity;

import java.io.Serializable;
import java.util.Locale;

/**
 * Contains translational and rotational velocity as double values.
 *
 */
public final class Velocity implements Serializable {
	// Serialization.
	
	private static final long serialVersionUID = 8702025166136947300L;
	
	// Fields.
	
	private final double translational;
	private final double rotational;
	
	/**
	 * Creates a velocity from translational and rotational velocity.
	 * @param translational The translational velocity.
	 * @param rotational The rotational velocity.
	 */
	public Velocity(double translational, double rotational) {
		this.translational = translational;
		this.rotational = rotational;
	}
	
	/**
	 * Returns the translational velocity.
	 * @return The translational velocity.
	 */
	public double getTranslational() {
		return this.translational;
	}
	
	/**
	 * Returns the rotational velocity.
	 * @return The rotational velocity.
	 */
	public double getRotational() {
		return this.rotational;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		
		if (!(obj instanceof Velocity))
			return false;
		
		Velocity other = (Velocity)obj;
		// Double.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0. This matches
		// hashCode, which hashes the same doubleToLongBits patterns.
		if (Double.compare(this.translational, other.translational) != 0)
			return false;
		
		if (Double.compare(this.rotational, other.rotational) != 0)
			return false;
		
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(this.translational);
		// XOR folds the 64-bit pattern into an int using both halves, so values differing only in
		// high bits still hash apart.
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(this.rotational);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}
	
	@Override
	public String toString() {
		// Locale.US forces '.' as the decimal separator, and three places round 0.12345 to
		// "0.123".
		return String.format(Locale.US, "Velocity(%.3f, %.3f)", this.translational, this.rotational);
	}
}
