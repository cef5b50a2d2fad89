package de.dramerex.robotics.bumper;

import de.dramerex.robotics.pose.Pose;
import de.dramerex.robotics.util.Angle;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Configuration for bumper elements (a fixed amount of rays attached to the robot) in a circular
 * arrangement.
 * 
 */
public final class BumperConfiguration implements Serializable {

  private static final long serialVersionUID = -2001908153860460716L;

  /**
   * Places count elements on a circle of the given radius around (offsetX, offsetY). Element i
   * sits at angle offsetPhi + firstAngle + i * elementDistance. A count of zero yields an empty
   * list, which the list constructor rejects; a negative count makes new ArrayList throw
   * IllegalArgumentException.
   */
  private static ArrayList<BumperElement> createBumperElements(final double offsetX,
      final double offsetY, final Angle offsetPhi, final double radius, final double elementSize,
      final double elementDistance, final double firstAngle, final int count) {
    final ArrayList<BumperElement> elements = new ArrayList<BumperElement>(count);
    final Angle firstElementAngle = offsetPhi.add(firstAngle);

    // elementSize is used as an angle in radians, and the length is the chord of that arc.
    // Example: radius 0.25 and elementSize π/3 give 2 * 0.25 * sin(π/6) = 0.25. All elements share
    // this length.
    final double length = 2 * radius * Math.sin(elementSize / 2);

    for (int i = 0; i < count; i++) {
      final Angle angle = firstElementAngle.add(i * elementDistance).toInterval(0);
      // Each element's position lies on the circle in the direction of its own orientation, so the
      // element faces outward from the center.
      elements.add(new BumperElement(offsetX + angle.getCosine() * radius, offsetY
          + angle.getSine() * radius, angle, length));
    }

    return elements;
  }

  private final List<BumperElement> bumperElements;

  public BumperConfiguration(List<BumperElement> bumperElements) {
    // Every configuration has at least one element; toString relies on this.
    if (bumperElements.size() < 1) {
      throw new IllegalArgumentException("There must be at least one bumper element");
    }

    // The list is copied and then wrapped, so later changes to the caller's list have no effect
    // and getBumperElements can return it directly.
    this.bumperElements = Collections.unmodifiableList(new ArrayList<BumperElement>(bumperElements));
  }

  /**
   * Creates a set of bumper elements arranged in a circle.
   * 
   * @param offsetX the x offset of the elements' center
   * @param offsetY the y offset of the elements' center
   * @param offsetPhi the orientation of the elements' center related to the robot (zero angle)
   * @param radius the radius of the arrangement
   * @param elementSize the size of a bumper element (length)
   * @param elementDistance the distance between two bumper elements
   * @param firstAngle the angle of the first bumper element counted from the elements' center
   * @param count the amount of bumper elements
   */
  public BumperConfiguration(final double offsetX, final double offsetY, final Angle offsetPhi,
      final double radius, final double elementSize, final double elementDistance,
      final double firstAngle, final int count) {
    this(createBumperElements(offsetX, offsetY, offsetPhi, radius, elementSize, elementDistance,
        firstAngle, count));
  }

  /**
   * Creates a set of bumper elements arranged in a circle.
   * 
   * @param pose the pose of the elements' center
   * @param radius the radius of the arrangement
   * @param elementSize the size of a bumper element (length)
   * @param elementDistance the distance between two bumper elements
   * @param firstAngle the angle of the first bumper element counted from the elements' center
   * @param count the amount of bumper elements
   * @throws NullPointerException if the given angle is null
   */
  public BumperConfiguration(final Pose pose, final double radius, final double elementSize,
      final double elementDistance, final double firstAngle, final int count) {
    this(createBumperElements(pose.getX(), pose.getY(), pose.getPhi(), radius, elementSize,
        elementDistance, firstAngle, count));
  }

  /**
   * Creates a {@link BumperState} with the list of bumper element states.
   * 
   * @param stateValues a list of bumper element states
   * @throws IllegalArgumentException if the amount of state values isn't equal to the amount of its
   *         bumper elements
   */
  public BumperState createBumperState(final List<Short> stateValues) {
    return new BumperState(this, createElementStates(stateValues));
  }

  /**
   * Creates a {@link BumperState} with the array of bumper element states.
   * 
   * @param stateValues an array of bumper element states
   * @return a new {@link BumperState} instance
   * @throws IllegalArgumentException if the amount of state values isn't equal to the amount of its
   *         bumper elements
   */
  public BumperState createBumperState(final short[] stateValues) {
    return new BumperState(this, createElementStates(stateValues));
  }

  /**
   * Creates list of bumper element states from the given state values list. It depends on the order
   * of the bumper elements of this configuration and the order of the given state values list so
   * that the created list has the same order as this list of bumper elements.
   * 
   * @param stateValues a list of bumper element states
   * @return the created list of bumper element states
   * @throws IllegalArgumentException if the amount of state values isn't equal to the amount of its
   *         bumper elements
   */
  public ArrayList<BumperElementState> createElementStates(final List<Short> stateValues) {
    // Once the sizes match, the two iterators advance in step, so state i belongs to element i. A
    // null entry in the list fails with NullPointerException when it is unboxed.
    if (getCount() != stateValues.size()) {
      throw new IllegalArgumentException(
          "The amount of states has to be equal to the amount of bumper elements");
    }

    final ArrayList<BumperElementState> elementStates =
        new ArrayList<BumperElementState>(getCount());
    final Iterator<Short> stateValueIter = stateValues.iterator();
    final Iterator<BumperElement> bumperElementIter = bumperElements.iterator();

    while (bumperElementIter.hasNext()) {
      elementStates.add(new BumperElementState(bumperElementIter.next(), stateValueIter.next()));
    }

    return elementStates;
  }

  /**
   * Creates list of bumper element states from the given state values array. It depends on the
   * order of the bumper elements of this configuration and the order of the state values within the
   * given array so that the created list is has the same order as this list of bumper elements.
   * 
   * @param stateValues an array of bumper element states
   * @return a new list of bumper element states
   * @throws IllegalArgumentException if the amount of state values isn't equal to the amount of its
   *         bumper elements
   */
  public ArrayList<BumperElementState> createElementStates(final short[] stateValues) {
    if (getCount() != stateValues.length) {
      throw new IllegalArgumentException(
          "The amount of states has to be equal to the amount of bumper elements");
    }

    final ArrayList<BumperElementState> elementStates =
        new ArrayList<BumperElementState>(getCount());
    int i = 0;

    for (final BumperElement element : bumperElements) {
      elementStates.add(new BumperElementState(element, stateValues[i]));
      i++;
    }

    return elementStates;
  }

  public int getCount() {
    return bumperElements.size();
  }

  public List<BumperElement> getBumperElements() {
    return bumperElements;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof BumperConfiguration)) {
      return false;
    }
    BumperConfiguration other = (BumperConfiguration) obj;

    return bumperElements.equals(other.bumperElements);
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + bumperElements.hashCode();
    return result;
  }

  @Override
  public String toString() {
    final StringBuilder str = new StringBuilder("BumperConfig(");

    for (final BumperElement element : bumperElements) {
      str.append(element);
      str.append(", ");
    }

    // These two calls drop the trailing ", ". It is always present because the list is never
    // empty.
    str.deleteCharAt(str.length() - 1);
    str.deleteCharAt(str.length() - 1);
    str.append(')');

    return str.toString();
  }

  /**
   * Prevents deserialization without the serialization proxy.
   * 
   * @param s the object input stream
   * @throws InvalidObjectException always, since only the proxy may be deserialized
   */
  private void readObject(java.io.ObjectInputStream s) throws InvalidObjectException {
    // Instances are only rebuilt through SerializationProxy, so a hand-crafted stream cannot skip
    // the constructor checks.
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
   * Serialization proxy for the bumper configuration.
   */
  private static class SerializationProxy implements Serializable {
    private static final long serialVersionUID = -3813365085779987975L;
    private final List<BumperElement> bumperElements;

    public SerializationProxy(BumperConfiguration configuration) {
      // The list can be shared because it is unmodifiable.
      this.bumperElements = configuration.bumperElements;
    }

    private Object readResolve() {
      // Going through the public constructor re-runs the non-empty check and copies the list
      // again.
      return new BumperConfiguration(bumperElements);
    }
  }
}
