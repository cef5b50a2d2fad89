/*
 * Checks that AngleInterval samples include both ends, evenly spaced between them. It also checks
 * that an interval whose start equals its end counts as a full turn, which the omni camera
 * configuration relies on to map azimuths to image columns.
 */
package de.dramerex.robotics.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.dramerex.robotics.image.CameraConfiguration;
import de.dramerex.robotics.pose.Pose3D;

import java.util.List;

import org.junit.jupiter.api.Test;

class AngleIntervalTest {

	@Test
	void getAnglesIncludesBothEnds() {
		// 301 samples over a length of 3.0 give 300 steps of 0.01, so index 1 is -1.49 and index
		// 150 is 0.
		List<Angle> angles = AngleInterval.ofRadians(-1.5, 1.5).getAngles(301);
		assertEquals(301, angles.size());
		assertEquals(-1.5, angles.get(0).getRadians());
		assertEquals(-1.49, angles.get(1).getRadians(), 1e-12);
		assertEquals(0.0, angles.get(150).getRadians(), 1e-12);
		// Both ends are compared without tolerance, so the first and last samples must equal the
		// bounds exactly.
		assertEquals(1.5, angles.get(300).getRadians());

		List<Angle> sonar = AngleInterval.ofRadians(0.0, 1.5).getAngles(4);
		// Four samples over [0, 1.5] are spaced 0.5 apart, so index 2 is 1.0.
		assertEquals(1.0, sonar.get(2).getRadians(), 1e-12);
		assertEquals(0.7, AngleInterval.ofRadians(-0.1, 0.7).getAngles(4).get(3).getRadians());
		// A single sample of a zero-length interval is allowed.
		assertEquals(1, AngleInterval.ofRadians(0.3, 0.3).getAngles(1).size());
		// A start above the end is rejected; only an equal start and end means a full turn.
		assertThrows(IllegalArgumentException.class, () -> AngleInterval.ofRadians(1, 0));
	}

	@Test
	void equalStartAndEndIsAFullTurnForTheOmniCamera() {
		// The omni camera header has only a horizontal start.
		AngleInterval horizontal = AngleInterval.ofRadians(0f, 0f);
		assertEquals(2 * Math.PI, horizontal.getLength(), 1e-12);

		CameraConfiguration omni = new CameraConfiguration(Pose3D.ZERO, 360, 90, horizontal,
				AngleInterval.ofDegrees(-45, 45), 0, 0);
		// t = (end - azimuth) / length over the columns 0 to 359
		assertEquals(269, omni.getX(Angle.ofDegrees(90)));
		assertEquals(90, omni.getX(Angle.ofDegrees(-90)));
		assertEquals(359, omni.getX(Angle.ofDegrees(0)));
	}
}
