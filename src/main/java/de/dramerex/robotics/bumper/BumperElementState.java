package de.dramerex.robotics.bumper;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * State of a bumper element.
 * 
 */
public final class BumperElementState implements Serializable {

  private static final long serialVersionUID = 2234487022252738294L;

  private final BumperElement element;
  private final short state;

  public BumperElementState(BumperElement element, short state) {
    // Every element state belongs to an element; readObject repeats this check because
    // deserialization does not run the constructor.
    if (element == null) {
      throw new IllegalArgumentException("The bumper element must not be null");
    }

    this.element = element;
    this.state = state;
  }

  public BumperElement getElement() {
    return element;
  }

  public short getState() {
    return state;
  }

  /**
   * Indicates if the bumper is activated (means that only the first sensor of a bumper element is
   * fired).
   * 
   * @return true if the bumper is activated; otherwise false
   */
  public boolean isActivated() {
    // Any positive value counts, so a jammed element (state 2) also reports activated.
    return state > 0;
  }

  /**
   * Indicates if the bumper is jammed (or activated more than one time) (means that the all sensors
   * of a bumper element are fired).
   * 
   * @return true if the bumper is jammed; otherwise false
   */
  public boolean isJammed() {
    // Only exactly 2 counts as jammed; other positive values are activated but not jammed.
    return state == 2;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof BumperElementState)) {
      return false;
    }
    BumperElementState other = (BumperElementState) obj;

    if (element.equals(other.element) && state == other.state) {
      return true;
    }

    return false;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 17;
    result = prime * result + element.hashCode();
    result = prime * result + state;
    return result;
  }

  @Override
  public String toString() {
    // Only the raw state value is printed, not the element.
    return String.format("BumperElementState(%d)", state);
  }

  // validates the deserialized bumper element
  private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
    // The fields are restored first so that the same null check as in the constructor can run on
    // them.
    s.defaultReadObject();
    if (element == null) {
      throw new InvalidObjectException("the bumper element must not be null");
    }
  }
}
