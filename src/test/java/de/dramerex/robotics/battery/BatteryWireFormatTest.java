/*
 * Checks the battery line format in one round trip. A line of six semicolon-separated fields is
 * parsed into time, charge, voltage, a signed fourth value, remaining time and charger status,
 * then assembled back with six-decimal floats.
 */
package de.dramerex.robotics.battery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dramerex.robotics.state.State;

import org.junit.jupiter.api.Test;

class BatteryWireFormatTest {

	@Test
	void batteryLinesAreParsedAndAssembledInTheSameFieldOrder() {
		BatteryStateStringConverter converter = new BatteryStateStringConverter();
		State<BatteryState> state = converter.parseMessage("1700000000000;80;25.4;-1.2;180;3");

		BatteryState battery = state.getData();
		assertEquals(1700000000000L, state.getTime());
		assertEquals(80, battery.getCharge());
		assertEquals(25.4, battery.getVoltage());
		assertEquals(180, battery.getRemainingTime());
		assertEquals(3, battery.getChargerStatus());
		assertTrue(battery.isCharging());
		// The expected line ends in %n, so the converter ends lines with the platform separator.
		assertEquals(String.format("1700000000000;80;25.400000;-1.200000;180;3%n"), converter.assembleMessage(state));

		// Five fields are too few, and 80.5 is not an integer charge. 40000 fits an int yet fails
		// as a status, so the status is read with a narrower range.
		assertThrows(IllegalArgumentException.class, () -> converter.parseMessage("1700000000000;80;25.4;-1.2;180"));
		assertThrows(NumberFormatException.class, () -> converter.parseMessage("1700000000000;80.5;25.4;-1.2;180;3"));
		assertThrows(NumberFormatException.class, () -> converter.parseMessage("1700000000000;80;25.4;-1.2;180;40000"));
	}
}
