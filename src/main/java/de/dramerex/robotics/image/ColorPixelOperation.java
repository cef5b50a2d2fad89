package de.dramerex.robotics.image;

/**
 * A basic operation which yields an image pixel position to the color value at this position.
 *
 * @deprecated Use {@link ColorImage#getRgbValues()} with its raster functions
 *             e.g. {@link de.dramerex.robotics.raster.IntRaster#get(int, int)} instead
 */
@Deprecated // use image.getRgbValues() instead
public interface ColorPixelOperation {

    /**
     * Yields the color value at pixel coordinate (x, y) to this operation
     *
     * @param x      The pixel column x
     * @param y      The pixel row y
     * @param rgb    The integer RGB color code of the pixel
     */
    public void process(int x, int y, int rgb);
}
