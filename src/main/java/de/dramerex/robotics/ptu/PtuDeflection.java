package de.dramerex.robotics.ptu;

import de.dramerex.robotics.pose.Pose3D;
import de.dramerex.robotics.util.Angle;
import de.dramerex.robotics.util.AngleInterval;
import de.dramerex.robotics.util.Interpolatable;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Locale;

/**
 * <p>
 * An immutable class that represents a deflection of a pan tilt unit (PTU).
 * </p>
 * <p>
 * A PTU is deflected by panning and tilting it. The mount pose of a deflection is computed by its {@link PtuConfiguration}.
 * </p>
 */

public final class PtuDeflection implements Interpolatable<PtuDeflection>, Serializable {
    private static final long serialVersionUID = -4572744180762912088L;

    private final PtuConfiguration configuration;
    private final Angle panDeflection, tiltDeflection;
    private final double panSpeed, tiltSpeed;

    /**
     * Cached result of computeMountPose, derived from the other fields; volatile so that the
     * unsynchronized first read in getMountPose sees a fully published pose. Not part of equals,
     * hashCode or the serialized form.
     */
    private volatile Pose3D mountPoint;
    /**
     * A private lock object, so outside code that synchronizes on a deflection cannot block the
     * cache initialization.
     */
    private final Object lock = new Object();

    /**
     * <p>
     * Constructs a pan and tilt unit with the <code>configuration</code>, which has been deflected by the angles, which are defined by
     * <code>panDeflection</code> and <code>tiltDeflection</code>, with pan and tilt speed <code>panSpeed</code> and
     * <code>tiltSpeed</code>.
     * </p>
     *
     * @param configuration
     *            the configuration of the mounted PTU.
     * @param panDeflection
     *            the current pan deflection of the PTU.
     * @param tiltDeflection
     *            the current tilt deflection of the PTU.
     * @param panSpeed
     *            the current pan speed of the PTU.
     * @param tiltSpeed
     *            the current tilt speed of the PTU.
     * @throws NullPointerException
     *             if <code>configuration == null</code>, <code>panDeflection == null</code> or <code>tiltDeflection == null</code>.
     * @throws IllegalArgumentException
     *             if <code>panDeflection</code> is not inside {@link PtuConfiguration#getPanInterval()} of <code>configuration</code>,
     *             <code>tiltDeflection</code> is not inside {@link PtuConfiguration#getTiltInterval()} of <code>configuration</code>,
     *             <code>panSpeed</code> is smaller than {@link PtuConfiguration#getMinPanSpeed()} or larger {@link
     *             PtuConfiguration#getMaxPanSpeed()} of <code>configuration</code> or <code>tiltSpeed</code> is smaller than {@link
     *             PtuConfiguration#getMinTiltSpeed()} or larger {@link PtuConfiguration#getMaxTiltSpeed()} of <code>configuration</code>.
     */

    public PtuDeflection(
            PtuConfiguration configuration,
            Angle panDeflection, Angle tiltDeflection,
            double panSpeed, double tiltSpeed) {
        if (configuration == null)
            throw new NullPointerException("The configuration must not be null");
        if (panDeflection == null)
            throw new NullPointerException("The panDeflection must not be null");
        if (tiltDeflection == null)
            throw new NullPointerException("The tiltDeflection must not be null");
        // Angles are checked against the configuration's intervals and speeds against its min and
        // max; the configuration's default speeds play no role here.
        AngleInterval panInterval = configuration.getPanInterval();
        AngleInterval tiltInterval = configuration.getTiltInterval();
        if (!panDeflection.isInside(panInterval))
            throw new IllegalArgumentException(
                    "The pan deflection " + panDeflection + " is not inside the allowed pan interval " + panInterval);
        if (!tiltDeflection.isInside(tiltInterval))
            throw new IllegalArgumentException(
                    "The tilt deflection " + tiltDeflection + " is not inside the allowed tilt interval " + tiltInterval);
        // The bounds are inclusive: with min 0.1 and max 1.0, both 0.1 and 1.0 are accepted.
        if (panSpeed < configuration.getMinPanSpeed() || panSpeed > configuration.getMaxPanSpeed())
            throw new IllegalArgumentException("The pan speed " + panSpeed + " is illegal");
        if (tiltSpeed < configuration.getMinTiltSpeed() || tiltSpeed > configuration.getMaxTiltSpeed())
            throw new IllegalArgumentException("The tilt speed " + tiltSpeed + " is illegal");
        this.configuration = configuration;
        this.panDeflection = panDeflection;
        this.tiltDeflection = tiltDeflection;
        this.panSpeed = panSpeed;
        this.tiltSpeed = tiltSpeed;
    }

    /**
     * <p>
     * Constructs a pan and tilt unit with the <code>configuration</code>, which has been deflected by the angles, which are defined by
     * <code>panDeflection</code> and <code>tiltDeflection</code> (in radians), with pan and tilt speed <code>panSpeed</code> and
     * <code>tiltSpeed</code>.
     * </p>
     *
     * @param configuration
     *            the configuration of the mounted PTU.
     * @param panDeflection
     *            the current pan deflection in radians of the PTU.
     * @param tiltDeflection
     *            the current tilt deflection in radians of the PTU.
     * @param panSpeed
     *            the current pan speed of the PTU.
     * @param tiltSpeed
     *            the current tilt speed of the PTU.
     * @throws NullPointerException
     *             if <code>configuration == null</code>.
     * @throws IllegalArgumentException
     *             if <code>panDeflection</code> is not inside {@link PtuConfiguration#getPanInterval()} of
     *             <code>configuration</code>, <code>tiltDeflection</code> is not inside {@link PtuConfiguration#getTiltInterval()} of
     *             <code>configuration</code>, <code>panSpeed</code> is smaller than {@link PtuConfiguration#getMinPanSpeed()} or larger
     *             {@link PtuConfiguration#getMaxPanSpeed()} of <code>configuration</code> or <code>tiltSpeed</code> is smaller than
     *             {@link PtuConfiguration#getMinTiltSpeed()} or larger {@link PtuConfiguration#getMaxTiltSpeed()} of
     *             <code>configuration</code>.
     */

    public PtuDeflection(
            PtuConfiguration configuration,
            double panDeflection, double tiltDeflection,
            double panSpeed, double tiltSpeed) {
        // Delegates so that the radian overload goes through every check of the Angle constructor.
        this(
                configuration,
                Angle.ofRadians(panDeflection), Angle.ofRadians(tiltDeflection),
                panSpeed, tiltSpeed
        );
    }

    /**
     * <p>
     * Returns the pose of the mount point of this PTU.
     * </p>
     *
     * @return the pose of the mount point of this PTU.
     */

    public Pose3D getMountPose() {
        // Lazy instantiation with caching
        if (mountPoint == null) {
            // Double-checked locking: the second check inside the lock keeps two threads from both
            // computing the pose, and it relies on the field being volatile.
            synchronized (lock) {
                if (mountPoint == null)
                    mountPoint = configuration.computeMountPose(this);
            }
        }
        // Later calls return the cached pose; computeMountPose runs at most once per instance.
        return mountPoint;
    }

    /**
     * <p>
     * Creates a new PTU deflection, which is equal to the linear interpolation between <code>this</code> and <code>other</code> with the
     * factor <code>alpha</code>. Therefore, the interpolated PTU deflection is obtained by interpolating the pan and tilt angles of the 2
     * deflections, which also decides over the results of {@link #getPanDeflection()} and {@link #getTiltDeflection()}.
     * </p>
     * <p>
     * The speeds with which the PTU should be deflected are the same as the speeds of this PTU deflection.
     * </p>
     *
     * @param other
     *            the PTU deflection to which the interpolation should be done.
     * @param alpha
     *            the value of the interpolation coefficient.
     * @return a PTU deflection with the linear interpolation between <code>this</code> and <code>other</code> with the factor
     *         <code>alpha</code>.
     */

    @Override
    public PtuDeflection interpolate(PtuDeflection other, double alpha) {
        // Only the angles are interpolated; the configuration and the speeds come from this
        // deflection, and those of other are ignored. The constructor revalidates the result, so
        // an interpolated angle outside this configuration's interval throws
        // IllegalArgumentException.
        return new PtuDeflection(
                configuration,
                panDeflection.interpolate(other.panDeflection, alpha), tiltDeflection.interpolate(other.tiltDeflection, alpha),
                panSpeed, tiltSpeed
        );
    }

    /**
     * <p>
     * Creates a new PTU deflection, with PTU configuration, panning speed and tilting speed of this PTU deflection, but with the deflection
     * defined by <code>panDeflection</code> and <code>tiltDeflection</code>.
     * </p>
     *
     * @param panDeflection
     *            the pan deflection of the PTU deflection.
     * @param tiltDeflection
     *            the tilt deflection of the PTU deflection.
     * @return a PTU deflection with PTU configuration, panning speed and tilting speed of this PTU deflection, but with the deflection
     *         defined by <code>panDeflection</code> and <code>tiltDeflection</code>.
     * @throws IllegalArgumentException
     *             if <code>panDeflection</code> is not inside {@link PtuConfiguration#getPanInterval()} of a {@link PtuConfiguration}
     *             with which this PTU deflection is created or <code>tiltDeflection</code> is not inside {@link
     *             PtuConfiguration#getTiltInterval()}.
     */

    public PtuDeflection deriveDeflections(Angle panDeflection, Angle tiltDeflection) {
        // Revalidated against this configuration; the speeds stay valid because they already
        // passed its checks.
        return new PtuDeflection(configuration, panDeflection, tiltDeflection, panSpeed, tiltSpeed);
    }

    /**
     * <p>
     * Creates a new PTU deflection, with PTU configuration, panning speed and tilting speed of this PTU deflection, but with the deflection
     * defined by <code>panDeflection</code> and <code>tiltDeflection</code> (in radians).
     * </p>
     *
     * @param panDeflection
     *            the pan deflection in radian of the PTU deflection.
     * @param tiltDeflection
     *            the tilt deflection in radian of the PTU deflection.
     * @return a PTU deflection with PTU configuration, panning speed and tilting speed of this PTU deflection, but with the deflection
     *         defined by <code>panDeflection</code> and <code>tiltDeflection</code> (in radians).
     * @throws IllegalArgumentException
     *             if <code>panDeflection</code> is not inside {@link PtuConfiguration#getPanInterval()} of a {@link PtuConfiguration}
     *             with which this PTU deflection is created or <code>tiltDeflection</code> is not inside {@link
     *             PtuConfiguration#getTiltInterval()}.
     */

    public PtuDeflection deriveDeflections(double panDeflection, double tiltDeflection) {
        return new PtuDeflection(configuration, panDeflection, tiltDeflection, panSpeed, tiltSpeed);
    }

    /**
     * <p>
     * Returns the configuration of this PTU deflection.
     * </p>
     *
     * @return the configuration of this PTU deflection.
     */

    public PtuConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * <p>
     * Returns the pan deflection, which defines this PTU deflection.
     * </p>
     *
     * @return the pan deflection, which defines this PTU deflection.
     */

    public Angle getPanDeflection() {
        return panDeflection;
    }

    /**
     * <p>
     * Returns the tilt deflection, which defines this PTU deflection.
     * </p>
     *
     * @return the tilt deflection, which defines this PTU deflection.
     */

    public Angle getTiltDeflection() {
        return tiltDeflection;
    }

    /**
     * <p>
     * Returns the pan speed of this PTU deflection.
     * </p>
     *
     * @return the pan speed of this PTU deflection.
     */

    public double getPanSpeed() {
        return panSpeed;
    }

    /**
     * <p>
     * Returns the tilt speed of this PTU deflection.
     * </p>
     *
     * @return the tilt speed of this PTU deflection.
     */

    public double getTiltSpeed() {
        return tiltSpeed;
    }

    /**
     * <p>
     * Returns whether this PTU deflection is equal to <code>obj</code>.
     * </p>
     * <p>
     * The method returns <code>true</code> if, and only if, <code>obj</code> is a PTU deflection and the configuration, pan and tilt
     * deflection and the speeds of this PTU deflection and of <code>obj</code> are equal.
     * </p>
     *
     * @param obj
     *            the object, which should be compared to this PTU deflection.
     * @return whether this PTU deflection is equal to <code>obj</code>.
     */

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        else if (!(obj instanceof PtuDeflection))
            return false;
        else {
            PtuDeflection other = (PtuDeflection)obj;
            // Configurations are compared with their equals, which ignores default speeds; the
            // cached mount pose is left out because it is derived from the compared fields.
            return configuration.equals(other.configuration)
                    && panDeflection.equals(other.panDeflection)
                    && tiltDeflection.equals(other.tiltDeflection)
                    && Double.compare(panSpeed, other.panSpeed) == 0
                    && Double.compare(tiltSpeed, other.tiltSpeed) == 0;
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Covers the same fields as equals.
        result = prime * result + configuration.hashCode();
        result = prime * result + panDeflection.hashCode();
        result = prime * result + tiltDeflection.hashCode();
        long temp = Double.doubleToLongBits(panSpeed);
        result = prime * result + (int)(temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(tiltSpeed);
        result = prime * result + (int)(temp ^ (temp >>> 32));
        return result;
    }

    /**
     * <p>
     * Returns a string with the type of this PTU deflection, the string representations of the pan and tilt deflection and the pan and tilt
     * speed of this PTU deflection.
     * </p>
     *
     * @return a string with the type of this PTU deflection, the string representations of the pan and tilt deflection and the pan and
     *         tilt speed of this PTU deflection.
     */

    @Override
    public String toString() {
        // Locale.US fixes the decimal separator; the configuration does not appear in the output.
        return String.format(Locale.US, "PtuDeflection(%s, %s, %.3f, %.3f)", panDeflection, tiltDeflection, panSpeed, tiltSpeed);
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
        // Rejects streams holding this class directly, so every instance passes through the
        // constructor checks.
        throw new InvalidObjectException("proxy required");
    }

    /**
     * <p>
     * Returns a proxy that should be serialized for this PTU deflection.
     * </p>
     *
     * @return a proxy that should be serialized for this PTU deflection.
     */

    private Object writeReplace() {
        // The cached pose and the lock object are never written; a deserialized instance computes
        // the pose again on first use.
        return new SerializationProxy(this);
    }

    /**
     * <p>
     * A proxy for the serialization of {@link PtuDeflection}.
     * </p>
     *
     */

    private static class SerializationProxy implements Serializable {
        private static final long serialVersionUID = 7867078344987953548L;

        /**
         * Must list every field that defines a deflection; the cached pose is not stored.
         */
        private final PtuConfiguration configuration;
        private final Angle panDeflection, tiltDeflection;
        private final double panSpeed, tiltSpeed;

        /**
         * <p>
         * Constructs a new PTU deflection proxy with the <code>deflection</code>.
         * </p>
         *
         * @param deflection
         *            a deflection of a PTU.
         */

        public SerializationProxy(PtuDeflection deflection) {
            this.configuration = deflection.configuration;
            this.panDeflection = deflection.panDeflection;
            this.tiltDeflection = deflection.tiltDeflection;
            this.panSpeed = deflection.panSpeed;
            this.tiltSpeed = deflection.tiltSpeed;
        }

        /**
         * <p>
         * Returns the PTU deflection that is represented by this proxy.
         * </p>
         *
         * @return the PTU deflection that is represented by this proxy.
         */

        private Object readResolve() {
            // Reruns all constructor checks, so stored values outside the configuration's limits
            // make deserialization fail.
            return new PtuDeflection(configuration, panDeflection, tiltDeflection, panSpeed, tiltSpeed);
        }
    }
}
