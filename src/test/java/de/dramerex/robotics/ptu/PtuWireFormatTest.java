/*
 * Checks the text formats for the pan-tilt unit. A 16-field configuration line must be parsed
 * first. Deflection lines are then checked against its limits and turned into a deflection with
 * its mount pose, and deflections are written back as command lines. Reset commands can only be
 * written, not parsed.
 */
package de.dramerex.robotics.ptu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.dramerex.robotics.state.State;

import org.apache.commons.math3.geometry.euclidean.threed.Vector3D;
import org.junit.jupiter.api.Test;

class PtuWireFormatTest {

	/**
	 * Sixteen fields. The test relies on the pan limit of ±2.5 and on the block "0.0;2.0;1.0",
	 * which gives the pan speed range 0 to 2 and the default pan speed 1.0.
	 */
	private static final String CONFIG = "0.05;0.1;0.0;1.2;0.0;0.0;-2.5;2.5;-0.5;0.5;0.0;2.0;1.0;0.0;2.0;1.0";

	@Test
	void deflectionIsParsedAfterTheConfigurationAndSentAsACommand() {
		PtuDeflectionStringConverter converter = new PtuDeflectionStringConverter();
		converter.parseConfigurationMessage(CONFIG);
		// The time, then pan, tilt and two speed values.
		State<PtuDeflection> state = converter.parseMessage("1000;0.3;-0.2;0.5;0.5");

		PtuDeflection deflection = state.getData();
		assertEquals(1000, state.getTime());
		assertEquals(-0.2, deflection.getTiltDeflection().getRadians());
		assertEquals(1.0, deflection.getConfiguration().getDefaultPanSpeed());
		// The mount point 5 cm above the PTU at (0.1, 0, 1.2), tilted 0.2 rad down about -y,
		// then panned 0.3 rad.
		double forward = 0.05 * Math.sin(0.2);
		// Tilting by 0.2 moves the 0.05 mount point 0.05·sin 0.2 forward and leaves 0.05·cos 0.2
		// of height. The pan of 0.3 then turns the forward part within the horizontal plane.
		Vector3D expected = new Vector3D(0.1 + forward * Math.cos(0.3), forward * Math.sin(0.3),
				1.2 + 0.05 * Math.cos(0.2));
		assertEquals(0, expected.distance(deflection.getMountPose().getPosition()), 1e-12);

		// The command drops the time, uses six decimals, and has no ';' after the last field.
		assertEquals(String.format("0.300000;-0.200000;0.500000;0.500000%n"), converter.assembleMessage(state));
		// Reset is written as "1" or "0" followed by "\n", independent of the platform line
		// separator.
		assertEquals("1\n", new PtuResetStringConverter().assembleMessage(State.of(0, new PtuReset(true))));
		assertEquals("0\n", new PtuResetStringConverter().assembleMessage(State.of(0, new PtuReset(false))));
	}

	@Test
	void wrongFieldCountsAndValuesOutOfRangeAreRejected() {
		PtuDeflectionStringConverter converter = new PtuDeflectionStringConverter();
		// A 17th field is rejected.
		assertThrows(IllegalArgumentException.class, () -> converter.parseConfigurationMessage(CONFIG + ";1"));
		// The default pan speed exceeds the maximum.
		assertThrows(IllegalArgumentException.class,
				() -> converter.parseConfigurationMessage(CONFIG.replace("0.0;2.0;1.0;0.0", "0.0;2.0;3.0;0.0")));
		converter.parseConfigurationMessage(CONFIG);
		// Four fields are too few.
		assertThrows(IllegalArgumentException.class, () -> converter.parseMessage("1000;0.3;-0.2;0.5"));
		// A pan of 2.6 exceeds the limit of 2.5.
		assertThrows(IllegalArgumentException.class, () -> converter.parseMessage("1000;2.6;0;0.5;0.5"));
		// A pan speed of 2.5 exceeds the maximum of 2.0.
		assertThrows(IllegalArgumentException.class, () -> converter.parseMessage("1000;0;0;2.5;0.5"));
		assertThrows(UnsupportedOperationException.class, () -> new PtuResetStringConverter().parseMessage("1"));
	}
}
