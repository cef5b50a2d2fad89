/*
 * Checks that angles are mapped into a one-turn window that includes its start and excludes its
 * end. It also covers pose heading arithmetic, inclusive PTU limit checks with interpolation
 * between deflections, and Angle interpolation along the shorter arc.
 */
package de.dramerex.robotics.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dramerex.robotics.pose.Pose;
import de.dramerex.robotics.pose.Pose3D;
import de.dramerex.robotics.ptu.PtuConfiguration;
import de.dramerex.robotics.ptu.PtuDeflection;

import org.apache.commons.math3.geometry.euclidean.threed.Vector3D;
import org.junit.jupiter.api.Test;

class AngleTest {

	@Test
	void toIntervalMapsIntoOneTurnFromStart() {
		// -π/2 lies below [0, 2π), so one turn is added, giving 3π/2.
		assertEquals(1.5 * Math.PI, Angle.ofRadians(-0.5 * Math.PI).toInterval(0).getRadians(), 1e-12);
		// The start belongs to the interval, start + 2π does not.
		assertEquals(0.0, Angle.ofRadians(2 * Math.PI).toInterval(0).getRadians());
		// π is the excluded end of [-π, π), so it maps to -π.
		assertEquals(-Math.PI, Angle.ofRadians(Math.PI).toInterval(-Math.PI).getRadians());
		// The two-argument factory maps into the turn from the given start, so the three extra
		// turns of 6π vanish and 0.25 is left.
		assertEquals(0.25, Angle.ofRadians(0.25 + 6 * Math.PI, 0.0).getRadians(), 1e-12);

		// Pose headings: turn maps into [0, 2π), differenceTo into [-π, π).
		assertEquals(0.5 * Math.PI, new Pose(0, 0, 1.5 * Math.PI).turn(Math.PI).getPhiRadians(), 1e-12);
		// 1.75π − 0.25π = 1.5π wraps to -0.5π in [-π, π).
		assertEquals(-0.5 * Math.PI,
				new Pose(0, 0, 0.25 * Math.PI).differenceTo(new Pose(0, 0, 1.75 * Math.PI)).getPhiRadians(), 1e-12);
	}

	@Test
	void ptuDeflectionsAreCheckedInclusivelyAndInterpolatedToTheEnd() {
		// Pan limits are -159° to 159° and tilt limits are -47° to 31°.
		PtuConfiguration config = new PtuConfiguration(Pose3D.ZERO, Vector3D.ZERO,
				AngleInterval.ofDegrees(-159, 159), AngleInterval.ofDegrees(-47, 31), 0, 1, 0.5, 0, 1, 0.5);

		// Pan on its lower limit and tilt on its upper limit are accepted, so both limits are
		// inclusive.
		PtuDeflection atStartAndEnd = new PtuDeflection(config, Angle.ofDegrees(-159), Angle.ofDegrees(31), 0.5, 0.5);
		PtuDeflection inside = new PtuDeflection(config, Angle.ofDegrees(-100), Angle.ofDegrees(-47), 0.5, 0.5);
		// 159.01° lies just past the pan limit.
		assertThrows(IllegalArgumentException.class,
				() -> new PtuDeflection(config, Angle.ofDegrees(159.01), Angle.ofDegrees(0), 0.5, 0.5));

		// Weight 1 must give the tilt end itself, not a value a bit beyond it.
		PtuDeflection end = inside.interpolate(atStartAndEnd, 1);
		assertEquals(Angle.ofDegrees(31), end.getTiltDeflection());
		PtuDeflection middle = inside.interpolate(atStartAndEnd, 0.5);
		// At weight 0.5, pan is (-100 + -159) / 2 = -129.5 and tilt is (-47 + 31) / 2 = -8.
		assertEquals(-129.5, middle.getPanDeflection().getDegrees(), 1e-9);
		assertEquals(-8, middle.getTiltDeflection().getDegrees(), 1e-9);
		assertTrue(Angle.ofDegrees(-100).isInside(config.getPanInterval()));
	}

	@Test
	void interpolateTakesTheShorterArc() {
		// The shorter arc from 350° to 10° passes 0°, while the longer one would give 180°.
		Angle between = Angle.ofDegrees(350).interpolate(Angle.ofDegrees(10), 0.5);
		// Sine and cosine are checked instead of degrees, so 0° and 360° both pass.
		assertEquals(0, between.toInterval(0).getSine(), 1e-9);
		assertEquals(1, between.getCosine(), 1e-9);
		// A weight of 2 extrapolates: 10 + 2 × (20 − 10) = 30.
		assertEquals(30, Angle.ofDegrees(10).interpolate(Angle.ofDegrees(20), 2).getDegrees(), 1e-9);
	}
}
