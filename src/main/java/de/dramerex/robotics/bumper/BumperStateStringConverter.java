/*
 * Converts bumper sensor text messages into timestamped BumperState objects and back, using
 * semicolon-separated fields. A configuration message must be parsed first: it builds the
 * BumperConfiguration and sizes a reusable buffer, and parseMessage relies on both for the
 * expected token count and the element readings.
 */
package de.dramerex.robotics.bumper;

import de.dramerex.robotics.pose.Pose;
import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.StateStringConverter;

import java.util.List;
import java.util.regex.Pattern;

public class BumperStateStringConverter implements StateStringConverter<BumperState> {

    private static final Pattern splitPattern = Pattern.compile(";");

    private BumperConfiguration configuration;
    /**
     * Raw element readings, sized to the configured count and refilled on every parseMessage call.
     */
    private short[] states;

    @Override
    public boolean needsConfiguration() {
        return true;
    }

    @Override
    public void parseConfigurationMessage(String message) {
        // Fields in order: orientation, radius, x, y, element size, element spacing, first element
        // angle, count; a malformed number surfaces as NumberFormatException.
        String[] tokens = splitPattern.split(message);
        if (tokens.length != 8) {
            throw new IllegalArgumentException("invalid configuration message: " + message);
        }

        double orientation = Double.parseDouble(tokens[0]);
        double radius = Double.parseDouble(tokens[1]);
        double x = Double.parseDouble(tokens[2]);
        double y = Double.parseDouble(tokens[3]);
        double angularElementSize = Double.parseDouble(tokens[4]);
        double angularElementSpacing = Double.parseDouble(tokens[5]);
        double firstElementAngle = Double.parseDouble(tokens[6]);
        int count = Integer.parseInt(tokens[7]);

        // Orientation comes first in the message but last in the Pose constructor.
        Pose pose = new Pose(x, y, orientation);
        this.configuration = new BumperConfiguration(pose, radius, angularElementSize, angularElementSpacing, firstElementAngle, count);
        this.states = new short[configuration.getCount()];
    }

    @Override
    public State<BumperState> parseMessage(String message) {
        String[] tokens = splitPattern.split(message);
        // One timestamp plus one field per element, e.g. count 3 needs four tokens such as
        // 1000;0;1;0.
        if (tokens.length != configuration.getCount() + 1) {
            throw new IllegalArgumentException("invalid message: " + message);
        }

        long timestamp = Long.parseLong(tokens[0]);

        for (int i = 0, l = states.length; i < l; i++) {
            // Token i+1 maps to element i because token 0 holds the timestamp.
            states[i] = Short.parseShort(tokens[i + 1]);
        }

        BumperState data = configuration.createBumperState(states);

        return State.of(timestamp, data);
    }

    @Override
    public String assembleMessage(State<BumperState> state) {
        BumperState data = state.getData();

        List<BumperElementState> elementStates = data.getElementStates();
        // Capacity assumes one character plus a separator per element; the builder grows if values
        // are longer.
        StringBuilder result = new StringBuilder(2 * elementStates.size());
        for (BumperElementState elementState : elementStates) {
            result.append(elementState.getState());
            result.append(';');
        }
        // Drops the trailing separator; the output holds only element states, without a timestamp.
        result.deleteCharAt(result.length() - 1);
        result.append('\n');

        return result.toString();
    }

}
