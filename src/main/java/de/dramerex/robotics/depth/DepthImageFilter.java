package de.dramerex.robotics.depth;

/**
 * A filter for depth images which operates with all {@link DepthImage} types.
 * <p>
 * The applied filter depends on the specific implementation of this interface. Different types of
 * depth images can lead to exceptions or be ignored.
 */
public interface DepthImageFilter {

  /**
   * Applies this filter on the data of a depth image.
   * 
   * @param image The image to be filtered. Alterations are not made at this image but at a new
   *        image.
   * @return Returns a new {@link DepthImage} which is the result of this filter.
   */
  DepthImage applyTo(DepthImage image);
}
