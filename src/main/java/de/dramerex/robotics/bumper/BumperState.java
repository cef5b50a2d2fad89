package de.dramerex.robotics.bumper;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * State of a bumper. It contains a set of bumper element states arranged in a circular arrangement
 * at a fixed position at the robot.
 * 
 */
public final class BumperState implements Serializable {

  private static final long serialVersionUID = -2654812381140549317L;

  private final BumperConfiguration configuration;
  private final List<BumperElementState> elementStates;

  /**
   * The configuration must not be null. The element states are copied into an unmodifiable list,
   * and their count is not checked against the configuration.
   */
  public BumperState(BumperConfiguration configuration, List<BumperElementState> elementStates) {
    if (configuration == null) {
      throw new NullPointerException("The configuration must not be null");
    }

    this.configuration = configuration;
    this.elementStates =
        Collections.unmodifiableList(new ArrayList<BumperElementState>(elementStates));
  }

  /**
   * Indicates if the bumper is activated in a normal way (means that only the first sensor of a
   * bumper element is fired).
   * 
   * @return true if the bumper is activated; otherwise false
   */
  public boolean isActivated() {
    // If there are no element states, the bumper is never activated.
    for (final BumperElementState elementState : elementStates) {
      if (elementState.isActivated()) {
        return true;
      }
    }

    return false;
  }

  /**
   * Indicates if the bumper is jammed (or activated more than one time) (means that all sensors of
   * a bumper element are fired).
   * 
   * @return true if the bumper is jammed; otherwise false
   */
  public boolean isJammed() {
    // A jammed element is also activated, so isJammed() being true implies isActivated() is true.
    for (final BumperElementState elementState : elementStates) {
      if (elementState.isJammed()) {
        return true;
      }
    }

    return false;
  }

  public BumperConfiguration getConfiguration() {
    return configuration;
  }

  public List<BumperElementState> getElementStates() {
    return elementStates;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof BumperState)) {
      return false;
    }

    BumperState other = (BumperState) obj;

    if (configuration.equals(other.configuration) && elementStates.equals(other.elementStates)) {
      return true;
    }

    return false;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 17;
    result = prime * result + configuration.hashCode();
    result = prime * result + elementStates.hashCode();
    return result;
  }

  @Override
  public String toString() {
    final StringBuilder str = new StringBuilder("BumperState(");

    for (final BumperElementState elementState : elementStates) {
      str.append(elementState);
      str.append(", ");
    }

    if (!elementStates.isEmpty()) {
      str.deleteCharAt(str.length() - 1);
      str.deleteCharAt(str.length() - 1);
    }
    str.append(')');

    return str.toString();
  }

  /**
   * Prevents deserialization without the serialization proxy.
   * 
   * @param s the object input stream
   * @throws InvalidObjectException always, since only the proxy may be deserialized
   */
  private void readObject(ObjectInputStream s) throws InvalidObjectException {
    // Instances are only rebuilt through SerializationProxy, so a hand-crafted stream cannot
    // bypass the constructor's null check.
    throw new InvalidObjectException("proxy required");
  }

  /**
   * Lets the {@link SerializationProxy} do the serialization.
   * 
   * @return a {@link SerializationProxy} instance for this object
   */
  private Object writeReplace() {
    return new SerializationProxy(this);
  }

  /**
   * Serialization proxy for the bumper state.
   */
  private static class SerializationProxy implements Serializable {
    private static final long serialVersionUID = -3186646310199017477L;
    private final BumperConfiguration configuration;
    private final List<BumperElementState> elementStates;

    public SerializationProxy(BumperState bumperState) {
      // Both lists can be shared because the element states are unmodifiable and the configuration
      // is immutable.
      this.configuration = bumperState.configuration;
      this.elementStates = bumperState.elementStates;
    }

    private Object readResolve() {
      // Rebuilding through the constructor rejects a null configuration and copies the element
      // states again.
      return new BumperState(configuration, elementStates);
    }
  }
}
