package de.dramerex.robotics.pose;

import de.dramerex.robotics.util.Angle;
import de.dramerex.robotics.util.Interpolatable;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Locale;

/**
 * Represents a 2D pose with a center- or configuration-offset and a radius
 */
public final class RobotPose implements Interpolatable<RobotPose>, Serializable {
    
    private static final long serialVersionUID = 7715999367476579920L;
    
    private final RobotPoseConfiguration configuration;
    private final Pose pose;
    private final double mileage;
    
    /**
     * Configuration and pose are required. Mileage accepts any value, including negative ones.
     */
    public RobotPose(
            RobotPoseConfiguration configuration, Pose pose, double mileage) {
        
        if (configuration == null)
            throw new NullPointerException(
                    "The configuration must not be null"
            );
        
        if (pose == null)
            throw new NullPointerException(
                    "The pose must not be null"
            );
        
        this.configuration = configuration;
        this.pose = pose;
        this.mileage = mileage;
    }
    
    /**
     * Constructs the robot-2D Pose with the coordinates x and y,
     * the given orientation angle and the configuration/sizing of this robot.
     * @param x the x-coordinate of this pose
     * @param y the y-coordinate of this pose
     * @param phi the orientation angle of this pose
     * @param configuration the configuration or sizing of this robot
     * @throws NullPointerException if the configuration is {@literal null}
     */
    public RobotPose(RobotPoseConfiguration configuration, double x, double y,
                     double phi, double mileage) {
        this(configuration, new Pose(x, y, phi), mileage);
    }
    
    /**
     * Constructs the robot-2D Pose with the coordinates x and y,
     * the given orientation angle and the configuration/sizing of this robot.
     * @param x the x-coordinate of this pose
     * @param y the y-coordinate of this pose
     * @param phi the orientation angle of this pose; must not be
     *                {@literal null}
     * @param configuration the configuration or sizing of this robot
     * @throws NullPointerException if the orientation angle is
     *                {@literal null}
     * @throws NullPointerException if the configuration is {@literal null}
     */
    public RobotPose(RobotPoseConfiguration configuration, double x, double y,
                     Angle phi, double mileage) {
        this(configuration, new Pose(x, y, phi), mileage);
    }
    
    /** Add the other pose to this pose. */
    public RobotPose add(RobotPose other) {
        // The result keeps this configuration and ignores other's, while the mileages are summed.
        return new RobotPose(
                configuration,
                pose.add(other.pose),
                mileage + other.mileage
        );
    }
    
    /** Add the other pose to this pose. */
    public Pose add(Pose other) {
        // Configuration and mileage are dropped; only the plain pose composition is returned.
        return pose.add(other);
    }
    
    /** Add the other pose to this pose. */
    public Pose3D add(Pose3D other) {
        return pose.add(other);
    }
    
    /** Move this pose by the moving-pose. */
    public RobotPose moveBy(Pose other) {
        // Mileage grows by the straight-line length of the step, not by the distance actually
        // driven. For example, a step of (3, 4, any angle) adds 5, and a pure turn adds 0.
        return new RobotPose(
                configuration,
                pose.add(other),
                mileage + other.getDistanceToOrigin()
        );
    }
    
    /** Get the pose from this pose to the other pose. */
    public RobotPose differenceTo(RobotPose other) {
        // The mileage difference is negative when other has less mileage.
        // this.add(differenceTo(other)) reproduces other's pose and mileage.
        return new RobotPose(
                configuration,
                pose.differenceTo(other.pose),
                other.mileage - mileage
        );
    }
    
    /**
     * Calculates the intermediate pose on the route from the current
     * to the other pose.
     *
     * @param other the other pose
     * @param weight a value characterizing the intermediate influence of each
     *               sides of this function
     * @return the intermediate pose
     */
    @Override
    public RobotPose interpolate(RobotPose other, double weight) {
        RobotPose otherPose = other;
        // The same weight applies to pose and mileage, e.g. mileage 10 and 20 at weight 0.25 gives
        // 12.5. This configuration is kept.
        Pose interpolatedPose = pose.interpolate(other.pose, weight);
        double interpolatedMileage =
                weight * (otherPose.mileage - mileage) + mileage;
        
        return new RobotPose(configuration, interpolatedPose,
                interpolatedMileage);
    }
    
    public RobotPoseConfiguration getConfiguration() {
        return configuration;
    }
    
    public Pose getPose() {
        return pose;
    }
    
    public double getX() {
        return pose.getX();
    }
    
    public double getY() {
        return pose.getY();
    }
    
    public Angle getPhi() {
        return pose.getPhi();
    }
    
    public double getPhiRadians() {
        return pose.getPhiRadians();
    }
    
    public double getPhiDegrees() {
        return pose.getPhiDegrees();
    }
    
    public Pose getCenterPose() {
        // The offset is in the robot's frame. For example, an offset of (-0.2, 0, 0) at a heading
        // of 90 degrees puts the center at about (x, y - 0.2).
        return getPose().add(getCenterOffset());
    }
    
    public Pose getCenterOffset() {
        return configuration.getCenterOffset();
    }
    
    public double getRadius() {
        return configuration.getRadius();
    }
    
    public double getMileage() {
        return mileage;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof RobotPose))
            return false;
        RobotPose other = (RobotPose) obj;
        // Equal poses with different configurations or mileages are not equal.
        if (!configuration.equals(other.configuration))
            return false;
        if (!pose.equals(other.pose))
            return false;
        if (Double.compare(mileage, other.mileage) != 0)
            return false;
        return true;
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result;
        result = prime * result + configuration.hashCode();
        result = prime * result + pose.hashCode();
        long temp = Double.doubleToLongBits(mileage);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }
    
    @Override
    public String toString() {
        // The configuration is not part of the text.
        return String.format(Locale.US, "RobotPose(%s, %.3fm)", pose, mileage);
    }
    
    private void readObject(ObjectInputStream s)
            throws IOException, ClassNotFoundException {
        
        // Deserialization bypasses the constructor, so its null rules are checked again here.
        s.defaultReadObject();
        
        if (configuration == null)
            throw new InvalidObjectException(
                    "The configuration must not be null"
            );
        
        if (pose == null)
            throw new InvalidObjectException(
                    "The pose must not be null"
            );
    }
}
