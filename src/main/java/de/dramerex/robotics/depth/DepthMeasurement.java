package de.dramerex.robotics.depth;

import de.dramerex.robotics.util.Angle;

import java.util.Locale;

import org.apache.commons.math3.geometry.euclidean.threed.Vector3D;

/**
 * Represents one measurement of a PMD camera which contains all information for this measuring
 * point. It stores the direction vector and the depth of the measurement, the intensity and the
 * amplitude value. These values describe the measured point completely.
 * <p>
 * The depth and amplitude values of the class {@code DepthMeasurement} are stored with a
 * floating-point precision.
 * 
 * @see DepthImage
 */
@Deprecated
public final class DepthMeasurement {

  private final Vector3D direction;
  private final float distance;
  private final float amplitude;
  private final float intensity;
  private final int rgb;

  /**
   * Creates a new immutable depth measurement.
   * 
   * @param direction The direction of this measured point in the PMD camera's coordinate system.
   * @param distance The distance of the measured point. The value is independent of the device. The
   *        length of the measured location vector is equal to this value.
   * @param amplitude The amplitude which has been detected by the sensor.
   * @param intensity The total intensity which has been detected by the sensor.
   * @param rgb The rgb value of this measurement (only for prime sensor images).
   */
  public DepthMeasurement(final Vector3D direction, final float distance, final float amplitude,
      final float intensity, final int rgb) {

    // Only the direction is checked, so any distance, amplitude, intensity or rgb value is
    // accepted.
    if (direction == null) {
      throw new NullPointerException("The unit vector must not be null");
    }

    this.direction = direction;
    this.distance = distance;
    this.amplitude = amplitude;
    this.intensity = intensity;
    this.rgb = rgb;
  }

  /**
   * Creates a new immutable depth measurement without an rgb value.
   * 
   * @param direction The direction of this measured point in the PMD camera's coordinate system.
   * @param distance The distance of the measured point. The value is independent of the device. The
   *        length of the measured location vector is equal to this value.
   * @param amplitude The amplitude which has been detected by the sensor.
   * @param intensity The total intensity which has been detected by the sensor.
   */
  public DepthMeasurement(final Vector3D direction, final float distance, final float amplitude,
      final float intensity) {
    // Without an rgb value the rgb field is 0.
    this(direction, distance, amplitude, intensity, 0);
  }

  /**
   * Creates a new immutable depth measurement without amplitude and intensity values.
   * 
   * @param direction The direction of this measured point in the PMD camera's coordinate system.
   * @param distance The distance of the measured point. The value is independent of the device. The
   *        length of the measured location vector is equal to this value.
   * @param rgb The rgb value of this measurement (only for prime sensor images).
   */
  public DepthMeasurement(final Vector3D direction, final float distance, final int rgb) {
    // Without amplitude and intensity values both fields are 0.
    this(direction, distance, 0, 0, rgb);
  }

  public Vector3D getDirection() {
    return direction;
  }

  public Vector3D getVector() {
    // Scales the direction by the distance and returns a new vector on each call. For example,
    // direction (0, 0, 1) with distance 2.5 gives (0, 0, 2.5), whose length equals the distance
    // only when the direction has unit length.
    return new Vector3D(distance, direction);
  }

  public float getDistance() {
    return distance;
  }

  public float getAmplitude() {
    return amplitude;
  }

  public float getIntensity() {
    return intensity;
  }

  public int getRgb() {
    return rgb;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj)
      return true;
    if (!(obj instanceof DepthMeasurement))
      return false;
    final DepthMeasurement other = (DepthMeasurement) obj;
    if (!direction.equals(other.direction))
      return false;
    // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f. This matches the
    // floatToIntBits values used in hashCode.
    if (Float.compare(distance, other.distance) != 0)
      return false;
    if (Float.compare(amplitude, other.amplitude) != 0)
      return false;
    if (Float.compare(intensity, other.intensity) != 0)
      return false;
    if (rgb != other.rgb)
      return false;
    return true;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + direction.hashCode();
    result = prime * result + Float.floatToIntBits(distance);
    result = prime * result + Float.floatToIntBits(amplitude);
    result = prime * result + Float.floatToIntBits(intensity);
    result = prime * result + rgb;
    return result;
  }

  @Override
  public String toString() {
    // Locale.US keeps the decimal separator a point. The direction is shown as its alpha and delta
    // angles, and rgb is shown in uppercase hex.
    return String.format(Locale.US, "Depth(%s, %s, %.3f, %.3f, %.3f, %X)",
        Angle.ofRadians(direction.getAlpha()), Angle.ofRadians(direction.getDelta()), distance,
        amplitude, intensity, rgb);
  }
}
