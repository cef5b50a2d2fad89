/*
 * Checks the bumper wire format: a configuration line must be parsed before state lines. It also
 * checks the per-element geometry derived from the configuration, how the reset flag is sent, and
 * how wrong field counts and values are rejected.
 */
package de.dramerex.robotics.bumper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dramerex.robotics.state.State;

import org.junit.jupiter.api.Test;

class BumperWireFormatTest {

	@Test
	void bumperStateIsParsedAfterTheConfigurationAndResetIsSent() {
		BumperStateStringConverter converter = new BumperStateStringConverter();
		// The last of the eight fields is the element count, 8 here, and it fixes how many values
		// a state line holds.
		converter.parseConfigurationMessage("0.0;0.3;0.0;0.0;0.7853981634;0.7853981634;0.3926990817;8");
		// After the time comes one value per element. The 1 at element 1 and the 2 at element 4
		// make the whole bumper activated and jammed.
		State<BumperState> state = converter.parseMessage("1000;0;1;0;0;2;0;0;0");

		BumperState bumper = state.getData();
		assertEquals(1000, state.getTime());
		assertTrue(bumper.isActivated() && bumper.isJammed());
		assertTrue(bumper.getElementStates().get(4).isJammed());
		assertFalse(bumper.getElementStates().get(0).isActivated());
		// Element 1 faces 22.5° + 45° and sits on the 0.3 m circle; every element is the chord of 45°.
		BumperElement element = bumper.getConfiguration().getBumperElements().get(1);
		assertEquals(67.5, element.getOrientation().getDegrees(), 1e-6);
		// 0.3 · cos 67.5° ≈ 0.1148 m.
		assertEquals(0.3 * Math.cos(Math.toRadians(67.5)), element.getOffsetX(), 1e-9);
		// 2 · 0.3 · sin 22.5° ≈ 0.2296 m.
		assertEquals(2 * 0.3 * Math.sin(Math.PI / 8), element.getLength(), 1e-9);

		// Only the flag is written, as 1 or 0 plus a newline; the time is left out.
		assertEquals("1\n", new BumperResetStringConverter().assembleMessage(State.of(0, new BumperReset(true))));
		assertEquals("0\n", new BumperResetStringConverter().assembleMessage(State.of(0, new BumperReset(false))));
	}

	@Test
	void wrongFieldCountsAndValuesAreRejected() {
		BumperStateStringConverter converter = new BumperStateStringConverter();
		// Seven fields are too few, and an element count of 0 is refused.
		assertThrows(IllegalArgumentException.class, () -> converter.parseConfigurationMessage("0.0;0.3;0.0;0.0;0.78;0.78;0.39"));
		assertThrows(IllegalArgumentException.class, () -> converter.parseConfigurationMessage("0.0;0.3;0.0;0.0;0.78;0.78;0.39;0"));
		converter.parseConfigurationMessage("0.0;0.3;0.0;0.0;0.78;0.78;0.39;2");
		// With two elements, a state line needs three fields, so four are rejected.
		assertThrows(IllegalArgumentException.class, () -> converter.parseMessage("1000;0;1;0"));
		// A trailing carriage return breaks the last integer field.
		assertThrows(NumberFormatException.class, () -> converter.parseMessage("1000;0;1\r"));
	}
}
