/*
 * Serializes PtuReset commands in one direction only: true becomes the line "1\n" and false
 * becomes "0\n", while both parse methods throw UnsupportedOperationException.
 */
package de.dramerex.robotics.ptu;

import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.StateStringConverter;

/**
 * Ein {@link StateStringConverter StateStringConverter}
 * für {@link PtuReset PtuReset}s.
 */
public class PtuResetStringConverter implements StateStringConverter<PtuReset> {

	@Override
	public boolean needsConfiguration () {
		// No configuration message is expected, so parseConfigurationMessage is not meant to be
		// called.
		return false;
	}

	@Override
	public void parseConfigurationMessage (String message) {
		throw new UnsupportedOperationException();
	}

	@Override
	public State<PtuReset> parseMessage (String message) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String assembleMessage (State<PtuReset> state) {
		return state.getData().isReset()? "1\n" : "0\n";
	}

}
