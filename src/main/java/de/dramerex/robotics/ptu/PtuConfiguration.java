package de.dramerex.robotics.ptu;

import de.dramerex.robotics.pose.Pose3D;
import de.dramerex.robotics.util.Angle;
import de.dramerex.robotics.util.AngleInterval;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Locale;

import org.apache.commons.math3.geometry.euclidean.threed.Rotation;
import org.apache.commons.math3.geometry.euclidean.threed.RotationConvention;
import org.apache.commons.math3.geometry.euclidean.threed.Vector3D;

/**
 * <p>
 * A class that represents the configuration of a PTU.
 * </p>
 * <p>
 * The mount pose is computed by tilting the mount point around the negative y axis, panning it around the z axis and adding the
 * result to the pose of this configuration.
 * </p>
 */

public final class PtuConfiguration implements Serializable {
    private static final long serialVersionUID = -6927940932333221651L;

    private final Pose3D pose;
    private final Vector3D mountPoint;
    private final AngleInterval panInterval, tiltInterval;
    private final double minPanSpeed, maxPanSpeed, defaultPanSpeed;
    private final double minTiltSpeed, maxTiltSpeed, defaultTiltSpeed;

    /**
     * <p>
     * Constructs a new PTU configuration with the pose <code>pose</code>, the mount point of the camera <code>mountPoint</code>,
     * the pan and tilt deflection constraints <code>panInterval</code> and <code>tiltInterval</code>, the pan and tilt speed
     * constraints <code>minPanSpeed</code>, <code>maxPanSpeed</code>, <code>defaultPanSpeed</code>, <code>minTiltSpeed</code>,
     * <code>maxTiltSpeed</code> and <code>defaultTiltSpeed</code>.
     * </p>
     *
     * @param pose
     *            the pose of the PTU.
     * @param mountPoint
     *            the mount point of the PTU.
     * @param panInterval
     *            the interval of pan deflections, in which the PTU can be deflected.
     * @param tiltInterval
     *            the interval of tilt deflections, in which the PTU can be deflected.
     * @param minPanSpeed
     *            the minimum speed with which the PTU can be panned.
     * @param maxPanSpeed
     *            the maximum speed with which the PTU can be panned.
     * @param defaultPanSpeed
     *            the default speed with which the PTU can be panned.
     * @param minTiltSpeed
     *            the minimum speed with which the PTU can be tilted.
     * @param maxTiltSpeed
     *            the maximum speed with which the PTU can be tilted.
     * @param defaultTiltSpeed
     *            the default speed with which the PTU can be tilted.
     * @throws NullPointerException
     *             if <code>pose == null</code>, <code>mountPoint == null</code>, <code>panInterval == null</code> or
     *             <code>tiltInterval == null</code>
     * @throws IllegalArgumentException
     *             if any of the speeds is negative or if <code>minPanSpeed</code>, <code>maxPanSpeed</code>,
     *             <code>defaultPanSpeed</code>, <code>minTiltSpeed</code>, <code>maxTiltSpeed</code> or <code>defaultTiltSpeed</code>
     *             form illegal intervals.
     */

    public PtuConfiguration(
            Pose3D pose, Vector3D mountPoint,
            AngleInterval panInterval, AngleInterval tiltInterval,
            double minPanSpeed, double maxPanSpeed, double defaultPanSpeed, double minTiltSpeed, double maxTiltSpeed, double defaultTiltSpeed
    ) {
        if (pose == null)
            throw new NullPointerException("The pose must not be null");
        if (mountPoint == null)
            throw new NullPointerException("The mountPoint must not be null");
        if (panInterval == null)
            throw new NullPointerException("The panInterval must not be null");
        if (tiltInterval == null)
            throw new NullPointerException("The tiltInterval must not be null");
        // Zero speeds are accepted; only negative values are rejected.
        if (minPanSpeed < 0 || maxPanSpeed < 0 || defaultPanSpeed < 0 || minTiltSpeed < 0 || maxTiltSpeed < 0 || defaultTiltSpeed < 0)
            throw new IllegalArgumentException("The speeds must not be negative");
        // Requires min <= default <= max: min 0.1, max 1.0 and default 0.5 pass, default 1.2
        // fails. A zero-width range with all three values equal is allowed.
        if (minPanSpeed > maxPanSpeed || defaultPanSpeed < minPanSpeed || defaultPanSpeed > maxPanSpeed)
            throw new IllegalArgumentException("The pan speeds are illegal");
        if (minTiltSpeed > maxTiltSpeed || defaultTiltSpeed < minTiltSpeed || defaultTiltSpeed > maxTiltSpeed)
            throw new IllegalArgumentException("The tilt speeds are illegal");
        // Fields are assigned only after every check has passed, so every instance holds valid
        // speed ranges for both axes.
        this.pose = pose;
        this.mountPoint = mountPoint;
        this.panInterval = panInterval;
        this.tiltInterval = tiltInterval;
        this.minPanSpeed = minPanSpeed;
        this.maxPanSpeed = maxPanSpeed;
        this.defaultPanSpeed = defaultPanSpeed;
        this.minTiltSpeed = minTiltSpeed;
        this.maxTiltSpeed = maxTiltSpeed;
        this.defaultTiltSpeed = defaultTiltSpeed;
    }

    /**
     * <p>
     * Creates a new PTU deflection with this PTU configuration and the pan and tilt deflection <code>panDeflection</code> and
     * <code>tiltDeflection</code>.
     * </p>
     * <p>
     * The pan and tilt speed of the PTU deflection are set to the default values of this PTU configuration, which can be obtained using
     * {@link #getDefaultPanSpeed()} and {@link #getDefaultTiltSpeed()}.
     * </p>
     *
     * @param panDeflection
     *            the pan deflection of the created PTU deflection.
     * @param tiltDeflection
     *            the tilt deflection of the created PTU deflection.
     * @return a PTU deflection with this PTU configuration and the pan and tilt deflection <code>panDeflection</code> and
     *         <code>tiltDeflection</code>.
     * @throws NullPointerException
     *             if <code>panDeflection == null</code> or <code>tiltDeflection == null</code>
     * @throws IllegalArgumentException
     *             if <code>panDeflection</code> is not inside {@link #getPanInterval()} or <code>tiltDeflection</code> is not inside
     *             {@link #getTiltInterval()}
     */

    public PtuDeflection createDeflection(Angle panDeflection, Angle tiltDeflection) {
        // The default speeds always pass the speed checks of PtuDeflection, because the
        // constructor enforced min <= default <= max; only the angles can be rejected here.
        return new PtuDeflection(this, panDeflection, tiltDeflection, defaultPanSpeed, defaultTiltSpeed);
    }

    /**
     * <p>
     * Creates a new PTU deflection with this PTU configuration and the pan and tilt deflection <code>panDeflection</code> and
     * <code>tiltDeflection</code> (in radians).
     * </p>
     * <p>
     * The pan and tilt speed of the PTU deflection are set to the default values of this PTU configuration, which can be obtained using
     * {@link #getDefaultPanSpeed()} and {@link #getDefaultTiltSpeed()}.
     * </p>
     *
     * @param panDeflection
     *            the pan deflection in radians of the created PTU deflection.
     * @param tiltDeflection
     *            the tilt deflection in radians of the created PTU deflection.
     * @return a PTU deflection with this PTU configuration and the pan and tilt deflection <code>panDeflection</code> and
     *         <code>tiltDeflection</code> (in radians).
     *
     * @throws IllegalArgumentException
     *             if <code>panDeflection</code> is not inside this PTU configuration's pan interval or if
     *             <code>tiltDeflection</code> is not inside this PTU configuration's tilt interval
     */

    public PtuDeflection createDeflection(double panDeflection, double tiltDeflection) {
        // As in the Angle overload, only the angles can be rejected.
        return new PtuDeflection(this, panDeflection, tiltDeflection, defaultPanSpeed, defaultTiltSpeed);
    }

    /**
     * <p>
     * Computes the pose of the mount point of a PTU, which is deflected by <code>deflection</code>.
     * </p>
     * <p>
     * The method does not validate whether <code>deflection</code> has been configured by this PTU configuration.
     * </p>
     *
     * @param deflection
     *            the deflection of a PTU, whose mount pose should be computed.
     * @return the pose of the mount point of a PTU, which is deflected by <code>deflection</code>.
     * @throws NullPointerException
     *             if <code>deflection == null</code>
     */

    public Pose3D computeMountPose(PtuDeflection deflection) {
        // Rotation of the mount point around the y axis
        Rotation tilt = new Rotation(Vector3D.MINUS_J, deflection.getTiltDeflection().getRadians(), RotationConvention.VECTOR_OPERATOR);
        // Rotation of the mount point around the z axis
        Rotation pan = new Rotation(Vector3D.PLUS_K, deflection.getPanDeflection().getRadians(), RotationConvention.VECTOR_OPERATOR);
        // Tilt is applied before pan, and swapping them changes the result. Example: mount point
        // (1, 0, 0) with tilt 90 degrees becomes (0, 0, 1), since a rotation around negative y
        // lifts positive x towards positive z, and a pan of 90 degrees then leaves it at (0, 0,
        // 1); with tilt 0 and pan 90 degrees the same point becomes (0, 1, 0).
        Vector3D tiltedPoint = tilt.applyTo(getMountPoint());
        Vector3D pannedTiltedPoint = pan.applyTo(tiltedPoint);
        // pan.applyTo(tilt) composes the rotations so that tilt acts first, the same order as used
        // for the point.
        return getPose().add(new Pose3D(pannedTiltedPoint, pan.applyTo(tilt)));
    }

    /**
     * <p>
     * Returns the pose of the PTU, which is configured with this PTU configuration.
     * </p>
     *
     * @return the pose of the PTU.
     */

    public Pose3D getPose() {
        return pose;
    }

    /**
     * <p>
     * Returns the mount point of the PTU.
     * </p>
     *
     * @return the mount point of the PTU.
     */

    public Vector3D getMountPoint() {
        return mountPoint;
    }

    /**
     * <p>
     * Returns the interval of pan deflections, in which the PTU can be deflected.
     * </p>
     *
     * @return the interval of pan deflections, in which the PTU can be deflected.
     */

    public AngleInterval getPanInterval() {
        return panInterval;
    }

    /**
     * <p>
     * Returns the interval of tilt deflections, in which the PTU can be deflected.
     * </p>
     *
     * @return the interval of tilt deflections, in which the PTU can be deflected.
     */

    public AngleInterval getTiltInterval() {
        return tiltInterval;
    }

    /**
     * <p>
     * Returns the minimum speed with which the PTU can be panned.
     * </p>
     *
     * @return the minimum speed with which the PTU can be panned.
     */

    public double getMinPanSpeed() {
        return minPanSpeed;
    }

    /**
     * <p>
     * Returns the maximum speed with which the PTU can be panned.
     * </p>
     *
     * @return the maximum speed with which the PTU can be panned.
     */

    public double getMaxPanSpeed() {
        return maxPanSpeed;
    }

    /**
     * <p>
     * Returns the default speed with which the PTU can be panned.
     * </p>
     *
     * @return the default speed with which the PTU can be panned.
     */

    public double getDefaultPanSpeed() {
        return defaultPanSpeed;
    }

    /**
     * <p>
     * Returns the minimum speed with which the PTU can be tilted.
     * </p>
     *
     * @return the minimum speed with which the PTU can be tilted.
     */

    public double getMinTiltSpeed() {
        return minTiltSpeed;
    }

    /**
     * <p>
     * Returns the maximum speed with which the PTU can be tilted.
     * </p>
     *
     * @return the maximum speed with which the PTU can be tilted.
     */

    public double getMaxTiltSpeed() {
        return maxTiltSpeed;
    }

    /**
     * <p>
     * Returns the default speed with which the PTU can be tilted.
     * </p>
     *
     * @return the default speed with which the PTU can be tilted.
     */

    public double getDefaultTiltSpeed() {
        return defaultTiltSpeed;
    }

    /**
     * <p>
     * Returns whether this PTU configuration is equal to <code>obj</code>.
     * </p>
     * <p>
     * The method returns <code>true</code> if, and only if, <code>obj</code> is a PTU configuration and the pose, mount point, pan interval,
     * tilt interval and the minimum and maximum pan and tilt speeds of this PTU configuration and of <code>obj</code> are equal.
     * </p>
     *
     * @param obj
     *            the object, which should be compared to this PTU configuration.
     * @return whether this PTU configuration is equal to <code>obj</code>.
     */

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        else if (!(obj instanceof PtuConfiguration))
            return false;
        else {
            PtuConfiguration other = (PtuConfiguration)obj;
            // The default speeds are not compared, so two configurations that differ only in them
            // are equal; hashCode leaves them out as well to stay consistent.
            return pose.equals(other.pose)
                    && mountPoint.equals(other.mountPoint)
                    && panInterval.equals(other.panInterval)
                    && tiltInterval.equals(other.tiltInterval)
                    && Double.compare(minPanSpeed, other.minPanSpeed) == 0
                    && Double.compare(maxPanSpeed, other.maxPanSpeed) == 0
                    && Double.compare(minTiltSpeed, other.minTiltSpeed) == 0
                    && Double.compare(maxTiltSpeed, other.maxTiltSpeed) == 0;
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Covers exactly the fields compared in equals; a field added to equals must be added here
        // too.
        result = prime * result + pose.hashCode();
        result = prime * result + mountPoint.hashCode();
        result = prime * result + panInterval.hashCode();
        result = prime * result + tiltInterval.hashCode();
        long temp = Double.doubleToLongBits(minPanSpeed);
        // Folds the 64 bits of the double into an int by XOR of the upper and lower halves.
        result = prime * result + (int)(temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(maxPanSpeed);
        result = prime * result + (int)(temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(minTiltSpeed);
        result = prime * result + (int)(temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(maxTiltSpeed);
        result = prime * result + (int)(temp ^ (temp >>> 32));
        return result;
    }

    /**
     * <p>
     * Returns a string with the string representations of the pose, mount point, pan interval, tilt interval and pan and tilt speed
     * constraints of this PTU configuration.
     * </p>
     *
     * @return a string with the string representations of the pose, mount point, pan interval, tilt interval and pan and tilt speed
     *         constraints of this PTU configuration.
     */

    @Override
    public String toString() {
        // Locale.US keeps a dot as the decimal separator whatever the default locale is; speeds
        // are rounded to three decimals.
        return String.format(Locale.US, "PTUConfiguration(%s, %s, %s, %s, [%.3f; %.3f], %.3f, [%.3f; %.3f], %.3f)",
                pose, mountPoint, panInterval, tiltInterval, minPanSpeed, maxPanSpeed, defaultPanSpeed, minTiltSpeed, maxTiltSpeed,
                defaultTiltSpeed);
    }

    /**
     * <p>
     * Rejects the direct deserialization of this class.
     * </p>
     *
     * @param s
     *            the stream of a serialized instance of this class.
     * @throws java.io.InvalidObjectException
     *             always, because the stream is expected to store a proxy of this type.
     */

    private void readObject(ObjectInputStream s) throws InvalidObjectException {
        // A stream that holds this class directly instead of its proxy is rejected, so an instance
        // can only come into existence through the constructor and its checks.
        throw new InvalidObjectException("proxy required");
    }

    /**
     * <p>
     * Returns a proxy that should be serialized for this PTU configuration.
     * </p>
     *
     * @return a proxy that should be serialized for this PTU configuration.
     */

    private Object writeReplace() {
        // Every instance is serialized as its proxy, so the stream carries the proxy's
        // serialVersionUID rather than this class's.
        return new SerializationProxy(this);
    }

    /**
     * <p>
     * A proxy for the serialization of {@link PtuConfiguration}.
     * </p>
     *
     */

    private static class SerializationProxy implements Serializable {
        private static final long serialVersionUID = -5426612789613196672L;

        /**
         * Mirrors the fields of the outer class; a field added there must also be added here and
         * in both constructors to survive serialization.
         */
        private final Pose3D pose;
        private final Vector3D mountPoint;
        private final AngleInterval panInterval, tiltInterval;
        private final double minPanSpeed, maxPanSpeed, defaultPanSpeed;
        private final double minTiltSpeed, maxTiltSpeed, defaultTiltSpeed;

        /**
         * <p>
         * Constructs a new PTU configuration proxy with the <code>configuration</code>.
         * </p>
         *
         * @param configuration
         *            a configuration of a PTU.
         */

        public SerializationProxy(PtuConfiguration configuration) {
            this.pose = configuration.pose;
            this.mountPoint = configuration.mountPoint;
            this.panInterval = configuration.panInterval;
            this.tiltInterval = configuration.tiltInterval;
            this.minPanSpeed = configuration.minPanSpeed;
            this.maxPanSpeed = configuration.maxPanSpeed;
            this.defaultPanSpeed = configuration.defaultPanSpeed;
            this.minTiltSpeed = configuration.minTiltSpeed;
            this.maxTiltSpeed = configuration.maxTiltSpeed;
            this.defaultTiltSpeed = configuration.defaultTiltSpeed;
        }

        /**
         * <p>
         * Returns the PTU configuration that is represented by this proxy.
         * </p>
         *
         * @return the PTU configuration that is represented by this proxy.
         */

        private Object readResolve() {
            // Goes through the public constructor, so stored values that break its rules make
            // deserialization fail with the constructor's exception instead of yielding an invalid
            // configuration.
            return new PtuConfiguration(
                    pose, mountPoint,
                    panInterval, tiltInterval,
                    minPanSpeed, maxPanSpeed, defaultPanSpeed,
                    minTiltSpeed, maxTiltSpeed, defaultTiltSpeed
            );
        }
    }
}
