package de.dramerex.robotics;

/**
 * Interface for a container like a queue or buffer.
 * 
 */
public interface Container {
  /**
   * Removes all elements from the container.<br>
   * If the container was empty, calling clear on the container has no effect.
   */
  public void clear();
}
