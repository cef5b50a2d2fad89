/*
 * Filters CAM_CUBE depth images in two passes: a median filter smooths the amplitude raster, then
 * a weighted Gaussian filter smooths the depth raster, taking the filtered amplitudes as a second
 * input. The result is a new image built from the input's configuration, keeping its intensity
 * raster unchanged. Masks and bandwidth come from Settings keys, from the defaults PLUS_3,
 * CIRCLE_5 and 1.0, or from explicit values.
 */
package de.dramerex.robotics.depth;

import de.dramerex.robotics.raster.FloatRaster;
import de.dramerex.robotics.raster.filter.FilterMask;
import de.dramerex.robotics.raster.filter.FloatRasterFilter1;
import de.dramerex.robotics.raster.filter.FloatRasterFilter2;
import de.dramerex.robotics.raster.filter.FloatRasterMedianFilter;
import de.dramerex.robotics.raster.filter.FloatRasterWeightedGaussianFilter;
import de.dramerex.robotics.util.Settings;

public class DepthImageWeightedGaussianFilter implements DepthImageFilter {

  private final FloatRasterFilter1 medianFilter;
  private final FloatRasterFilter2 weightedGaussianFilter;

  public DepthImageWeightedGaussianFilter(final Settings settings) {
    this(
        settings.getStaticObject(FilterMask.class, "depthimage.filter.gauss.medianMask",
            FilterMask.PLUS_3),
        settings.getStaticObject(FilterMask.class, "depthimage.filter.gauss.gaussMask",
            FilterMask.CIRCLE_5),
        settings.getDouble("depthimage.filter.gauss.bandwidth", 1.0));
  }

  public DepthImageWeightedGaussianFilter() {
    this(FilterMask.PLUS_3, FilterMask.CIRCLE_5, 1.0);
  }

  public DepthImageWeightedGaussianFilter(final FilterMask medianMask,
      final FilterMask weightedGaussianMask, final double bandwidth) {
    this(new FloatRasterMedianFilter(medianMask),
        new FloatRasterWeightedGaussianFilter(weightedGaussianMask, bandwidth));
  }

  /**
   * Takes ready raster filters directly; neither argument is checked for null, so a null filter
   * only fails inside applyTo.
   */
  DepthImageWeightedGaussianFilter(final FloatRasterFilter1 medianFilter,
      final FloatRasterFilter2 weightedGaussianFilter) {
    this.medianFilter = medianFilter;
    this.weightedGaussianFilter = weightedGaussianFilter;
  }

  @Override
  public DepthImage applyTo(final DepthImage image) {
    // Any camera type other than CAM_CUBE throws before a raster is read.
    if (image.getCameraType() != DepthImage.CameraType.CAM_CUBE) {
      throw new IllegalArgumentException(
          "this filter cannot be applied to depth images of type " + image.getCameraType());
    }

    // The amplitudes must be filtered first, because the Gaussian pass weights the depth values
    // with these filtered amplitudes.
    final FloatRaster filteredAmplitudeValues =
        medianFilter.applyTo(image.getAmplitudeValues());
    final FloatRaster filteredDepthValues =
        weightedGaussianFilter.applyTo(image.getDepthValues(), filteredAmplitudeValues);

    // Reusing the input's configuration keeps size, pose, field of view and ranges identical to
    // the source image.
    return image.getConfiguration().createCamCubeImage(filteredDepthValues,
        filteredAmplitudeValues, image.getIntensityValues());
  }
}
