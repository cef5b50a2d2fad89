/*
 * Checks the semicolon-separated Velocity text format: parsing reads the time, translational and
 * rotational values, while assembling writes only the two speeds.
 */
package de.dramerex.robotics.velocity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.dramerex.robotics.state.State;

import org.junit.jupiter.api.Test;

class VelocityWireFormatTest {

	@Test
	void velocityIsParsedWithItsTimeAndSentWithoutIt() {
		VelocityStringConverter converter = new VelocityStringConverter();
		// A trailing semicolon after the last field is accepted.
		State<Velocity> state = converter.parseMessage("1200;0.5;-0.1;");
		assertEquals(1200, state.getTime());
		assertEquals(0.5, state.getData().getTranslational());
		assertEquals(-0.1, state.getData().getRotational());
		// %f prints six decimals and %n gives the platform line separator.
		assertEquals(String.format("0.500000;-0.100000%n"), converter.assembleMessage(state));

		// Without the leading time field, two fields are too few.
		assertThrows(IllegalArgumentException.class, () -> converter.parseMessage("0.5;-0.1"));
		// An empty field fails number parsing.
		assertThrows(NumberFormatException.class, () -> converter.parseMessage("1200;;-0.1"));
	}
}
