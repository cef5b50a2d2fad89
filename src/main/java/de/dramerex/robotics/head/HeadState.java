package de.dramerex.robotics.head;

import de.dramerex.robotics.pose.Pose3D;
import de.dramerex.robotics.util.Angle;
import de.dramerex.robotics.util.AngleInterval;
import de.dramerex.robotics.util.Interpolatable;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Locale;

import org.apache.commons.math3.geometry.euclidean.threed.Rotation;
import org.apache.commons.math3.geometry.euclidean.threed.RotationConvention;
import org.apache.commons.math3.geometry.euclidean.threed.Vector3D;

/**
 * The state of the robot's head: the head and eye deflections, the eyelid
 * openings and whether the eyes blink randomly.
 */
public final class HeadState implements Interpolatable<HeadState>, Serializable {
	/**
	 * Immutable apart from the lazily cached pose. Instances reach a stream only as
	 * SerializationProxy, so the fields below, including the non-serializable lock, are never
	 * written.
	 */
	private static final long serialVersionUID = 1104628103508278592L;
	
	private final HeadConfiguration configuration;
	private final Angle headPanDeflection;
	private final Angle headTiltDeflection;
	private final Angle eyePanDeflection;
	private final Angle eyeTiltDeflection;
	private final double leftEyeLidOpening;
	private final double rightEyeLidOpening;
	private final boolean randomEyeBlinking;
	/**
	 * volatile is required by the double-checked locking in getPose. Without it another thread
	 * could see a non-null reference to a partly built Pose3D.
	 */
	private volatile Pose3D pose; // lazy-initialized
	private final Object lock = new Object();
	
	/**
	 * Creates a new head state instance.
	 * 
	 * @param configuration the head configuration the state belongs to
	 * @param headPanDeflection the head's pan deflection
	 * @param headTiltDeflection the head's tilt deflection
	 * @param eyePanDeflection the eyes' pan deflection
	 * @param eyeTiltDeflection the eyes' tilt deflection
	 * @param leftEyeLidOpening the opening percentage of the left eye's eyelid
	 * 		(0.0 = closed, 1.0 = open)
	 * @param rightEyeLidOpening the opening percentage of the right eye's
	 * 		eyelid (0.0 = closed, 1.0 = open)
	 * @param randomEyeBlinking decides whether the lids of the robot's eyes
	 * 		are closed randomly or not
	 */
	public HeadState(HeadConfiguration configuration, Angle headPanDeflection, Angle headTiltDeflection,
			Angle eyePanDeflection, Angle eyeTiltDeflection, double leftEyeLidOpening, double rightEyeLidOpening,
			boolean randomEyeBlinking) {
		if (configuration == null)
			throw new NullPointerException("The configuration must not be null");
		if (headPanDeflection == null)
			throw new NullPointerException("The headPanDeflection must not be null");
		if (headTiltDeflection == null)
			throw new NullPointerException("The headTiltDeflection must not be null");
		if (eyePanDeflection == null)
			throw new NullPointerException("The eyePanDeflection must not be null");
		if (eyeTiltDeflection == null)
			throw new NullPointerException("The eyeTiltDeflection must not be null");
		
		final AngleInterval headPanInterval = configuration.getHeadPanInterval();
		final AngleInterval headTiltInterval = configuration.getHeadTiltInterval();
		final AngleInterval eyePanInterval = configuration.getEyePanInterval();
		final AngleInterval eyeTiltInterval = configuration.getEyeTiltInterval();
		
		// Each deflection is mapped with toInterval relative to its interval's start before the
		// inside check. The mapped angle, not the argument, is what gets stored and compared in
		// equals.
		headPanDeflection = headPanDeflection.toInterval(headPanInterval.getStart());
		headTiltDeflection = headTiltDeflection.toInterval(headTiltInterval.getStart());
		eyePanDeflection = eyePanDeflection.toInterval(eyePanInterval.getStart());
		eyeTiltDeflection = eyeTiltDeflection.toInterval(eyeTiltInterval.getStart());
		if (!headPanDeflection.isInside(headPanInterval))
			throw new IllegalArgumentException("The head pan deflection " + headPanDeflection + " is not inside " + headPanInterval);
		if (!headTiltDeflection.isInside(headTiltInterval))
			throw new IllegalArgumentException("The head tilt deflection " + headTiltDeflection + " is not inside " + headTiltInterval);
		if (!eyePanDeflection.isInside(eyePanInterval))
			throw new IllegalArgumentException("The eye pan deflection " + eyePanDeflection + " is not inside " + eyePanInterval);
		if (!eyeTiltDeflection.isInside(eyeTiltInterval))
			throw new IllegalArgumentException("The eye tilt deflection " + eyeTiltDeflection + " is not inside " + eyeTiltInterval);
		
		// Lid openings are fractions in [0, 1], bounds inclusive: 0.0 and 1.0 pass, 1.01 throws.
		if (leftEyeLidOpening > 1.0 || leftEyeLidOpening < 0.0)
			throw new IllegalArgumentException("Invalid leftEyeLidOpening: " + leftEyeLidOpening);
		if (rightEyeLidOpening > 1.0 || rightEyeLidOpening < 0.0)
			throw new IllegalArgumentException("Invalid rightEyeLidOpening: " + rightEyeLidOpening);
		
		this.configuration = configuration;
		this.headPanDeflection = headPanDeflection;
		this.headTiltDeflection = headTiltDeflection;
		this.eyePanDeflection = eyePanDeflection;
		this.eyeTiltDeflection = eyeTiltDeflection;
		this.leftEyeLidOpening = leftEyeLidOpening;
		this.rightEyeLidOpening = rightEyeLidOpening;
		this.randomEyeBlinking = randomEyeBlinking;
	}
	
	/**
	 * Returns the pose of the head, derived from the configured pose rotated
	 * by the head pan and tilt deflections.
	 * 
	 * @return the pose of the head
	 */
	public Pose3D getPose() {
		// The first read avoids locking once the pose is cached. The second read inside the lock
		// keeps two threads from both building it.
		if (pose == null) {
			synchronized (lock) {
				if (pose == null) {
					// Pan turns about the z axis and tilt about the y axis. applyTo makes its
					// argument act first: tilt, then pan, then the configured orientation.
					// Swapping pan and tilt changes the result whenever both are non-zero. The
					// position stays the configured one.
					final Rotation pan = new Rotation(Vector3D.PLUS_K, headPanDeflection.getRadians(),
							RotationConvention.VECTOR_OPERATOR);
					final Rotation tilt = new Rotation(Vector3D.PLUS_J, headTiltDeflection.getRadians(),
							RotationConvention.VECTOR_OPERATOR);
					pose = new Pose3D(configuration.getPose().getPosition(),
							configuration.getPose().getOrientation().applyTo(pan.applyTo(tilt)));
				}
			}
		}
		return pose;
	}
	
	/**
	 * Calculates an interpolation between this head state and another head state.
	 * 
	 * @param other the other head state
	 * @param alpha the interpolation weight (between 0 and 1)
	 * @return a new interpolated head state
	 */
	@Override
	public HeadState interpolate(HeadState other, double alpha) {
		// Configuration and randomEyeBlinking come from this state, and the other state's
		// deflections are checked against this configuration. Lids blend linearly, e.g. 0.2 to 0.6
		// at alpha 0.5 gives 0.4. An alpha outside [0, 1] can push lids out of range, and the
		// constructor then throws.
		return new HeadState(configuration,
				headPanDeflection.interpolate(other.headPanDeflection, alpha),
				headTiltDeflection.interpolate(other.headTiltDeflection, alpha),
				eyePanDeflection.interpolate(other.eyePanDeflection, alpha),
				eyeTiltDeflection.interpolate(other.eyeTiltDeflection, alpha),
				alpha * (other.leftEyeLidOpening - leftEyeLidOpening) + leftEyeLidOpening,
				alpha * (other.rightEyeLidOpening - rightEyeLidOpening) + rightEyeLidOpening,
				randomEyeBlinking);
	}
	
	/**
	 * Clones this head state and replaces the head angles by the given values.
	 * 
	 * @param headPanDeflection the new head pan deflection
	 * @param headTiltDeflection the new head tilt deflection
	 * @return a clone of this head state with new head angles
	 */
	public HeadState deriveHeadDeflections(Angle headPanDeflection, Angle headTiltDeflection) {
		// The derive methods go through the constructor, so new values are normalized and
		// range-checked. The cached pose is not carried over.
		return new HeadState(configuration,
				headPanDeflection, headTiltDeflection,
				eyePanDeflection, eyeTiltDeflection,
				leftEyeLidOpening, rightEyeLidOpening,
				randomEyeBlinking);
	}
	
	/**
	 * Clones this head state and replaces the eye angles by the given values.
	 * 
	 * @param eyePanDeflection the new eye pan deflection
	 * @param eyeTiltDeflection the new eye tilt deflection
	 * @return a clone of this head state with new eye angles
	 */
	public HeadState deriveEyeDeflections(Angle eyePanDeflection, Angle eyeTiltDeflection) {
		return new HeadState(configuration,
				headPanDeflection, headTiltDeflection,
				eyePanDeflection, eyeTiltDeflection,
				leftEyeLidOpening, rightEyeLidOpening,
				randomEyeBlinking);
	}
	
	public HeadState deriveEyelidOpenings(double leftEyeLidOpening, double rightEyeLidOpening) {
		return new HeadState(configuration,
				headPanDeflection, headTiltDeflection,
				eyePanDeflection, eyeTiltDeflection,
				leftEyeLidOpening, rightEyeLidOpening,
				randomEyeBlinking);
	}
	
	/**
	 * Returns the head configuration this state belongs to.
	 * 
	 * @return the head configuration this state belongs to
	 */
	public HeadConfiguration getConfiguration() {
		return configuration;
	}
	
	/**
	 * Returns the head's pan deflection.
	 * 
	 * @return the head's pan deflection
	 */
	public Angle getHeadPanDeflection() {
		return headPanDeflection;
	}
	
	/**
	 * Returns the head's tilt deflection.
	 * 
	 * @return the head's tilt deflection
	 */
	public Angle getHeadTiltDeflection() {
		return headTiltDeflection;
	}
	
	/**
	 * Returns the eyes' pan deflection.
	 * 
	 * @return the eyes' pan deflection
	 */
	public Angle getEyePanDeflection() {
		return eyePanDeflection;
	}
	
	/**
	 * Returns the eyes' tilt deflection.
	 * 
	 * @return the eyes' tilt deflection
	 */
	public Angle getEyeTiltDeflection() {
		return eyeTiltDeflection;
	}
	
	/**
	 * Returns the opening percentage of the left eye's eyelid.
	 * 
	 * @return the opening percentage of the left eye's eyelid
	 */
	public double getLeftEyeLidOpening() {
		return leftEyeLidOpening;
	}
	
	/**
	 * Returns the opening percentage of the right eye's eyelid.
	 * 
	 * @return the opening percentage of the right eye's eyelid
	 */
	public double getRightEyeLidOpening() {
		return rightEyeLidOpening;
	}
	
	/**
	 * Returns true if the eyes' lids are opened and closed randomly, else the
	 * eyes' lids are opened and closed like specified.
	 * 
	 * @return true if the robot blinks on its own
	 */
	public boolean isRandomEyeBlinking() {
		return randomEyeBlinking;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof HeadState))
			return false;
		HeadState other = (HeadState) obj;
		// configuration is not compared, and hashCode leaves it out too, keeping the two
		// consistent. Double.compare treats NaN as equal to itself and 0.0 as unequal to -0.0,
		// matching doubleToLongBits in hashCode.
		if (randomEyeBlinking == other.randomEyeBlinking && headPanDeflection.equals(other.headPanDeflection)
				&& headTiltDeflection.equals(other.headTiltDeflection)
				&& eyePanDeflection.equals(other.eyePanDeflection)
				&& eyeTiltDeflection.equals(other.eyeTiltDeflection)
				&& Double.compare(leftEyeLidOpening, other.leftEyeLidOpening) == 0
				&& Double.compare(rightEyeLidOpening, other.rightEyeLidOpening) == 0)
			return true;
		return false;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 17;
		result = prime * result + headPanDeflection.hashCode();
		result = prime * result + headTiltDeflection.hashCode();
		result = prime * result + eyePanDeflection.hashCode();
		result = prime * result + eyeTiltDeflection.hashCode();
		long temp;
		temp = Double.doubleToLongBits(leftEyeLidOpening);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(rightEyeLidOpening);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + (randomEyeBlinking ? 1 : 0);
		return result;
	}
	
	@Override
	public String toString() {
		return String.format(Locale.US, "HeadState(%s, %s, %s, %s, %.2f, %.2f, %b)",
				headPanDeflection, headTiltDeflection,
				eyePanDeflection, eyeTiltDeflection,
				leftEyeLidOpening, rightEyeLidOpening,
				randomEyeBlinking);
	}
	
	/**
	 * Throws an <code>InvalidObjectException</code> since a serialization
	 * proxy is used instead.
	 * 
	 * @throws InvalidObjectException always
	 */
	private void readObject(ObjectInputStream s) throws InvalidObjectException {
		// Rejects a stream that holds a HeadState directly, since that would skip the constructor
		// checks. Only the proxy form is accepted.
		throw new InvalidObjectException("proxy required");
	}
	
	private Object writeReplace() {
		return new SerializationProxy(this);
	}
	
	private static class SerializationProxy implements Serializable {
		private static final long serialVersionUID = 1389343139589632271L;
		
		private final HeadConfiguration configuration;
		private final Angle headPanDeflection;
		private final Angle headTiltDeflection;
		private final Angle eyePanDeflection;
		private final Angle eyeTiltDeflection;
		private final double leftEyeLidOpening;
		private final double rightEyeLidOpening;
		private final boolean randomEyeBlinking;
		
		public SerializationProxy(HeadState headState) {
			this.configuration = headState.configuration;
			this.headPanDeflection = headState.headPanDeflection;
			this.headTiltDeflection = headState.headTiltDeflection;
			this.eyePanDeflection = headState.eyePanDeflection;
			this.eyeTiltDeflection = headState.eyeTiltDeflection;
			this.leftEyeLidOpening = headState.leftEyeLidOpening;
			this.rightEyeLidOpening = headState.rightEyeLidOpening;
			this.randomEyeBlinking = headState.randomEyeBlinking;
		}
		
		/**
		 * Rebuilds through the public constructor, so a deserialized state passes the same null,
		 * interval and range checks as a new one. Invalid stream values fail here.
		 */
		private Object readResolve() {
			return new HeadState(configuration,
					headPanDeflection, headTiltDeflection,
					eyePanDeflection, eyeTiltDeflection,
					leftEyeLidOpening, rightEyeLidOpening,
					randomEyeBlinking);
		}
	}
}
