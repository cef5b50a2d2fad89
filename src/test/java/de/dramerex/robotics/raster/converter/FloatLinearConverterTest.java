package de.dramerex.robotics.raster.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.dramerex.robotics.raster.MutableFloatRaster;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class FloatLinearConverterTest {

    @Test
    void colorsEachCellAtItsPixel() {
        MutableFloatRaster raster = new MutableFloatRaster(2, 2);
        raster.set(1, 0, 20);
        raster.set(0, 1, -3);
        raster.set(1, 1, 2);

        // Values are capped to [0, 10] and scaled to [0, 1]: 0 and -3 give blue, 20 gives white,
        // 2 gives 0.2, the second of the six temperature stops (cyan).
        BufferedImage image = new FloatLinearConverter(new TemperatureColorConverter(), 10)
                .getImage(raster);

        assertEquals(BufferedImage.TYPE_INT_RGB, image.getType());
        assertEquals(0xFF0000FF, image.getRGB(0, 0));
        assertEquals(0xFFFFFFFF, image.getRGB(1, 0));
        assertEquals(0xFF0000FF, image.getRGB(0, 1));
        assertEquals(0xFF00FFFF, image.getRGB(1, 1));
    }
}
