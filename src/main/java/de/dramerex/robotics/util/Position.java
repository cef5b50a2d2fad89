/*
 * Holds an immutable point as two doubles. Equality and hashing agree on exact bit patterns, so
 * NaN equals NaN while 0.0 and -0.0 differ.
 */
package de.dramerex.robotics.util;

import java.io.Serializable;

/**
 * An immutable 2D point in world coordinates (metres).
 */
public final class Position implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private final double x;
	private final double y;
	
	public Position(double x, double y) {
		this.x = x;
		this.y = y;
	}
	
	public double getX() {
		return x;
	}
	
	public double getY() {
		return y;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Position))
			return false;
		Position other = (Position)obj;
		return Double.compare(x, other.x) == 0 && Double.compare(y, other.y) == 0;
	}
	
	@Override
	public int hashCode() {
		// Scaling x by 31 before adding y usually gives (x, y) and (y, x) different hashes. The 64
		// bits are then folded to 32.
		long bits = Double.doubleToLongBits(x) * 31 + Double.doubleToLongBits(y);
		return (int)(bits ^ (bits >>> 32));
	}
	
	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
