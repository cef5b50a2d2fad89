/*
 * Checks that histogram equalization of a 2 x 2 float raster spreads the values -2, -1, 0 and 1
 * over the gray levels by rank, so negative values get their own distinct levels.
 */
package de.dramerex.robotics.raster.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.dramerex.robotics.raster.MutableFloatRaster;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class FloatHistogramEqualizationConverterTest {

    @Test
    void spreadsNegativeAndPositiveValuesOverTheGrayLevels() {
        MutableFloatRaster raster = new MutableFloatRaster(2, 2);
        raster.set(0, 0, -2);
        raster.set(1, 0, -1);
        // Cell (0, 1) is never set; the expected 191 ranks it third, between -1 and 1.
        raster.set(1, 1, 1);

        // Four distinct values, one pixel each: the cumulative counts 1 to 4 of 4 pixels give
        // steps of a quarter of 255.
        BufferedImage image = new FloatHistogramEqualizationConverter().getImage(raster);

        // Quarter steps of 255 are 63.75, 127.5 and 191.25; the expected 63, 127 and 191 show that
        // the fractions are cut off, not rounded.
        assertEquals(63, image.getRaster().getSample(0, 0, 0));
        assertEquals(127, image.getRaster().getSample(1, 0, 0));
        assertEquals(191, image.getRaster().getSample(0, 1, 0));
        assertEquals(255, image.getRaster().getSample(1, 1, 0));
    }
}
