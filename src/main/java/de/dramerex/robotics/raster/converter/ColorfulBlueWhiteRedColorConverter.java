/*
 * Piecewise-linear blue-to-red map returning opaque packed RGB: up to 0.4 green rises so blue
 * turns cyan, up to 0.5 red rises to white, up to 0.6 blue fades to yellow, and above that green
 * falls toward red.
 */
package de.dramerex.robotics.raster.converter;

import java.awt.image.BufferedImage;

/**
 * Not linear
 */
public class ColorfulBlueWhiteRedColorConverter extends AbstractColorConverter {

    @Override
    public int getImageType() {
        return BufferedImage.TYPE_INT_RGB;
    }

    @Override
    public int getColor(float value) {
        final int r, g, b;

        if (value <= 0.4) {
            r = 0;
            // Green reaches 255 at 0.4; for example, 0.2 gives 637.5 * 0.2 = 127.5, truncated to
            // 127.
            g = (int) (637.5 * value);
            b = 0xff;
        } else if (value <= 0.5) {
            r = (int) (2550.0 * (value - 0.4));
            g = 0xff;
            b = 0xff;
        } else if (value <= 0.6) {
            r = 0xff;
            g = 0xff;
            b = (int) (0xff * (1 - 10 * (value - 0.5)));
        } else {
            r = 0xff;
            g = (int) (0xff * (1 - 2.5 * (value - 0.6)));
            b = 0;
        }

        return 0xff000000
                | (r << 16)
                | (g << 8)
                | b;
    }

}
