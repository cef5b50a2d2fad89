/*
 * Tests the semicolon-separated text format used for head messages. HeadStateStringConverter needs
 * a configuration message before it parses states; it then adds the configured offsets to the
 * values it reads and takes them off again when it assembles an outgoing message.
 * HeadLightStateStringConverter parses and writes light mode, value and interval. Wrong field
 * counts, unknown modes and values outside the configured limits are expected to raise
 * IllegalArgumentException.
 */
package de.dramerex.robotics.head;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dramerex.robotics.state.State;

import org.junit.jupiter.api.Test;

class HeadWireFormatTest {

	/**
	 * Thirteen configuration fields; the test expects a configuration with fewer fields to be
	 * rejected.
	 */
	private static final String CONFIG = "-1.5;1.5;-0.3;0.3;-0.7;0.7;-0.5;0.5;0.0;0.0;1.3;0.5;0.0";

	@Test
	void headStateIsParsedWithItsOffsetsAndSentWithoutThem() {
		HeadStateStringConverter converter = new HeadStateStringConverter();
		converter.parseConfigurationMessage(CONFIG);
		// A leading timestamp followed by seven values. The lid opening 75 is expected to read
		// back as 0.75, so percentages are divided by 100.
		State<HeadState> state = converter.parseMessage("1000;0.1;-0.1;-0.2;0.0;100;75;1");

		HeadState head = state.getData();
		// The head pan offset 0.5 is added on reading and taken off again on sending.
		assertEquals(0.6, head.getHeadPanDeflection().getRadians(), 1e-12);
		assertEquals(-0.2, head.getEyePanDeflection().getRadians(), 1e-12);
		assertEquals(0.75, head.getRightEyeLidOpening());
		assertTrue(head.isRandomEyeBlinking());
		// The head's pose height 1.3 is expected to come from the configuration, since the state
		// message does not carry it.
		assertEquals(1.3, head.getPose().getZ());
		// Outgoing values have six decimals and are followed by the platform line separator; the
		// head pan reads 0.6 but is written as 0.100000 once the 0.5 offset is taken off again.
		assertEquals(String.format("0.100000;-0.100000;-0.200000;0.000000;100.000000;75.000000;1;%n"),
				converter.assembleMessage(state));
	}

	@Test
	void headLightStateIsParsedAndSent() {
		HeadLightStateStringConverter converter = new HeadLightStateStringConverter();
		// The mode is matched regardless of case ("Blinking"), a trailing semicolon is accepted,
		// and the interval 250.9 is cut down to 250.
		HeadLightState light = converter.parseMessage("1000;Blinking;0.5;250.9;").getData();
		assertEquals(HeadLightState.Mode.BLINKING, light.getMode());
		assertEquals(250, light.getInterval());
		// Mode is written in lower case, value with three decimals, and interval as a whole
		// number.
		assertEquals(String.format("blinking;0.500;250;%n"), converter.assembleMessage(State.of(0, light)));
		assertThrows(IllegalArgumentException.class, () -> converter.parseMessage("1000;dim;0.5;250"));
		// Too few fields after the timestamp is an error, just as an unknown mode is.
		assertThrows(IllegalArgumentException.class, () -> converter.parseMessage("1000;on;0.5"));
	}

	@Test
	void wrongFieldCountsAndValuesOutOfRangeAreRejected() {
		HeadStateStringConverter converter = new HeadStateStringConverter();
		// A configuration of only four fields is refused.
		assertThrows(IllegalArgumentException.class, () -> converter.parseConfigurationMessage("-1.5;1.5;-0.3;0.3"));
		converter.parseConfigurationMessage(CONFIG);
		// Seven fields where eight are needed.
		assertThrows(IllegalArgumentException.class, () -> converter.parseMessage("1000;0.1;-0.1;-0.2;0.0;100;75"));
		// The next three messages each put a single value beyond its configured limit or a
		// percentage above 100.
		assertThrows(IllegalArgumentException.class, () -> converter.parseMessage("1000;1.6;0;0;0;100;100;0"));
		assertThrows(IllegalArgumentException.class, () -> converter.parseMessage("1000;0;0;0.8;0;100;100;0"));
		assertThrows(IllegalArgumentException.class, () -> converter.parseMessage("1000;0;0;0;0;101;100;0"));
	}
}
