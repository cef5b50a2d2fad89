/*
 * Converts head light states to and from semicolon-separated text: parsing reads
 * time;mode;brightness;interval, while assembling writes only mode, brightness with three decimals
 * and interval, each followed by a semicolon, then a line separator.
 */
package de.dramerex.robotics.head;

import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.StateStringConverter;

import java.util.Locale;
import java.util.regex.Pattern;

public class HeadLightStateStringConverter implements StateStringConverter<HeadLightState> {
	private static final Pattern splitPattern = Pattern.compile(";");
	
	@Override
	public boolean needsConfiguration() {
		return false;
	}
	
	@Override
	public void parseConfigurationMessage(String message) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public State<HeadLightState> parseMessage(String message) {
		final String[] parts = splitPattern.split(message);
		// Exactly four fields are accepted, so a message with more or fewer fails here before any
		// value is parsed.
		if (parts.length != 4) {
			throw new IllegalArgumentException("invalid message: " + message);
		}
		
		final long time = Long.parseLong(parts[0]);
		// Upper-casing lets "blinking" match BLINKING; an unknown name makes valueOf throw.
		final HeadLightState.Mode mode = HeadLightState.Mode.valueOf(parts[1].toUpperCase());
		final double brightness = Double.parseDouble(parts[2]);
		// A fractional interval is truncated, so "2.9" becomes 2.
		final int interval = (int)Double.parseDouble(parts[3]);
		
		return State.of(time, new HeadLightState(mode, brightness, interval));
	}
	
	@Override
	public String assembleMessage(State<HeadLightState> state) {
		final HeadLightState lightState = state.getData();
		return String.format(Locale.US, "%s;%.3f;%d;%n",
				lightState.getMode().toString().toLowerCase(),
				lightState.getBrightness(),
				lightState.getInterval());
	}
}
