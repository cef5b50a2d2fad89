/*
 * Renders a FloatRaster into a BufferedImage by clamping each sample to [minValue, maxValue],
 * scaling it to [0, 1] and asking a ColorConverter for the packed color. The one-argument getImage
 * allocates an image of the converter's type and delegates to the two-argument form, which writes
 * straight into the given image's data buffer. Without an explicit converter the map is grayscale,
 * and without an explicit minimum the range starts at 0.
 */
package de.dramerex.robotics.raster.converter;

import de.dramerex.robotics.raster.FloatRaster;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;

public class FloatLinearConverter implements RasterToImageConverter<FloatRaster> {

    private final ColorConverter colorConverter;
    private final float maxValue;
    private final float minValue;

    public FloatLinearConverter(float maxValue) {
        this(new GrayscaleColorConverter(), maxValue);
    }

    public FloatLinearConverter(ColorConverter colorConverter, float maxValue) {
        this(colorConverter, maxValue, 0);
    }

    public FloatLinearConverter(
            ColorConverter colorConverter,
            float maxValue,
            float minValue) {

        this.colorConverter = colorConverter;
        this.maxValue = maxValue;
        this.minValue = minValue;
    }

    @Override
    public BufferedImage getImage(FloatRaster raster) {
        return getImage(raster, new BufferedImage(
                raster.getWidth(),
                raster.getHeight(),
                colorConverter.getImageType()
        ));
    }

    @Override
    public BufferedImage getImage(FloatRaster raster, BufferedImage image) {
        if (image.getWidth() != raster.getWidth() || image.getHeight() != raster.getHeight()) {
            throw new IllegalArgumentException(
                    "The buffered image does not match the size of the raster");
        }

        DataBuffer colorDataBuffer = image.getRaster().getDataBuffer();

        // Example: with min 0 and max 10, a sample of 12 is capped to 10 and maps to 1, while 5
        // maps to 0.5.
        for (int i = 0; i < raster.getSize(); i++) {
            float value = getCappedValue(raster, i);
            int color = colorConverter.getColor(
                    (value - minValue) / (maxValue - minValue));
            // Raster index i is stored as data buffer element i, one packed int per pixel.
            colorDataBuffer.setElem(i, color);
        }

        return image;
    }

    private float getCappedValue(FloatRaster raster, int index) {
        float value = raster.get(index);
        if (value > maxValue) {
            return maxValue;
        } else if (value < minValue) {
            return minValue;
        } else {
            return value;
        }
    }

}
