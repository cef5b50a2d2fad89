/*
 * Maps a value to an equal-channel gray by rounding value times 255, so 0.5 gives 128; the image
 * type is byte gray.
 */
package de.dramerex.robotics.raster.converter;

import java.awt.image.BufferedImage;

public class GrayscaleColorConverter extends AbstractColorConverter {

    @Override
    public int getImageType() {
        return BufferedImage.TYPE_BYTE_GRAY;
    }

    @Override
    public int getColor(float value) {

        int brightness = Math.round(value * 255);

        return 0xff000000
                | (brightness << 16)
                | (brightness << 8)
                | brightness;
    }

}
