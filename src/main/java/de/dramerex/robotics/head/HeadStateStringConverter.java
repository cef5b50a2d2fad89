/*
 * Converts head states to and from semicolon-separated text using a head configuration that must
 * first be read by parseConfigurationMessage; until then parseMessage hands HeadState a null
 * configuration, which throws. The configuration message also supplies head pan and tilt offsets,
 * kept in fields, that are added to incoming head angles and limits and subtracted from outgoing
 * ones, so the text carries raw values while HeadState holds offset ones.
 */
package de.dramerex.robotics.head;

import de.dramerex.robotics.pose.Pose3D;
import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.StateStringConverter;
import de.dramerex.robotics.util.Angle;
import de.dramerex.robotics.util.AngleInterval;

import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.math3.geometry.euclidean.threed.Rotation;

public class HeadStateStringConverter implements StateStringConverter<HeadState> {
	private static final Pattern splitPattern = Pattern.compile(";");
	private HeadConfiguration configuration;
	/**
	 * Zero until a configuration has been parsed.
	 */
	private double headPanOffset;
	private double headTiltOffset;
	
	@Override
	public boolean needsConfiguration() {
		return true;
	}
	
	@Override
	public void parseConfigurationMessage(String message) {
		String[] parts = splitPattern.split(message);
		// Field order: head pan start/end, head tilt start/end, eye pan start/end, eye tilt
		// start/end, x/y/z position, head pan offset, head tilt offset; the offsets are read first
		// because the head intervals need them.
		if (parts.length != 13) {
			throw new IllegalArgumentException("invalid configuration message: " + message);
		}
		
		headPanOffset = Double.parseDouble(parts[11]);
		headTiltOffset = Double.parseDouble(parts[12]);
		
		final AngleInterval headPanInterval = AngleInterval.ofRadians(
				Double.parseDouble(parts[0]) + headPanOffset,
				Double.parseDouble(parts[1]) + headPanOffset);
		final AngleInterval headTiltInterval = AngleInterval.ofRadians(
				Double.parseDouble(parts[2]) + headTiltOffset,
				Double.parseDouble(parts[3]) + headTiltOffset);
		
		final AngleInterval eyePanInterval = AngleInterval.ofRadians(
				Double.parseDouble(parts[4]),
				Double.parseDouble(parts[5]));
		final AngleInterval eyeTiltInterval = AngleInterval.ofRadians(
				Double.parseDouble(parts[6]),
				Double.parseDouble(parts[7]));
		
		// The orientation is always the identity, so only the position comes from the message.
		final Pose3D pose = new Pose3D(
				Double.parseDouble(parts[8]),
				Double.parseDouble(parts[9]),
				Double.parseDouble(parts[10]),
				Rotation.IDENTITY);
		
		configuration = new HeadConfiguration(pose,
				headPanInterval, headTiltInterval,
				eyePanInterval, eyeTiltInterval);
	}
	
	@Override
	public State<HeadState> parseMessage(String message) {
		final String[] parts = splitPattern.split(message);
		if (parts.length != 8) {
			throw new IllegalArgumentException("invalid message: " + message);
		}
		
		final long time = Long.parseLong(parts[0]);
		// With a pan offset of 0.1, a raw 0.2 becomes 0.3 rad, which HeadState then checks against
		// the equally shifted interval.
		final Angle headPanDeflection = Angle.ofRadians(Double.parseDouble(parts[1]) + headPanOffset);
		final Angle headTiltDeflection = Angle.ofRadians(Double.parseDouble(parts[2]) + headTiltOffset);
		final Angle eyePanDeflection = Angle.ofRadians(Double.parseDouble(parts[3]));
		final Angle eyeTiltDeflection = Angle.ofRadians(Double.parseDouble(parts[4]));
		// Eyelid openings arrive as percentages, so 50 becomes 0.5; values outside 0 to 100 make
		// HeadState throw.
		final double leftEyelidOpening = Double.parseDouble(parts[5]) / 100.0;
		final double rightEyelidOpening = Double.parseDouble(parts[6]) / 100.0;
		// Any non-zero integer turns random blinking on.
		final boolean randomEyeBlinking = Integer.parseInt(parts[7]) != 0;
		
		return State.of(time, new HeadState(configuration,
				headPanDeflection, headTiltDeflection,
				eyePanDeflection, eyeTiltDeflection,
				leftEyelidOpening, rightEyelidOpening,
				randomEyeBlinking));
	}
	
	@Override
	public String assembleMessage(State<HeadState> state) {
		final HeadState headState = state.getData();
		// The time is not written; openings go back to percentages and the blinking flag becomes 1
		// or 0.
		return String.format(Locale.US, "%f;%f;%f;%f;%f;%f;%d;%n",
				headState.getHeadPanDeflection().getRadians() - headPanOffset,
				headState.getHeadTiltDeflection().getRadians() - headTiltOffset,
				headState.getEyePanDeflection().getRadians(),
				headState.getEyeTiltDeflection().getRadians(),
				headState.getLeftEyeLidOpening() * 100,
				headState.getRightEyeLidOpening() * 100,
				headState.isRandomEyeBlinking() ? 1 : 0);
	}
}
