/*
 * Write-only converter for reset requests: both parse methods throw UnsupportedOperationException.
 */
package de.dramerex.robotics.bumper;

import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.StateStringConverter;

public class BumperResetStringConverter implements StateStringConverter<BumperReset> {

  @Override
  public boolean needsConfiguration() {
    return false;
  }

  @Override
  public void parseConfigurationMessage(String message) {
    throw new UnsupportedOperationException();
  }

  @Override
  public State<BumperReset> parseMessage(String message) {
    throw new UnsupportedOperationException();
  }

  @Override
  public String assembleMessage(State<BumperReset> state) {
    // True is written as 1 and false as 0, each followed by a bare \n whatever the platform's line
    // separator.
    if (state.getData().isReset()) {
      return "1\n";
    }

    return "0\n";
  }
}
