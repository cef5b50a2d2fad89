/*
 * Holds an immutable 3D pose made of a position vector and a rotation, both checked to be non-null
 * in the constructor and again after deserialization. The add method composes two poses. Equality
 * and hashing are both based on the position and on the four quaternion components of the
 * rotation, so the two stay consistent with each other.
 */
package de.dramerex.robotics.pose;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Locale;

import org.apache.commons.math3.geometry.euclidean.threed.Rotation;
import org.apache.commons.math3.geometry.euclidean.threed.Vector3D;

/**
 * Represents a 3D pose with a position and an orientation
 */
public final class Pose3D implements Serializable {
    
    private static final long serialVersionUID = 8886758044735154533L;
    
    /** The zero pose constant. */
    public static Pose3D ZERO = new Pose3D(Vector3D.ZERO, Rotation.IDENTITY);
    
    /**
     * Never null: this is enforced by the main constructor and by readObject.
     */
    private final Vector3D position;
    private final Rotation orientation;
    
    /**
     * Same value as ZERO: the origin with the identity rotation.
     */
    public Pose3D() {
        this(Vector3D.ZERO, Rotation.IDENTITY);
    }
    
    public Pose3D(double x, double y, double z, Rotation orientation) {
        this(new Vector3D(x, y, z), orientation);
    }
    
    /**
     * Every other constructor delegates here, so this is the single place where null arguments are
     * rejected on construction.
     */
    public Pose3D(Vector3D position, Rotation orientation) {
        if (position == null)
            throw new NullPointerException("The position must not be null");
        
        if (orientation == null)
            throw new NullPointerException("The orientation must not be null");
        
        this.position = position;
        this.orientation = orientation;
    }
    
    /** Add the other 3D pose to this 3D pose. */
    public Pose3D add(Pose3D o) {
        // This pose's rotation is applied to the other pose's position and the result is offset by
        // this position. If this pose is at (1,0,0) and turns +x onto +y, then an other position
        // of (1,0,0) becomes (0,1,0) and the sum is (1,1,0). The orientations are composed in the
        // same way.
        return new Pose3D(
                getPosition().add(orientation.applyTo(o.getPosition())),
                orientation.applyTo(o.orientation)
        );
    }
    
    /** Get the position. */
    public Vector3D getPosition() {
        return position;
    }
    
    /** Get the x position. */
    public double getX() {
        return position.getX();
    }
    
    /** Get the y position. */
    public double getY() {
        return position.getY();
    }
    
    /** Get the z position. */
    public double getZ() {
        return position.getZ();
    }
    
    /** Get the orientation. */
    public Rotation getOrientation() {
        return orientation;
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof Pose3D))
            return false;
        
        final Pose3D other = (Pose3D) obj;
        
        // Rotation does not override equals, so the quaternion components are compared.
        return position.equals(other.position) && Arrays.equals(quaternion(orientation),
                quaternion(other.orientation));
    }
    
    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + position.hashCode();
        // The hash is built from the same quaternion array that equals compares, so equal poses
        // get equal hash codes.
        result = prime * result + Arrays.hashCode(quaternion(orientation));
        return result;
    }
    
    /**
     * The array is ordered q0 (the scalar part) first, then q1 to q3. Arrays.equals on double
     * arrays compares bit patterns, so 0.0 and -0.0 count as different.
     */
    private static double[] quaternion(Rotation r) {
        return new double[] {r.getQ0(), r.getQ1(), r.getQ2(), r.getQ3()};
    }
    
    /** {@inheritDoc} */
    @Override
    public String toString() {
        // Locale.US keeps a dot as the decimal separator, and each value is rounded to three
        // decimals.
        return String.format(Locale.US,
                "Pose3D(Vector3D(%.3f, %.3f, %.3f), Rotation(%.3f, %.3f, %.3f, %.3f))",
                position.getX(), position.getY(), position.getZ(),
                orientation.getQ0(), orientation.getQ1(), orientation.getQ2(),
                orientation.getQ3()
        );
    }
    
    private void readObject(ObjectInputStream s)
            throws IOException, ClassNotFoundException {
        
        // Default deserialization fills the fields without running the constructor, so the null
        // checks have to be repeated after it.
        s.defaultReadObject();
        
        if (position == null)
            throw new InvalidObjectException("the position must not be null");
        
        if (orientation == null)
            throw new InvalidObjectException("the orientation must not be null");
    }
}
