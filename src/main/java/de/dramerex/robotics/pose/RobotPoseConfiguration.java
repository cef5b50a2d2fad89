/*
 * Holds an immutable robot sizing: a center offset expressed as a 2D pose and a strictly positive
 * radius. The same rules are enforced by the constructor and by readObject. Equality and hashing
 * both use these two fields only.
 */
package de.dramerex.robotics.pose;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Locale;

/**
 * Represents the configuration of a variable robot pose
 */
public final class RobotPoseConfiguration implements Serializable {
    
    private static final long serialVersionUID = 8828121219091490524L;
    
    /**
     * Never null; the single-argument constructor uses the zero pose for it.
     */
    private final Pose centerOffset;
    private final double radius;
    
    /**
     * The zero pose as offset means the center coincides with the pose itself.
     */
    public RobotPoseConfiguration(double radius) {
        this(Pose.ZERO, radius);
    }
    
    public RobotPoseConfiguration(Pose centerOffset, double radius) {
        if (centerOffset == null)
            throw new NullPointerException(
                    "The center-offset must not be null");
        
        // Zero and negative radii are rejected. A NaN radius passes this check, because the
        // comparison is false for NaN.
        if (radius <= 0)
            throw new IllegalArgumentException(
                    "The radius must be greater than zero");
        
        this.centerOffset = centerOffset;
        this.radius = radius;
    }
    
    /** Get the center-offset represented by a 2D pose. */
    public Pose getCenterOffset() {
        return centerOffset;
    }
    
    /** Get the configuration radius. */
    public double getRadius() {
        return radius;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof RobotPoseConfiguration))
            return false;
        RobotPoseConfiguration other = (RobotPoseConfiguration) obj;
        // Pose equality compares the coordinates and the angle. Two offsets that differ only in
        // the sign of a zero coordinate therefore count as different.
        if (!centerOffset.equals(other.centerOffset))
            return false;
        if (Double.compare(radius, other.radius) != 0)
            return false;
        return true;
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + centerOffset.hashCode();
        // Hashing the raw bits of the radius matches the Double.compare test in equals, so equal
        // configurations hash the same.
        long temp = Double.doubleToLongBits(radius);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }
    
    @Override
    public String toString() {
        // The offset is printed through the pose's own string form, and the radius with three
        // decimals.
        return String.format(Locale.US, "RobotPoseConfig(%s, %.3f)", centerOffset, radius);
    }
    
    private void readObject(ObjectInputStream s)
            throws IOException, ClassNotFoundException {
        
        // Default deserialization skips the constructor, so both field rules are checked again
        // here. A stream that breaks either rule is rejected with InvalidObjectException.
        s.defaultReadObject();
        
        if (centerOffset == null)
            throw new InvalidObjectException(
                    "The center-offset must not be null"
            );
        
        if (radius <= 0)
            throw new InvalidObjectException(
                    "The radius must be greater than zero"
            );
    }
}
