package de.dramerex.robotics.pose;

import de.dramerex.robotics.util.Angle;
import de.dramerex.robotics.util.Interpolatable;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Locale;

import org.apache.commons.math3.geometry.euclidean.threed.Rotation;
import org.apache.commons.math3.geometry.euclidean.threed.RotationConvention;
import org.apache.commons.math3.geometry.euclidean.threed.Vector3D;

/**
 * Represents a 2D pose which is immutable and thread-safe.
 * Therefore <code>Pose</code> implements its equals- and hashCode-method.
 */
public final class Pose implements Interpolatable<Pose>, Serializable {
    
    private static final long serialVersionUID = -4340786564561173388L;
    
    /** The zero pose constant. */
    public static Pose ZERO = new Pose(0, 0, 0);
    
    private final double x;
    private final double y;
    private final Angle phi;
    
    /**
     * Constructs the 2D Pose with the coordinates x and y and the given
     * orientation angle phi.
     * @param x the x-coordinate of this pose
     * @param y the y-coordinate of this pose
     * @param phi the orientation angle of this pose
     */
    public Pose(double x, double y, double phi) {
        this(x, y, Angle.ofRadians(phi));
    }
    
    /**
     * Constructs the 2D Pose with the coordinates x and y and the given
     * orientation angle phi.
     * @param x the x-coordinate of this pose
     * @param y the y-coordinate of this pose
     * @param phi the orientation angle of this pose; must not be
     *                {@literal null}
     * @throws NullPointerException if the orientation angle is
     *                {@literal null}
     */
    public Pose(double x, double y, Angle phi) {
        if (phi == null)
            throw new NullPointerException(
                    "The orientation angle must not be null");
        this.x = x;
        this.y = y;
        this.phi = phi;
    }
    
    /**
     * Returns the pose after turning the given <code>angle</code>.
     * @param angle the turning angle
     * @return the pose after the turn
     */
    public Pose turn(Angle angle) {
        return turn(angle.getRadians());
    }
    
    /**
     * Returns the pose after turning the given angle.
     * @param radians the turning angle in radians
     * @return the pose after the turn
     */
    public Pose turn(double radians) {
        // A zero turn returns this unchanged, so only non-zero turns pass phi through
        // toInterval(0).
        if (radians == 0)
            return this;
        
        Angle newPhi = phi.add(radians).toInterval(0);
        
        return new Pose(x, y, newPhi);
    }
    
    /**
     * Returns the pose after moving the given distance forward if
     * positive (backward if negative).
     * @param distance the moving distance
     * @return the pose after moving
     */
    public Pose move(double distance) {
        if (distance == 0)
            return this;
        
        // Moves along the heading, e.g. from (1, 1) with phi 90 degrees a distance of 2 gives
        // about (1, 3).
        double newX = distance * phi.getCosine() + x;
        double newY = distance * phi.getSine() + y;
        
        return new Pose(newX, newY, phi);
    }
    
    /** Negates this pose. */
    public Pose negate() {
        Angle nPhi = phi.negate();
        double sin = nPhi.getSine();
        double cos = nPhi.getCosine();
        
        // This is the inverse transform, so p.add(p.negate()) returns the origin. For example, (1,
        // 0, 90 degrees) negates to about (0, 1, -90 degrees). The angle is not normalized here.
        double newX = -x * cos + y * sin;
        double newY = -y * cos - x * sin;
        
        return new Pose(newX, newY, nPhi);
    }
    
    /** Add the other pose to this pose. */
    public Pose add(Pose other) {
        double sin = phi.getSine();
        double cos = phi.getCosine();
        
        // other is given in this pose's frame. It is rotated by phi and then shifted, so the order
        // of operands matters. For example, (1, 0, 90 degrees).add((2, 0, 0)) gives about (1, 2,
        // 90 degrees).
        double newX = other.x * cos - other.y * sin + x;
        double newY = other.y * cos + other.x * sin + y;
        Angle newPhi = phi.add(other.phi).toInterval(0);
        
        return new Pose(newX, newY, newPhi);
    }
    
    /** Add the other pose to this pose. */
    public Pose3D add(Pose3D other) {
        // Same composition as add(Pose), with this pose lifted to z = 0 and a rotation about +z.
        Vector3D position = other.getPosition();
        Rotation orientation = getOrientation();
        
        return new Pose3D(
                getPosition().add(orientation.applyTo(position)),
                getOrientation().applyTo(other.getOrientation())
        );
    }
    
    /** Subtract the other pose from this pose. */
    public Pose sub(Pose other) {
        // This is the inverse of other applied in this pose's frame. It is not the fieldwise
        // difference, and not differenceTo.
        return add(other.negate());
    }
    
    /** Get the pose from this pose to the other pose. */
    public Pose differenceTo(final Pose other) {
        // The result is other expressed in this pose's frame, so this.add(differenceTo(other))
        // gives other back. For example, from (1, 0, 90 degrees) to (1, 2, 90 degrees) the result
        // is about (2, 0, 0).
        Angle nPhi = phi.negate();
        double sin = nPhi.getSine();
        double cos = nPhi.getCosine();
        
        double xdiff = other.x - x;
        double ydiff = other.y - y;
        
        double newX = xdiff*cos - ydiff*sin;
        double newY = ydiff*cos + xdiff*sin;
        // This angle uses toInterval(-Math.PI), unlike the toInterval(0) used by add and turn.
        Angle newPhi = other.phi.sub(phi).toInterval(-Math.PI);
        
        return new Pose(newX, newY, newPhi);
    }
    
    /**
     * Calculates the intermediate pose on the route from the current
     * to the other pose.
     * @param other the other pose
     * @param weight a value characterizing the intermediate influence of each
     *               sides of this function
     * @return the intermediate pose
     */
    @Override
    public Pose interpolate(Pose other, double weight) {
        // The position is interpolated linearly: weight 0 gives this position and 1 gives other's.
        // Values outside that range extrapolate.
        return new Pose(
                weight * (other.x - x) + x,
                weight * (other.y - y) + y,
                phi.interpolate(other.phi, weight).toInterval(0)
        );
    }
    
    /** The position. */
    public final Vector3D getPosition() {
        return new Vector3D(x, y, 0);
    }
    
    /** The orientation. */
    public final Rotation getOrientation() {
        // VECTOR_OPERATOR means applyTo turns vectors by +phi about +z, which matches the rotation
        // used in add(Pose).
        return new Rotation(Vector3D.PLUS_K, phi.getRadians(),
                RotationConvention.VECTOR_OPERATOR);
    }
    
    /** Get the x-coordinate of this pose. */
    public final double getX() {
        return x;
    }
    
    /** Get the y-coordinate of this pose. */
    public final double getY() {
        return y;
    }
    
    /** Get the orientation angle. */
    public final Angle getPhi() {
        return phi;
    }
    
    /** Get the orientation angle in radians. */
    public final double getPhiRadians() {
        return phi.getRadians();
    }
    
    /** Get the orientation angle in degrees. */
    public final double getPhiDegrees() {
        return phi.getDegrees();
    }
    
    /** Get the distance to the origin. */
    public double getDistanceToOrigin() {
        return Math.sqrt(x * x + y * y);
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof Pose))
            return false;
        final Pose other = (Pose) obj;
        
        // Double.compare makes NaN equal to NaN and 0.0 differ from -0.0, which agrees with
        // doubleToLongBits in hashCode.
        return phi.equals(other.phi)
                && Double.compare(x, other.x) == 0
                && Double.compare(y, other.y) == 0;
    }
    
    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp;
        temp = Double.doubleToLongBits(x);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(y);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + phi.hashCode();
        return result;
    }
    
    /** {@inheritDoc} */
    @Override
    public String toString() {
        // Locale.US keeps a dot as the decimal separator.
        return String.format(Locale.US, "Pose(%.3f, %.3f, %s)", x, y, phi);
    }
    
    private void readObject(ObjectInputStream s)
            throws IOException, ClassNotFoundException {
        
        // Deserialization bypasses the constructor, so its null rule is checked again here.
        s.defaultReadObject();
        
        if (phi == null)
            throw new InvalidObjectException(
                    "The orientation angle must not be null"
            );
    }
}
