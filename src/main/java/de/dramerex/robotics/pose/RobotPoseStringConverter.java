/*
 * Turns semicolon-separated text into timestamped robot poses and back. A configuration message
 * must be parsed first: the configuration it yields is attached to every pose parsed afterwards.
 */
package de.dramerex.robotics.pose;

import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.StateStringConverter;
import de.dramerex.robotics.util.Angle;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Converts RobotPose to String and back, the format is:
 * timestamp;x;y;phi;mileage
 */

public class RobotPoseStringConverter implements StateStringConverter<RobotPose> {
	
	private static final Pattern splitPattern = Pattern.compile(";");
	/**
	 * Stays null until parseConfigurationMessage runs. Until then, parseMessage fails inside the
	 * RobotPose constructor.
	 */
	private RobotPoseConfiguration config;
	
	@Override
	public boolean needsConfiguration() { return true; }
	
	@Override
	public void parseConfigurationMessage(String message) {
		String[] parts = splitPattern.split(message);
		if (parts.length != 2) throw new IllegalArgumentException("invalid configuration message: " + message);
		
		double offsetX = Double.parseDouble(parts[0]);
		double radius = Double.parseDouble(parts[1]);
		
		// The offset is negated onto the x axis. For example, "0.2;0.3" gives a center offset of
		// Pose(-0.2, 0, 0) and a radius of 0.3.
		config = new RobotPoseConfiguration(new Pose(-offsetX, 0, 0), radius);
	}	
	
	@Override
	public State<RobotPose> parseMessage(String message) {
		String[] parts = splitPattern.split(message);
		// The five fields are the timestamp, x, y, phi in radians and the mileage.
		if (parts.length != 5) throw new IllegalArgumentException("invalid message: " + message);
		
		long time = Long.parseLong(parts[0]);
		double x = Double.parseDouble(parts[1]);
		double y = Double.parseDouble(parts[2]);
		double phi = Double.parseDouble(parts[3]);
		double mileage = Double.parseDouble(parts[4]);
		return State.of(time, new RobotPose(config, x, y, Angle.ofRadians(phi,0.0), mileage) );
	}
	
	@Override
	public String assembleMessage(State<RobotPose> state) {
		RobotPose robotPose = state.getData();
		Pose pose = robotPose.getPose();
		
		// %f writes six decimals with a dot separator, and the line ends with a semicolon followed
		// by a line separator.
		return String.format(Locale.US, "%d;%f;%f;%f;%f;%n",state.getTime(),pose.getX(), pose.getY(), pose.getPhiRadians(), robotPose.getMileage());
	}
	
}
