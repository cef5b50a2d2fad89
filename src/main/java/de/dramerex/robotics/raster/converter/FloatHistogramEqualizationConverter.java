package de.dramerex.robotics.raster.converter;

import de.dramerex.robotics.raster.FloatRaster;
import de.dramerex.robotics.raster.MutableIntRaster;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;

public class FloatHistogramEqualizationConverter implements RasterToImageConverter<FloatRaster> {

    private final int bins;

    /**
     * 256 bins match the 256 gray levels of the default image.
     */
    public FloatHistogramEqualizationConverter() {
        this(256);
    }

    /**
     * bins must be at least 2, because bins - 1 is used as a divisor when computing the gray
     * value.
     */
    public FloatHistogramEqualizationConverter(int bins) {
        this.bins = bins;
    }

    @Override
    public BufferedImage getImage(FloatRaster raster) {
        return getImage(raster, new BufferedImage(
                raster.getWidth(),
                raster.getHeight(),
                BufferedImage.TYPE_BYTE_GRAY
        ));
    }

    @Override
    public BufferedImage getImage(FloatRaster raster, BufferedImage image) {
        if (image.getWidth() != raster.getWidth() || image.getHeight() != raster.getHeight()) {
            throw new IllegalArgumentException(
                    "The buffered image does not match the size of the raster");
        }

        // Bins are scaled over the range from the minimum to the maximum.
        float min = Float.POSITIVE_INFINITY;
        float max = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < raster.getSize(); i++) {
            min = Math.min(min, raster.get(i));
            max = Math.max(max, raster.get(i));
        }

        MutableIntRaster intValues = new MutableIntRaster(
                raster.getWidth(), raster.getHeight());

        int[] histogram = new int[bins];
        for (int i = 0; i < raster.getSize(); i++) {
            // Example: with 256 bins, min 0 and max 10, the value 5 gives round(127.5) = 128. A
            // constant raster gives 0/0, which Math.round turns into bin 0.
            int intValue = Math.round((bins - 1) * ((raster.get(i) - min) / (max - min)));
            intValues.set(i, intValue);
            histogram[intValues.get(i)]++;
        }

        // Calculate the CDF
        for (int i = 1; i < histogram.length; i++) {
            // Afterwards histogram[i] counts pixels in bins 0..i, and the last entry equals the
            // pixel count.
            histogram[i] = histogram[i - 1] + histogram[i];
        }

        int size = raster.getSize();

        DataBuffer colorDataBuffer = image.getRaster().getDataBuffer();

        // Example: 100 pixels and a CDF of 50 give 50 * 255 / 100 = 127. The product of CDF and
        // bins - 1 is computed as a long.
        for (int i = 0; i < size; i++) {
            // CDF scaled to the bin range
            int equalizedValue = (int) ((long) histogram[intValues.get(i)] * (bins - 1) / size);

            // "scale" between 0 and 255 to make an RGB value
            int grayValue = equalizedValue * 255 / (bins - 1);

            int color = 0xff000000
                    | (grayValue << 16)
                    | (grayValue << 8)
                    | grayValue;

            // Index i must address pixel i, so the image needs exactly one buffer element per
            // pixel. A byte gray buffer keeps only the low byte, grayValue.
            colorDataBuffer.setElem(i, color);
        }

        return image;
    }

}
