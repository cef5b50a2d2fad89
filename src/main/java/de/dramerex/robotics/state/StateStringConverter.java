/*
 * Converts states to and from message strings, optionally parsing one configuration message before
 * any states.
 */
package de.dramerex.robotics.state;

public interface StateStringConverter<T> {

	boolean needsConfiguration();

	void parseConfigurationMessage(String message);

	State<T> parseMessage(String message);

	String assembleMessage(State<T> state);

}
