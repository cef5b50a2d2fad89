package de.dramerex.robotics.util;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Offers methods to obtain any-typed settings from a properties object.
 * 
 */
public final class Settings implements Serializable {
	// Serialization.
	
	private static final long serialVersionUID = 8188613645273163618L;

	// Static fields.
	
	private static final Logger log = LoggerFactory.getLogger(Settings.class);

	// Fields.
	
	private Properties properties;

	/**
	 * Creates setting object from given properties.
	 * @param properties The properties.
	 */
	public Settings(Properties properties) {
		// The reference is kept as given, so later changes to the Properties object show up in
		// lookups. A null argument fails only at the first lookup.
		this.properties = properties;
	}
	
	/**
	 * Returns the stored properties.
	 * @return The properties.
	 */
	public Properties getProperties() {
		return this.properties;
	}
	
	/**
	 * Obtains a string property.
	 * @param key The key.
	 * @param defaultValue The default value if the key is not stored.
	 * @return The property or the default value.
	 */
	public String getString(String key, String defaultValue) {
		// Properties.getProperty also consults the defaults of the wrapped Properties object, so
		// such entries count as stored and are not logged.
		final String value = this.properties.getProperty(key);
		if (value != null)
			return value;
		
		logDefault(key, defaultValue);
		return defaultValue;
	}
	
	/**
	 * Obtains a character property.
	 * @param key The key.
	 * @param defaultValue The default value if the key is not stored.
	 * @return The property or the default value.
	 */
	public char getChar(String key, char defaultValue) {
		final String value = this.properties.getProperty(key);
		if (value != null) {
			// The value is not trimmed, so "" and " x" are both rejected.
			if (value.length() != 1)
				throw new IllegalArgumentException("the property must consist of exactly one character: " + value);

			return value.charAt(0);
		}
		
		logDefault(key, String.valueOf(defaultValue));
		return defaultValue;
	}

	/**
	 * Obtains a long integer property.
	 * @param key The key.
	 * @param defaultValue The default value if the key is not stored.
	 * @return The property or the default value.
	 */
	public long getLong(String key, long defaultValue) {
		final String value = this.properties.getProperty(key);
		if (value != null)
			return Long.parseLong(value);
		
		logDefault(key, Long.toString(defaultValue));
		return defaultValue;
	}
	
	/**
	 * Obtains an integer property.
	 * @param key The key.
	 * @param defaultValue The default value if the key is not stored.
	 * @return The property or the default value.
	 */
	public int getInt(String key, int defaultValue) {
		final String value = this.properties.getProperty(key);
		if (value != null)
			return Integer.parseInt(value);
		
		logDefault(key, Integer.toString(defaultValue));
		return defaultValue;
	}
	
	/**
	 * Obtains short property.
	 * @param key The key.
	 * @param defaultValue The default value if the key is not stored.
	 * @return The property or the default value.
	 */
	public short getShort(String key, short defaultValue) {
		final String value = this.properties.getProperty(key);

		if (value != null)
			return Short.parseShort(value);

		logDefault(key, Short.toString(defaultValue));
		return defaultValue;
	}

	/**
	 * Obtains byte property.
	 * @param key The key.
	 * @param defaultValue The default value if the key is not stored.
	 * @return The property or the default value.
	 */
	public byte getByte(String key, byte defaultValue) {
		final String value = this.properties.getProperty(key);

		// Out-of-range text also throws: "300" fails for a byte, "40000" for a short.
		if (value != null)
			return Byte.parseByte(value);

		logDefault(key, Byte.toString(defaultValue));
		return defaultValue;
	}
	
	/**
	 * Obtains double property.
	 * @param key The key.
	 * @param defaultValue The default value if the key is not stored.
	 * @return The property or the default value.
	 */
	public double getDouble(String key, double defaultValue) {
		final String value = this.properties.getProperty(key);

		if (value != null)
			return Double.parseDouble(value);

		logDefault(key, Double.toString(defaultValue));
		return defaultValue;
	}
	
	/**
	 * Obtains float property.
	 * @param key The key.
	 * @param defaultValue The default value if the key is not stored.
	 * @return The property or the default value.
	 */
	public float getFloat(String key, float defaultValue) {
		final String value = this.properties.getProperty(key);

		if (value != null)
			return Float.parseFloat(value);

		logDefault(key, Float.toString(defaultValue));
		return defaultValue;
	}
	
	/**
	 * Obtains boolean property.
	 * @param key The key.
	 * @param defaultValue The default value if the key is not stored.
	 * @return The property or the default value.
	 */
	public boolean getBoolean(String key, boolean defaultValue) {
		final String value = this.properties.getProperty(key);

		// Any text other than "true", in any letter case, yields false, so a typo silently reads
		// as false.
		if (value != null)
			return Boolean.parseBoolean(value);

		logDefault(key, Boolean.toString(defaultValue));
		return defaultValue;
	}

	/**
	 * Obtains an enum property.
	 * @param enumClass The enum class.
	 * @param key The key.
	 * @param defaultValue The default value if the key is not stored.
	 * @return The property or the default value.
	 */
	public <T extends Enum<T>> T getEnum(Class<T> enumClass, String key, T defaultValue) {
		final String value = this.properties.getProperty(key);
		if (value != null)
			return Enum.valueOf(enumClass, value);

		// defaultValue must not be null, since its toString() is called whenever the key is
		// absent.
		logDefault(key, defaultValue.toString());
		return defaultValue;
	}
	
	/**
	 * Obtains a static object property. The property is taken as the name of a
	 * constant field of the given class type. Only public, static and final fields
	 * are allowed; otherwise the default value is returned.
	 * @param objectClass The class the object should be from.
	 * @param key The key.
	 * @param defaultValue The default value if the key is not stored.
	 * @return The property or the default value.
	 */
	public <T> T getStaticObject(Class<T> objectClass, String key, T defaultValue) {
		final String value = this.properties.getProperty(key);
		if (value != null) {
			try {
				// getField finds only public fields, inherited ones included, so an unknown or
				// non-public name throws IllegalArgumentException rather than falling back to the
				// default. A public field that is not both static and final skips the return and
				// falls through to the default below.
				final Field field = objectClass.getField(value); 
				int modifiers = field.getModifiers();
				// The cast to T is unchecked, so a constant of another type raises
				// ClassCastException only where the caller uses the result.
				if (Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers))
					return (T)field.get(null);

			} catch (NoSuchFieldException exc) {
				throw new IllegalArgumentException(exc);
			} catch (IllegalAccessException exc) {
				// only public fields are allowed to get so that an exception shouldn't occur
				throw new IllegalArgumentException(exc);
			}
		}

		logDefault(key, defaultValue.toString());
		return defaultValue;
	}

	// shortcuts
	
	/**
	 * Shortcut for getString(String, String).
	 */
	public String s(String key, String defaultValue) {
		return getString(key, defaultValue);
	}
	
	/**
	 * Shortcut for getChar(String, char).
	 */
	public char c(String key, char defaultValue) {
		return getChar(key, defaultValue);
	}
	
	/**
	 * Shortcut for getLong(String, long).
	 */
	public long l(String key, long defaultValue) {
		return getLong(key, defaultValue);
	}

	/**
	 * Shortcut for getInt(String, int).
	 */
	public int i(String key, int defaultValue) {
		return getInt(key, defaultValue);
	}
	
	/**
	 * Shortcut for getShort(String, short).
	 */
	public short sh(String key, short defaultValue) {
		return getShort(key, defaultValue);
	}

	/**
	 * Shortcut for getByte(String, byte).
	 */
	public byte by(String key, byte defaultValue) {
		return getByte(key, defaultValue);
	}
	
	/**
	 * Shortcut for getDouble(String, double).
	 */
	public double d(String key, double defaultValue) {
		return getDouble(key, defaultValue);
	}
	
	/**
	 * Shortcut for getFloat(String, float).
	 */
	public float f(String key, float defaultValue) {
		return getFloat(key, defaultValue);
	}
	
	/**
	 * Shortcut for getBoolean(String, boolean).
	 */
	public boolean b(String key, boolean defaultValue) {
		return getBoolean(key, defaultValue);
	}
	
	/**
	 * Shortcut for getEnum(Class<T>, String, T).
	 */
	public <T extends Enum<T>> T e(Class<T> enumClass, String key, T defaultValue) {
		return getEnum(enumClass, key, defaultValue);
	}
	
	// logging methods
	
	private void logDefault(String key, String defaultValue) {
		// Only fallbacks are logged, at debug level; values read from the properties are never
		// logged.
		log.debug("Returned default value {} for key {}.", defaultValue, key);
	}
}
