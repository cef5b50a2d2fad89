package de.dramerex.robotics.velocity;

import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.StateStringConverter;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Assembles velocity states to string, parses strings to states which
 * have a velocity object as data. 
 * 
 */
public class VelocityStringConverter implements StateStringConverter<Velocity> {
	// Constants.
	
	private static final Pattern splitPattern = Pattern.compile(";");
	
	// Parse methods.
	
	@Override
	public boolean needsConfiguration() {
		return false;
	}

	@Override
	public void parseConfigurationMessage(String message) {
		// no configuration -> no parsing needed
	}

	@Override
	public State<Velocity> parseMessage(String message) {		
		// Pattern.split drops trailing empty strings, so "1;0.5;0.1;" still gives three parts. An
		// empty middle field, as in "1;;0.1", fails in parseDouble.
		String[] container = splitPattern.split(message);
		if (container.length != 3)
			throw new IllegalArgumentException("invalid message: " + message);

		// Field order is time;translational;rotational, e.g. "1200;0.5;-0.1".
		final long time = Long.parseLong(container[0]);
		final double translational = Double.parseDouble(container[1]);
		final double rotational = Double.parseDouble(container[2]);
		
		return State.<Velocity>of(time, new Velocity(translational, rotational));
	}
	
	@Override
	public String assembleMessage(State<Velocity> state) {
		Velocity velocity = state.getData();
		
		// "translational;rotational" followed by a line separator
		return String.format(Locale.US, "%f;%f%n", velocity.getTranslational(), velocity.getRotational());
	}
}
