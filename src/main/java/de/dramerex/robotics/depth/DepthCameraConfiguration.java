package de.dramerex.robotics.depth;

import de.dramerex.robotics.pose.Pose3D;
import de.dramerex.robotics.raster.FloatRaster;
import de.dramerex.robotics.raster.GenericRaster;
import de.dramerex.robotics.raster.ImmutableFloatRaster;
import de.dramerex.robotics.raster.ImmutableIntRaster;
import de.dramerex.robotics.raster.IntRaster;
import de.dramerex.robotics.util.AngleInterval;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import org.apache.commons.math3.geometry.euclidean.threed.Vector3D;

/**
 * A configuration class that allocates all common settings of depth cameras. It is used by the
 * {@link DepthImage} class. The various factory methods allow you to create depth images with
 * specific properties.
 * <p>
 * This class is immutable.
 */
public final class DepthCameraConfiguration implements Serializable {

  /**
   * Stored or transmitted instances only deserialize while this value matches the class, so change
   * it only when old streams may be rejected.
   */
  private static final long serialVersionUID = 2595817598896973140L;

  private final Pose3D measuringPose;
  private final AngleInterval horizontalFov;
  private final AngleInterval verticalFov;
  private final int width;
  private final int height;
  private final float minRange;
  private final float maxRange;
  private final double sigma;

  /**
   * Initializes a new instance of the class.
   * 
   * @param measuringPose The pose where the depth camera has been mounted. A further specification
   *        of entities in the depth image will refer to this pose.
   * @param horizontalFov The horizontal field of view.
   * @param verticalFov The vertical field of view.
   * @param width The width of the internal depth raster.
   * @param height The height of the internal depth raster.
   * @param minRange The minimal measure range.
   * @param maxRange The maximal measure range.
   * @param sigma The sigma value of the error distribution.
   */
  public DepthCameraConfiguration(final Pose3D measuringPose, final AngleInterval horizontalFov,
      final AngleInterval verticalFov, final int width, final int height, final float minRange,
      final float maxRange, final double sigma) {

    // Only the pose, both fields of view and the raster size are checked; minRange, maxRange and
    // sigma are stored exactly as given.
    if (measuringPose == null) {
      throw new NullPointerException("The measuring point must not be null");
    }
    if (horizontalFov == null) {
      throw new NullPointerException("The horizontal fov must not be null");
    }
    if (verticalFov == null) {
      throw new NullPointerException("The vertical fov must not be null");
    }
    // Width and height must be positive because the array factory methods build every raster from
    // this size.
    if (width <= 0) {
      throw new IllegalArgumentException("The width must be greater than zero");
    }
    if (height <= 0) {
      throw new IllegalArgumentException("The height must be greater than zero");
    }

    this.measuringPose = measuringPose;
    this.horizontalFov = horizontalFov;
    this.verticalFov = verticalFov;
    this.width = width;
    this.height = height;
    this.minRange = minRange;
    this.maxRange = maxRange;
    this.sigma = sigma;
  }

  /**
   * Initializes a new instance of the class.
   * 
   * @param measuringPose The pose where the depth camera has been mounted. A further specification
   *        of entities in the depth image will refer to this pose.
   * @param width The width of the internal depth raster.
   * @param height The height of the internal depth raster.
   * @param minRange The minimal measure range.
   * @param maxRange The maximal measure range.
   * @param sigma The sigma value of the error distribution.
   * @param horizontal The horizontal field of view.
   * @param vertical The vertical field of view.
   */
  @Deprecated
  public DepthCameraConfiguration(final Pose3D measuringPose, final int width, final int height,
      final float minRange, final float maxRange, final double sigma,
      final AngleInterval horizontal, final AngleInterval vertical) {
    // This constructor only reorders the arguments, so it applies the same checks as the main
    // constructor.
    this(measuringPose, horizontal, vertical, width, height, minRange, maxRange, sigma);
  }

  /**
   * Creates a new depth camera image of the type {@code CAM_CUBE} with the specified depth,
   * amplitude and intensity raster. This depth image uses a unit vector raster which represents the
   * directions of the measurements.
   * 
   * @param depthValues The raster with the depth values of the camera.
   * @param amplitudeValues The raster with the amplitude values of the camera.
   * @param intensityValues The raster with the intensity values of the camera.
   * @param vectors The raster with the direction vectors from the measuring point to each
   *        measurement.
   * @return Returns the new depth image with the specified values.
   */
  public DepthImage createCamCubeImage(final FloatRaster depthValues,
      final FloatRaster amplitudeValues, final FloatRaster intensityValues,
      final GenericRaster<Vector3D> vectors) {
    return new CamCubeImage(this, vectors, depthValues, amplitudeValues, intensityValues);
  }

  /**
   * Creates a new depth camera image of the type {@code CAM_CUBE} with the specified depth,
   * amplitude and intensity raster.
   * 
   * @param depthValues The raster with the depth values of the camera.
   * @param amplitudeValues The raster with the amplitude values of the camera.
   * @param intensityValues The raster with the intensity values of the camera.
   * @return Returns the new depth image with the specified values.
   */
  public DepthImage createCamCubeImage(final FloatRaster depthValues,
      final FloatRaster amplitudeValues, final FloatRaster intensityValues) {
    return new CamCubeImage(this, depthValues, amplitudeValues, intensityValues);
  }

  /**
   * Creates a new depth camera image of the type {@code CAM_CUBE} with the specified depth,
   * amplitude and intensity values stored in arrays.
   * 
   * @param depthValues The array with the depth values of the camera.
   * @param amplitudeValues The array with the amplitude values of the camera.
   * @param intensityValues The array with the intensity values of the camera.
   * @return Returns the new depth image with the specified values.
   */
  public DepthImage createCamCubeImage(final float[] depthValues, final float[] amplitudeValues,
      final float[] intensityValues) {
    // All three arrays are wrapped in rasters of this configuration's width and height. The
    // resulting image's size therefore always matches its configuration, e.g. 4x3 for a 4 by 3
    // camera.
    return new CamCubeImage(this, new ImmutableFloatRaster(width, height, depthValues),
        new ImmutableFloatRaster(width, height, amplitudeValues),
        new ImmutableFloatRaster(width, height, intensityValues));
  }

  /**
   * Creates a new depth camera image of the type {@code CAM_CUBE} with the specified depth,
   * amplitude and intensity values stored in arrays.
   * 
   * @param depthValues The array with the depth values of the camera.
   * @param amplitudeValues The array with the amplitude values of the camera.
   * @param intensityValues The array with the intensity values of the camera.
   * @return Returns the new depth image with the specified values.
   */
  @Deprecated
  public DepthImage createDepthImage(final float[] depthValues, final float[] amplitudeValues,
      final float[] intensityValues) {
    return createCamCubeImage(depthValues, amplitudeValues, intensityValues);
  }

  /**
   * Creates a new depth camera image of the type {@code PRIME_SENSOR} with the specified depth and
   * rgb raster. This depth image uses a unit vector raster which represents the directions of the
   * measurements.
   * 
   * @param depthValues The raster with the depth values of the camera.
   * @param rgbValues The raster with the rgb values of the camera.
   * @param vectors The raster with the direction vectors from the measuring point to each
   *        measurement.
   * @return Returns the new depth image with the specified values.
   */
  public DepthImage createPrimeSensorImage(final FloatRaster depthValues,
      final IntRaster rgbValues, final GenericRaster<Vector3D> vectors) {
    return new PrimeSensorImage(this, vectors, depthValues, rgbValues);
  }

  /**
   * Creates a new depth camera image of the type {@code PRIME_SENSOR} with the specified depth and
   * rgb raster.
   * 
   * @param depthValues The raster with the depth values of the camera.
   * @param rgbValues The raster with the rgb values of the camera.
   * @return Returns the new depth image with the specified values.
   */
  public DepthImage createPrimeSensorImage(final FloatRaster depthValues, final IntRaster rgbValues) {
    return new PrimeSensorImage(this, depthValues, rgbValues);
  }

  /**
   * Creates a new depth camera image of the type {@code PRIME_SENSOR} with the specified depth and
   * rgb values stored in arrays.
   * 
   * @param depthValues The array with the depth values of the camera.
   * @param rgbValues The array with the rgb values of the camera.
   * @return Returns the new depth image with the specified values.
   */
  public DepthImage createPrimeSensorImage(final float[] depthValues, final int[] rgbValues) {
    // The depth and rgb rasters both take this configuration's width and height.
    return new PrimeSensorImage(this, new ImmutableFloatRaster(width, height, depthValues),
        new ImmutableIntRaster(width, height, rgbValues));
  }

  /**
   * Creates a new depth camera image of the type {@code PRIME_SENSOR} with the specified depth and
   * rgb values stored in arrays.
   * 
   * @param depthValues The array with the depth values of the camera.
   * @param rgbValues The array with the rgb values of the camera.
   * @return Returns the new depth image with the specified values.
   */
  @Deprecated
  public DepthImage createDepthImage(final float[] depthValues, final int[] rgbValues) {
    return createPrimeSensorImage(depthValues, rgbValues);
  }

  /**
   * Derives a new configuration which only differs in the measuring pose.
   * 
   * @param measuringPose The pose where the depth camera has been mounted. A further specification
   *        of entities in the depth image will refer to this pose.
   * @return Derives a new configuration which only differs in the measuring pose.
   */
  public DepthCameraConfiguration deriveMeasuringPose(final Pose3D measuringPose) {
    // The copy goes through the public constructor, so a null pose is rejected here as well. All
    // other values are carried over unchanged.
    return new DepthCameraConfiguration(measuringPose, horizontalFov, verticalFov, width, height,
        minRange, maxRange, sigma);
  }

  public Pose3D getMeasuringPose() {
    return measuringPose;
  }

  public AngleInterval getHorizontalFov() {
    return horizontalFov;
  }

  public AngleInterval getVerticalFov() {
    return verticalFov;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public float getMinRange() {
    return minRange;
  }

  public float getMaxRange() {
    return maxRange;
  }

  public double getSigma() {
    return sigma;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj)
      return true;
    if (!(obj instanceof DepthCameraConfiguration))
      return false;
    final DepthCameraConfiguration other = (DepthCameraConfiguration) obj;
    // Each of these fields is non-null after construction or deserialization, so it can be
    // dereferenced without a check.
    if (!measuringPose.equals(other.measuringPose))
      return false;
    if (!horizontalFov.equals(other.horizontalFov))
      return false;
    if (!verticalFov.equals(other.verticalFov))
      return false;
    if (height != other.height)
      return false;
    if (width != other.width)
      return false;
    // Float.compare and Double.compare treat NaN as equal to NaN and 0.0 as different from -0.0,
    // unlike the == operator.
    if (Float.compare(minRange, other.minRange) != 0)
      return false;
    if (Float.compare(maxRange, other.maxRange) != 0)
      return false;
    if (Double.compare(sigma, other.sigma) != 0)
      return false;
    return true;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // The ranges and sigma are left out of the hash. This still agrees with equals, but
    // configurations that differ only in those values share a hash code.
    result = prime * result + measuringPose.hashCode();
    result = prime * result + horizontalFov.hashCode();
    result = prime * result + verticalFov.hashCode();
    result = prime * result + height;
    result = prime * result + width;
    return result;
  }

  @Override
  public String toString() {
    return String.format("DepthCameraConfig(%s, %dx%d)", measuringPose, width, height);
  }

  /**
   * Default deserialization does not run the constructor. The same checks are repeated here so
   * that a stream cannot produce null fields or a non-positive size, which equals, hashCode and
   * the factories rely on.
   */
  private void readObject(final ObjectInputStream s)
      throws IOException, ClassNotFoundException {

    // The fields must be read before they can be checked.
    s.defaultReadObject();

    if (measuringPose == null) {
      throw new InvalidObjectException("The measuring point must not be null");
    }
    if (horizontalFov == null) {
      throw new InvalidObjectException("The horizontal fov must not be null");
    }
    if (verticalFov == null) {
      throw new InvalidObjectException("The vertical fov must not be null");
    }
    if (width <= 0) {
      throw new InvalidObjectException("The width must be greater than zero");
    }
    if (height <= 0) {
      throw new InvalidObjectException("The height must be greater than zero");
    }
  }
}
