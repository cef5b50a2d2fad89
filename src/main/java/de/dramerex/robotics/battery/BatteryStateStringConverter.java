/*
 * Converts battery readings between State objects and lines of six semicolon-separated fields:
 * time, charge, voltage, current, remaining time and charger status.
 */
package de.dramerex.robotics.battery;

import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.StateStringConverter;

import java.util.Locale;
import java.util.regex.Pattern;

public class BatteryStateStringConverter implements StateStringConverter<BatteryState> {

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
  public State<BatteryState> parseMessage(String message) {
    // For example, 1000;85;12.4;0.8;120;0 gives time 1000, charge 85, 12.4 V, 0.8 A, 120 min and
    // status 0. A wrong field count throws IllegalArgumentException; a bad number throws
    // NumberFormatException.
    String[] parts = splitPattern.split(message);
    if (parts.length != 6) {
      throw new IllegalArgumentException("invalid message: " + message);
    }

    long time = Long.parseLong(parts[0]);
    short charge = Short.parseShort(parts[1]);
    double voltage = Double.parseDouble(parts[2]);
    double current = Double.parseDouble(parts[3]);
    short remainingTime = Short.parseShort(parts[4]);
    short chargerStatus = Short.parseShort(parts[5]);

    return State.of(time, new BatteryState(voltage, current, charge, remainingTime, chargerStatus));
  }

  @Override
  public String assembleMessage(State<BatteryState> state) {
    BatteryState batteryState = state.getData();
    // Locale.US keeps a dot as decimal point; %f writes six decimals, so 12.4 becomes 12.400000,
    // and %n ends the line with the platform separator.
    return String.format(Locale.US, "%d;%d;%f;%f;%d;%d%n", state.getTime(), batteryState
        .getCharge(), batteryState.getVoltage(), batteryState.getCurrent(), batteryState
        .getRemainingTime(), batteryState.getChargerStatus());
  }
}
