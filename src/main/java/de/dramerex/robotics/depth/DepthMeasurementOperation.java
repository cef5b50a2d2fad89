package de.dramerex.robotics.depth;

/**
 * Represents an operation to allow the iteration over the depth image.
 */
@Deprecated
public interface DepthMeasurementOperation {

  /**
   * Processes the specified measurement of the depth image.
   * 
   * @param x The x position in the depth raster.
   * @param y The y position in the depth raster.
   * @param measurement The corresponding measurement.
   */
  void process(int x, int y, DepthMeasurement measurement);
}
