package de.dramerex.robotics.head;

import de.dramerex.robotics.pose.Pose3D;
import de.dramerex.robotics.util.AngleInterval;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * A head configuration consists of the pose of the center point of the
 * robot's head. Additionally the pan and tilt angle intervals of the head and
 * the eyes are also part of the configuration.
 */
public final class HeadConfiguration implements Serializable {
	/**
	 * Immutable: all five fields are final and never null, which equals, hashCode and toString
	 * rely on without null checks. Changing this UID makes configurations serialized earlier
	 * unreadable.
	 */
	private static final long serialVersionUID = -7464455246581150592L;
	
	private final Pose3D pose;
	private final AngleInterval headPanInterval;
	private final AngleInterval headTiltInterval;
	private final AngleInterval eyePanInterval;
	private final AngleInterval eyeTiltInterval;
	
	/**
	 * Creates a new head configuration.
	 * 
	 * @param pose the pose of the head's center point
	 * @param headPanInterval the head's admissible pan interval
	 * @param headTiltInterval the head's admissible tilt interval
	 * @param eyePanInterval the eyes' admissible pan interval
	 * @param eyeTiltInterval the eyes' admissible tilt interval
	 */
	public HeadConfiguration(Pose3D pose, AngleInterval headPanInterval, AngleInterval headTiltInterval,
			AngleInterval eyePanInterval, AngleInterval eyeTiltInterval) {
		// Each argument is checked in turn, so the message names the first null parameter, and
		// nothing is assigned until all checks pass.
		if (pose == null)
			throw new NullPointerException("The pose must not be null");
		if (headPanInterval == null)
			throw new NullPointerException("The headPanInterval must not be null");
		if (headTiltInterval == null)
			throw new NullPointerException("The headTiltInterval must not be null");
		if (eyePanInterval == null)
			throw new NullPointerException("The eyePanInterval must not be null");
		if (eyeTiltInterval == null)
			throw new NullPointerException("The eyeTiltInterval must not be null");
		this.pose = pose;
		this.headPanInterval = headPanInterval;
		this.headTiltInterval = headTiltInterval;
		this.eyePanInterval = eyePanInterval;
		this.eyeTiltInterval = eyeTiltInterval;
	}
	
	/**
	 * Returns the pose of the head's center point.
	 * 
	 * @return the pose of the head's center point
	 */
	public Pose3D getPose() {
		return pose;
	}
	
	/**
	 * Returns the head's admissible pan interval.
	 * 
	 * @return the head's admissible pan interval
	 */
	public AngleInterval getHeadPanInterval() {
		return headPanInterval;
	}
	
	/**
	 * Returns the head's admissible tilt interval.
	 * 
	 * @return the head's admissible tilt interval
	 */
	public AngleInterval getHeadTiltInterval() {
		return headTiltInterval;
	}
	
	/**
	 * Returns the eyes' admissible pan interval.
	 * 
	 * @return the eyes' admissible pan interval
	 */
	public AngleInterval getEyePanInterval() {
		return eyePanInterval;
	}
	
	/**
	 * Returns the eyes' admissible tilt interval.
	 * 
	 * @return the eyes' admissible tilt interval
	 */
	public AngleInterval getEyeTiltInterval() {
		return eyeTiltInterval;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof HeadConfiguration))
			return false;
		HeadConfiguration other = (HeadConfiguration) obj;
		// All five components must be equal. No null guard is needed because both the constructor
		// and readObject reject null fields.
		if (pose.equals(other.pose) && headPanInterval.equals(other.headPanInterval)
				&& headTiltInterval.equals(other.headTiltInterval) && eyePanInterval.equals(other.eyePanInterval)
				&& eyeTiltInterval.equals(other.eyeTiltInterval))
			return true;
		return false;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		// Seed 11 and multiplier 31 combine the five hashes in a fixed order. Keep this set of
		// fields aligned with the one compared in equals.
		int result = 11;
		result = prime * result + pose.hashCode();
		result = prime * result + headPanInterval.hashCode();
		result = prime * result + headTiltInterval.hashCode();
		result = prime * result + eyePanInterval.hashCode();
		result = prime * result + eyeTiltInterval.hashCode();
		return result;
	}
	
	@Override
	public String toString() {
		return String.format("HeadConfiguration(%s, %s, %s, %s, %s)",
				pose, headPanInterval, headTiltInterval, eyePanInterval, eyeTiltInterval);
	}
	
	/**
	 * Restores the <code>HeadConfiguration</code> instance from an
	 * <code>ObjectInputStream</code>. The default <code>readObject()</code>
	 * does not preserve the invariants of <code>HeadConfiguration</code>
	 * objects. Thus, if the stream contains a null field, an exception is
	 * thrown.
	 * 
	 * @throws IOException if an I/O error occurred
	 * @throws ClassNotFoundException if the class of a serialized object could not be found
	 */
	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		// Deserialization bypasses the constructor, so the non-null invariant is checked again
		// once the fields are read. A stream with any null field fails with InvalidObjectException
		// instead of giving an object whose equals or hashCode would throw NullPointerException.
		s.defaultReadObject();
		if (pose == null)
			throw new InvalidObjectException("The pose must not be null");
		if (headPanInterval == null)
			throw new InvalidObjectException("The headPanInterval must not be null");
		if (headTiltInterval == null)
			throw new InvalidObjectException("The headTiltInterval must not be null");
		if (eyePanInterval == null)
			throw new InvalidObjectException("The eyePanInterval must not be null");
		if (eyeTiltInterval == null)
			throw new InvalidObjectException("The eyeTiltInterval must not be null");
	}
}
