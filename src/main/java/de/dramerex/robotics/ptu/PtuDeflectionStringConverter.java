/*
 * Converts between semicolon-separated text messages and timestamped PtuDeflection states. A
 * configuration message is parsed first into a PtuConfiguration, which is kept in a field. Each
 * later parseMessage call attaches that stored configuration to the deflection it builds.
 * assembleMessage goes the other way and writes only the four numeric values, without the time.
 */
package de.dramerex.robotics.ptu;

import de.dramerex.robotics.pose.Pose3D;
import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.StateStringConverter;
import de.dramerex.robotics.util.Angle;
import de.dramerex.robotics.util.AngleInterval;

import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.math3.geometry.euclidean.threed.Rotation;
import org.apache.commons.math3.geometry.euclidean.threed.Vector3D;

/**
 * Ein {@link StateStringConverter StateStringConverter}
 * für {@link PtuDeflection PtuDeflection}s.
 */
public class PtuDeflectionStringConverter implements StateStringConverter<PtuDeflection> {

	/**
	 * Pattern.split drops trailing empty fields, so a message ending in ';' yields fewer parts and
	 * fails the length checks.
	 */
	private static final Pattern splitPattern = Pattern.compile(";");
	/**
	 * Null until parseConfigurationMessage succeeds; parseMessage passes whatever is stored here
	 * into each PtuDeflection.
	 */
	private PtuConfiguration configuration;

	@Override
	public boolean needsConfiguration () {
		return true;
	}

	@Override
	public void parseConfigurationMessage (String message) {
		String[] parts = splitPattern.split(message);
		if (16 != parts.length) throw new IllegalArgumentException("invalid configuration message: " + message);
		double azimuth = Double.parseDouble(parts[4]);
		double elevation = Double.parseDouble(parts[5]);
		// Field 0 becomes only the z component of the mount point, and its x and y stay at zero.
		Vector3D mountPoint = new Vector3D(0, 0, Double.parseDouble(parts[0]));
		// The orientation is the Commons Math rotation that turns the x axis onto the unit vector
		// at the given azimuth and elevation in radians; azimuth 0 and elevation 0 give the
		// identity.
		Pose3D pose = new Pose3D(
				Double.parseDouble(parts[1]),
				Double.parseDouble(parts[2]),
				Double.parseDouble(parts[3]),
				new Rotation(Vector3D.PLUS_I, new Vector3D(azimuth, elevation))
			);
		AngleInterval panInterval = AngleInterval.ofRadians(
							Double.parseDouble(parts[6]),
							Double.parseDouble(parts[7]));
		AngleInterval tiltInterval = AngleInterval.ofRadians(
							Double.parseDouble(parts[8]),
							Double.parseDouble(parts[9]));
		double minPanSpeed = Double.parseDouble(parts[10]);
		double maxPanSpeed = Double.parseDouble(parts[11]);
		double defaultPanSpeed = Double.parseDouble(parts[12]);
		double minTiltSpeed = Double.parseDouble(parts[13]);
		double maxTiltSpeed = Double.parseDouble(parts[14]);
		double defaultTiltSpeed = Double.parseDouble(parts[15]);
		this.configuration = new PtuConfiguration(
				pose, mountPoint,
				panInterval, tiltInterval,
				minPanSpeed, maxPanSpeed, defaultPanSpeed,
				minTiltSpeed, maxTiltSpeed, defaultTiltSpeed);
	}

	@Override
	public State<PtuDeflection> parseMessage (String message) {
		String[] parts = splitPattern.split(message);
		// Expects exactly five fields: time, pan and tilt deflection in radians, then pan and tilt
		// speed, e.g. "100;0.5;-0.2;1.0;1.0".
		if (5 != parts.length) throw new IllegalArgumentException("invalid message: " + message);
		long time = Long.parseLong(parts[0]);
		Angle panDeflection = Angle.ofRadians(Double.parseDouble(parts[1]));
		Angle tiltDeflection = Angle.ofRadians(Double.parseDouble(parts[2]));
		double panSpeed = Double.parseDouble(parts[3]);
		double tiltSpeed = Double.parseDouble(parts[4]);
		return State.of(time, new PtuDeflection(this.configuration,
				panDeflection, tiltDeflection,
				panSpeed, tiltSpeed));
	}

	@Override
	public String assembleMessage (State<PtuDeflection> state) {
		PtuDeflection ptuDeflection = state.getData();
		// Locale.US keeps a dot as the decimal separator, %f prints six decimals so 0.5 becomes
		// 0.500000, and %n ends the line with the platform separator.
		return String.format(Locale.US, "%f;%f;%f;%f%n",
				ptuDeflection.getPanDeflection().getRadians(),
				ptuDeflection.getTiltDeflection().getRadians(),
				ptuDeflection.getPanSpeed(),
				ptuDeflection.getTiltSpeed());
	}

}
