/*
 * Checks planar pose arithmetic, robot poses that carry a centre offset, radius and mileage, and
 * the semicolon line format for robot poses. In that format, a configuration line must be parsed
 * before any pose line.
 */
package de.dramerex.robotics.pose;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.dramerex.robotics.state.State;

import org.junit.jupiter.api.Test;

class PoseTest {

	/**
	 * Angles are compared in degrees, with a looser tolerance than the coordinates.
	 */
	private static void assertPose(double x, double y, double phiDegrees, Pose actual) {
		assertEquals(x, actual.getX(), 1e-9, actual::toString);
		assertEquals(y, actual.getY(), 1e-9, actual::toString);
		assertEquals(phiDegrees, actual.getPhiDegrees(), 1e-7, actual::toString);
	}

	@Test
	void posesComposeInTheFrameOfTheLeftPose() {
		// Pose a sits at (1, 0) and faces +y.
		Pose a = new Pose(1, 0, Math.PI / 2);
		Pose b = new Pose(1, 2, Math.PI);

		// Two units forward in a's frame point along +y, so the result is (1, 2).
		assertPose(1, 2, 90, a.add(new Pose(2, 0, 0)));
		// differenceTo gives b seen from a, so adding it to a gives b again.
		Pose difference = a.differenceTo(b);
		// b - a is (0, 2) in world terms. Turned by -90° into a's frame, that is (2, 0), and the
		// heading difference is 180° - 90° = 90°.
		assertPose(2, 0, 90, difference);
		assertPose(1, 2, 180, a.add(difference));
		assertPose(0, 0, 0, a.add(a.negate()));
		assertPose(1, 0, 90, a.add(b).sub(b));
		// move(2) matches adding a pure forward step of 2.
		assertPose(1, 2, 90, a.move(2));
	}

	@Test
	void robotPoseKeepsItsConfigurationAndMileage() {
		RobotPoseConfiguration configuration = new RobotPoseConfiguration(new Pose(-0.2, 0, 0), 0.3);
		RobotPose start = new RobotPose(configuration, 1, 1, Math.PI / 2, 10);
		// Facing +y, a step of 3 forward and 4 to the left leads from (1, 1) to (1 - 4, 1 + 3) =
		// (-3, 4). The mileage grows by the step's length, 5.
		RobotPose end = start.moveBy(new Pose(3, 4, 0));

		assertPose(-3, 4, 90, end.getPose());
		assertEquals(15, end.getMileage(), 1e-12);
		// The centre lies 0.2 m behind the pose, in the robot's frame.
		assertPose(1, 0.8, 90, start.getCenterPose());
		RobotPose difference = start.differenceTo(end);
		assertEquals(5, difference.getMileage(), 1e-12);
		assertEquals(end.getPose().getX(), start.add(difference).getX(), 1e-9);
		// Halfway between mileage 10 and 15.
		assertEquals(12.5, start.interpolate(end, 0.5).getMileage(), 1e-12);
		// A radius of zero is rejected.
		assertThrows(IllegalArgumentException.class, () -> new RobotPoseConfiguration(0));
	}

	@Test
	void robotPoseLinesAreParsedAfterTheConfigurationAndAssembledBack() {
		RobotPoseStringConverter converter = new RobotPoseStringConverter();
		// Without a configuration the converter has none to attach, so the pose line fails.
		assertThrows(NullPointerException.class, () -> converter.parseMessage("1;1;2;0.5;12"), "before configuration");
		assertThrows(IllegalArgumentException.class, () -> converter.parseConfigurationMessage("0.2"));
		// The first value becomes a centre offset of -0.2 along x, and the second value the
		// radius.
		converter.parseConfigurationMessage("0.2;0.3");

		State<RobotPose> state = converter.parseMessage("1000;1.0;2.0;-0.5;12.5");
		RobotPose pose = state.getData();
		assertEquals(1000, state.getTime());
		// An angle of -0.5 rad comes back as 2π - 0.5, in the range 0 to 2π.
		assertPose(1, 2, Math.toDegrees(2 * Math.PI - 0.5), pose.getPose());
		assertEquals(12.5, pose.getMileage());
		assertPose(-0.2, 0, 0, pose.getCenterOffset());
		assertEquals(0.3, pose.getRadius());

		String line = converter.assembleMessage(state);
		// Six decimals, a ';' after every field and the platform line separator; the angle is
		// written in that normalised form, 5.783185.
		assertEquals(String.format("1000;1.000000;2.000000;5.783185;12.500000;%n"), line);
		assertEquals(12.5, converter.parseMessage(line.trim()).getData().getMileage());
		// A pose line needs five fields.
		assertThrows(IllegalArgumentException.class, () -> converter.parseMessage("1000;1.0;2.0;0.5"));
		assertThrows(IllegalArgumentException.class, () -> converter.parseConfigurationMessage("0.2;0"));
	}
}
