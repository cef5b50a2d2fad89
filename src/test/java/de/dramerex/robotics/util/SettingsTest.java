/*
 * Checks that Settings reads typed values from a Properties object and returns the given default
 * for absent keys. It also checks that it reads through to later changes and to the Properties
 * defaults, and that it rejects text that does not fit the requested type.
 */
package de.dramerex.robotics.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import de.dramerex.robotics.raster.filter.FilterMask;

class SettingsTest {

	/**
	 * Properties.load parses "key = value" lines and drops the spaces around "=".
	 */
	private static Settings settings(String text) throws Exception {
		Properties properties = new Properties();
		properties.load(new StringReader(text));
		return new Settings(properties);
	}

	@Test
	void typedValuesAreReadAndMissingKeysGiveTheDefault() throws Exception {
		// -9000000000 is outside the int range, so getLong must parse it as a long.
		Settings settings = settings("s = text\nc = x\nl = -9000000000\ni = 42\nsh = -300\nby = 7\n"
				+ "d = 0.25\nf = 1.5\nb = TRUE\ne = SECONDS\nmask = SQUARE_5\n");
		assertEquals("text", settings.getString("s", "none"));
		assertEquals('x', settings.getChar("c", '-'));
		assertEquals(-9000000000L, settings.getLong("l", 0));
		assertEquals(42, settings.getInt("i", 0));
		// -300 fits a short but not a byte.
		assertEquals((short) -300, settings.getShort("sh", (short) 0));
		assertEquals((byte) 7, settings.getByte("by", (byte) 0));
		assertEquals(0.25, settings.getDouble("d", 0), 0);
		assertEquals(1.5f, settings.getFloat("f", 0), 0);
		assertTrue(settings.getBoolean("b", false));
		assertSame(TimeUnit.SECONDS, settings.getEnum(TimeUnit.class, "e", TimeUnit.DAYS));
		// The stored name SQUARE_5 resolves to the constant FilterMask.SQUARE_5.
		assertSame(FilterMask.SQUARE_5, settings.getStaticObject(FilterMask.class, "mask", FilterMask.PLUS_3));

		// Key "x" is absent, so each typed getter returns its default.
		assertEquals("none", settings.getString("x", "none"));
		assertEquals('-', settings.getChar("x", '-'));
		assertEquals(-1, settings.getInt("x", -1));
		assertSame(TimeUnit.DAYS, settings.getEnum(TimeUnit.class, "x", TimeUnit.DAYS));
		assertSame(FilterMask.PLUS_3, settings.getStaticObject(FilterMask.class, "x", FilterMask.PLUS_3));

		// The wrapped properties stay live, and their defaults count as stored values.
		Properties defaults = new Properties();
		defaults.setProperty("fallback", "12");
		Properties properties = new Properties(defaults);
		Settings live = new Settings(properties);
		// A key set only in the defaults is still found.
		assertEquals(12, live.getInt("fallback", 0));
		properties.setProperty("fallback", "13");
		// The change made after construction is seen, so the Properties object is read on each
		// call and not copied.
		assertEquals(13, live.i("fallback", 0));
	}

	@Test
	void valuesThatDoNotFitTheTypeAreRejected() throws Exception {
		// "empty =" stores an empty string, not a missing key.
		Settings settings = settings("two = ab\nempty =\nword = many\nbig = 300\nb = yes\nmask = NOT_A_MASK\n");
		// A char value needs exactly one character, so two characters ("ab") and none ("") are
		// both rejected.
		assertThrows(IllegalArgumentException.class, () -> settings.getChar("two", '-'));
		assertThrows(IllegalArgumentException.class, () -> settings.getChar("empty", '-'));
		assertThrows(NumberFormatException.class, () -> settings.getInt("word", 0));
		assertThrows(NumberFormatException.class, () -> settings.getDouble("word", 0));
		// 300 exceeds the byte range of -128 to 127, yet the next line reads it as a short.
		assertThrows(NumberFormatException.class, () -> settings.getByte("big", (byte) 0));
		assertEquals(300, settings.getShort("big", (short) 0));
		// Names that match no constant are rejected for both enums and static objects.
		assertThrows(IllegalArgumentException.class, () -> settings.getEnum(TimeUnit.class, "word", TimeUnit.DAYS));
		assertThrows(IllegalArgumentException.class,
				() -> settings.getStaticObject(FilterMask.class, "mask", FilterMask.PLUS_3));
		// Anything but "true" reads as false.
		assertFalse(settings.getBoolean("b", true));
	}
}
