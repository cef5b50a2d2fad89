package de.dramerex.robotics.depth;

import de.dramerex.robotics.pose.Pose3D;
import de.dramerex.robotics.raster.FloatRaster;
import de.dramerex.robotics.raster.GenericRaster;
import de.dramerex.robotics.raster.ImmutableFloatRaster;
import de.dramerex.robotics.raster.ImmutableGenericRaster;
import de.dramerex.robotics.raster.ImmutableIntRaster;
import de.dramerex.robotics.raster.IntRaster;
import de.dramerex.robotics.raster.MutableGenericRaster;
import de.dramerex.robotics.raster.converter.FloatHistogramEqualizationConverter;
import de.dramerex.robotics.raster.converter.RasterToImageConverter;
import de.dramerex.robotics.util.AngleInterval;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.io.Serializable;
import java.util.Collection;

import org.apache.commons.math3.geometry.euclidean.threed.Vector3D;

/**
 * The {@code DepthImage} of the Robotics Library represents the working set based on recordings of
 * a PMD camera or similar hardware. A total depth image can be described as a set of specific
 * raster with the same size as the depth image:
 * <ul>
 * <li>The <b>depth</b> raster which represents the measured depth.
 * <li>The <b>vector</b> raster which allocate the direction vectors of each measurement.
 * <li>The <b>rgb</b> raster which describe the measured wavelengths in the visible spectrum.
 * <li>Some <b>cam</b> rasters like <b>amplitude</b> and <b>intensity</b>.
 * </ul>
 * <p>
 * The {@code DepthImage} class offers several constructors that allow the construction of the depth
 * image with the direction vectors. If the constructor with a few parameters is used, the direction
 * vectors are {@code null} and are dynamically calculated by the depth image when they are called.
 * <p>
 * A {@link DepthCameraConfiguration} object stores additional parameters that are required for the
 * calculation of the direction vectors.
 * <p>
 * The factory methods of the depth image help to manage subtypes.
 */
public abstract class DepthImage implements Serializable {

  /**
   * This enumeration lists all specific camera system types of depth images.
   */
  public enum CameraType {
    /**
     * This type represents a camera which records depth, amplitude and intensity values.
     */
    CAM_CUBE,
    /**
     * This type represents a camera which records depth and rgb values.
     */
    PRIME_SENSOR;
  }

  /**
   * Stored or transmitted images only deserialize while this value matches the class.
   */
  private static final long serialVersionUID = 3084342045635346262L;

  /**
   * This converter is shared by every image and is used only for the amplitude and intensity
   * images.
   */
  private static final RasterToImageConverter<FloatRaster> converter =
      new FloatHistogramEqualizationConverter(4096);

  private final DepthCameraConfiguration configuration;
  /**
   * The vector raster is filled at most once, either in the constructor or lazily. It is volatile
   * so that a raster published under vectorLock is fully visible to threads that read it without
   * the lock.
   */
  private volatile ImmutableGenericRaster<Vector3D> vectors;
  private final Object vectorLock = new Object();

  public DepthImage(final DepthCameraConfiguration configuration) {
    // Without vectors the raster is computed from the depth values the first time it is needed.
    this(configuration, null);
  }

  public DepthImage(final DepthCameraConfiguration configuration,
      final GenericRaster<Vector3D> vectors) {

    if (configuration == null) {
      throw new NullPointerException("The configuration must not be null");
    }

    this.configuration = configuration;
    if (vectors != null) {
      // Supplied vectors must have exactly the configuration's width and height.
      if (vectors.getWidth() != getWidth() || vectors.getHeight() != getHeight()) {
        throw new IllegalArgumentException(
            "The vectors do not fit into the image: " + vectors);
      }
      this.vectors = vectors.getImmutableInstance();
    }
  }

  /**
   * With no cached raster, only the one requested vector is computed from its depth value, and the
   * cache stays empty.
   */
  public final Vector3D computeVector(final int x, final int y) {
    if (vectors != null) {
      return vectors.get(x, y);
    } else {
      return computeVector(x, y, getDepthValue(x, y));
    }
  }

  public abstract Vector3D computeVector(int x, int y, float depth);

  /**
   * This uses double-checked locking, so at most one thread computes the raster. Later calls
   * return a mutable instance of the cached raster.
   */
  public final MutableGenericRaster<Vector3D> computeVectors() {
    if (vectors != null) {
      return vectors.getMutableInstance();
    }
    synchronized (vectorLock) {
      if (vectors != null) {
        return vectors.getMutableInstance();
      }
      final MutableGenericRaster<Vector3D> mutableVectors = computeVectors(getDepthValues());
      vectors = mutableVectors.getImmutableInstance();
      return mutableVectors;
    }
  }

  public abstract MutableGenericRaster<Vector3D> computeVectors(FloatRaster depthValues);

  public final DepthCameraConfiguration getConfiguration() {
    return configuration;
  }

  public abstract CameraType getCameraType();

  public final Pose3D getMeasuringPose() {
    return configuration.getMeasuringPose();
  }

  public final AngleInterval getHorizontalFov() {
    return configuration.getHorizontalFov();
  }

  public final AngleInterval getVerticalFov() {
    return configuration.getVerticalFov();
  }

  public final int getWidth() {
    return configuration.getWidth();
  }

  public final int getHeight() {
    return configuration.getHeight();
  }

  public final float getDepthValue(final int x, final int y) {
    return getDepthValues().get(x, y);
  }

  public final float getAmplitudeValue(final int x, final int y) {
    return getAmplitudeValues().get(x, y);
  }

  public final float getIntensityValue(final int x, final int y) {
    return getIntensityValues().get(x, y);
  }

  public final int getRgbValue(final int x, final int y) {
    return getRgbValues().get(x, y);
  }

  public final Vector3D getVector(final int x, final int y) {
    return getVectorRaster().get(x, y);
  }

  @Deprecated
  public abstract DepthMeasurement getMeasurement(final int x, final int y);

  /**
   * Only the non-null entries are returned, so the collection can hold fewer than width * height
   * vectors.
   */
  public final Collection<Vector3D> getVectors() {
    return getVectorRaster().getNonNull();
  }

  /**
   * This uses the same lazy, double-checked initialization as computeVectors. It returns the
   * immutable raster itself.
   */
  public final ImmutableGenericRaster<Vector3D> getVectorRaster() {
    if (vectors == null) {
      synchronized (vectorLock) {
        if (vectors == null) {
          vectors = computeVectors(getDepthValues()).getImmutableInstance();
        }
      }
    }
    return vectors;
  }

  public abstract ImmutableFloatRaster getDepthValues();

  public abstract ImmutableFloatRaster getAmplitudeValues();

  public abstract ImmutableFloatRaster getIntensityValues();

  public abstract ImmutableIntRaster getRgbValues();

  public final BufferedImage getGrayscaleImage() {
    return getGrayscaleImage(new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_BYTE_GRAY));
  }

  public abstract BufferedImage getGrayscaleImage(BufferedImage bufferedImage);

  public final BufferedImage getAmplitudeImage() {
    return converter.getImage(getAmplitudeValues());
  }

  public final BufferedImage getAmplitudeImage(final BufferedImage bufferedImage) {
    return converter.getImage(getAmplitudeValues(), bufferedImage);
  }

  public final BufferedImage getIntensityImage() {
    return converter.getImage(getIntensityValues());
  }

  public final BufferedImage getIntensityImage(final BufferedImage bufferedImage) {
    return converter.getImage(getIntensityValues(), bufferedImage);
  }

  public final BufferedImage getRgbImage() {
    return getRgbImage(new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB));
  }

  /**
   * The caller's image must have the raster's size. Each packed int goes into one buffer element
   * by index, which matches TYPE_INT_RGB images that store one int per pixel.
   */
  public final BufferedImage getRgbImage(final BufferedImage bufferedImage) {
    final IntRaster rgbValues = getRgbValues();
    if (bufferedImage.getWidth() != rgbValues.getWidth()
        || bufferedImage.getHeight() != rgbValues.getHeight()) {
      throw new IllegalArgumentException(
          "The buffered image does not match the size of this depth image");
    }
    final DataBuffer colorDataBuffer = bufferedImage.getRaster().getDataBuffer();
    for (int i = 0; i < rgbValues.getSize(); i++) {
      colorDataBuffer.setElem(i, rgbValues.get(i));
    }
    return bufferedImage;
  }

  @Deprecated
  public abstract void traverse(DepthMeasurementOperation operation);

  @Deprecated
  public abstract void traverse(DepthMeasurementOperation operation, int x0, int y0, int x1,
      int y1);

  public abstract DepthImage create(DepthCameraConfiguration configuration);

  public abstract DepthImage create(Pose3D measuringPose);

  public abstract DepthImage create(FloatRaster depthValues);

  public abstract DepthImage create(FloatRaster depthValues, GenericRaster<Vector3D> vectors);

  /**
   * Only the configuration is compared, so two images with the same configuration are equal
   * whatever their rasters contain.
   */
  @Override
  public boolean equals(final Object obj) {
    if (this == obj)
      return true;
    if (!(obj instanceof DepthImage))
      return false;
    final DepthImage other = (DepthImage) obj;
    if (!configuration.equals(other.configuration))
      return false;
    return true;
  }

  @Override
  public int hashCode() {
    return configuration.hashCode();
  }
}
