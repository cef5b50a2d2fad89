/*
 * Immutable value holding one flag that requests a bumper reset; equality and hash depend only on
 * that flag.
 */
package de.dramerex.robotics.bumper;

import java.io.Serializable;

/**
 * State change of the bumper to reset.
 * 
 */
public final class BumperReset implements Serializable {

  private static final long serialVersionUID = 3751801502011693328L;
  private final boolean reset;

  public BumperReset(boolean reset) {
    this.reset = reset;
  }

  public boolean isReset() {
    return reset;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof BumperReset)) {
      return false;
    }
    BumperReset other = (BumperReset) obj;

    if (reset == other.reset) {
      return true;
    }

    return false;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // 1231 and 1237 are the values Boolean.hashCode uses, giving 1262 for true and 1268 for false.
    result = prime * result + (reset ? 1231 : 1237);
    return result;
  }

  @Override
  public String toString() {
    return String.format("BumperReset(%b)", reset);
  }
}
