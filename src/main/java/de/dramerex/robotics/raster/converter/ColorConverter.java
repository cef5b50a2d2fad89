package de.dramerex.robotics.raster.converter;

/**
 * Maps a float value in the range {@code [0, 1]} to a RGB color.
 */
public interface ColorConverter {

    /**
     * Returns an inverted color converter. Note that the type of the result
     * does not need to be the same as the type of this color converter.
     * @return An inverted color converter.
     */
    ColorConverter invert();

    /**
     * Returns the type of the converter for {@link java.awt.image.BufferedImage#BufferedImage(int, int, int)}.
     * @return The type of the converter.
     */
    int getImageType();

    /**
     * Returns the <i>RGB color</i> in the format required for
     * {@link java.awt.image.BufferedImage#setRGB(int, int, int)}.
     * @param value The value which should be mapped to a color.
     * @return An <i>RGB color</i>.
     */
    int getColor(float value);

}
