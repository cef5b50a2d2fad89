package de.dramerex.robotics.head;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * Immutable light command. Only the mode is validated; brightness and interval are stored as
 * given, with no range check.
 */
public final class HeadLightState implements Serializable {
	private static final long serialVersionUID = -2359749192762059555L;
	
	/**
	 * The light mode.
	 */
	public enum Mode {
		/**
		 * The head lights are off.
		 */
		OFF,
		
		/**
		 * The head lights are on.
		 */
		ON,
		
		/**
		 * The head lights are blinking.
		 */
		BLINKING,
		
		/**
		 * A running light effect.
		 */
		RUNNING;
	}
	
	private final Mode mode;
	private final double brightness;
	private final int interval;
	
	public HeadLightState(Mode mode, double brightness, int interval) {
		if (mode == null) {
			throw new NullPointerException("mode must not be null");
		}
		
		this.mode = mode;
		this.brightness = brightness;
		this.interval = interval;
	}
	
	public Mode getMode() {
		return mode;
	}
	
	/**
	 * Gets the head light brightness.
	 * 
	 * @return the head light brightness
	 */
	public double getBrightness() {
		return brightness;
	}
	
	/**
	 * Gets the head light interval.
	 * 
	 * @return the head light interval
	 */
	public int getInterval() {
		return interval;
	}
	
	/**
	 * Restores the <code>HeadLightState</code> instance from an
	 * <code>ObjectInputStream</code>. The default <code>readObject()</code>
	 * does not preserve the invariants of <code>HeadLightState</code> objects.
	 * Thus, if the stream contains no mode, an exception is thrown.
	 * 
	 * @throws IOException if an I/O error occurred
	 * @throws ClassNotFoundException if the class of a serialized object could not be found
	 */
	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		// Deserialization skips the constructor, so the non-null mode rule is enforced again here.
		// Brightness and interval need no check, since the constructor imposes none.
		s.defaultReadObject();
		if (mode == null) {
			throw new InvalidObjectException("mode must not be null");
		}
	}
}
