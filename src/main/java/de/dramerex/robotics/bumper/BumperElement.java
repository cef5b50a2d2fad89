package de.dramerex.robotics.bumper;

import de.dramerex.robotics.util.Angle;

import java.io.Serializable;
import java.util.Locale;

/**
 * An element (a ray) of a bumper.
 * 
 */
public final class BumperElement implements Serializable {

  private static final long serialVersionUID = -639713130927071943L;

  private final double offsetX;
  private final double offsetY;
  private final Angle orientation;
  private final double length;

  public BumperElement(final double offsetX, final double offsetY, final Angle orientation,
      final double length) {
    // Null is rejected with IllegalArgumentException, not NullPointerException. Because
    // orientation is never null, equals and hashCode can use it without a check.
    if (orientation == null) {
      throw new IllegalArgumentException("The orientation angle must not be null");
    }

    this.offsetX = offsetX;
    this.offsetY = offsetY;
    this.orientation = orientation;
    this.length = length;
  }

  /**
   * Returns the x offset of the bumper element relating to the robot.
   * 
   * @return the x offset of the bumper element
   */
  public double getOffsetX() {
    return offsetX;
  }

  /**
   * Returns the y offset of the bumper element relating to the robot.
   * 
   * @return the y offset of the bumper element
   */
  public double getOffsetY() {
    return offsetY;
  }

  /**
   * Returns the orientation of the bumper element relating to the robot.
   * 
   * @return the orientation of the bumper element
   */
  public Angle getOrientation() {
    return orientation;
  }

  /**
   * Return the length of the bumper element.
   * 
   * @return the length of the bumper element
   */
  public double getLength() {
    return length;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof BumperElement)) {
      return false;
    }
    BumperElement other = (BumperElement) obj;

    // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, matching the
    // doubleToLongBits values used in hashCode.
    if (orientation.equals(other.orientation) && Double.compare(length, other.length) == 0
        && Double.compare(offsetX, other.offsetX) == 0
        && Double.compare(offsetY, other.offsetY) == 0) {
      return true;
    }

    return false;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 17;
    long temp = Double.doubleToLongBits(length);
    result = prime * result + (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(offsetX);
    result = prime * result + (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(offsetY);
    result = prime * result + (int) (temp ^ (temp >>> 32));
    result = prime * result + orientation.hashCode();
    return result;
  }

  @Override
  public String toString() {
    // Locale.US fixes the decimal point; the doubles are shown to three decimals.
    return String.format(Locale.US, "BumperElement(%.3f, %.3f, %s, %.3f)", offsetX, offsetY,
        orientation, length);
  }
}
