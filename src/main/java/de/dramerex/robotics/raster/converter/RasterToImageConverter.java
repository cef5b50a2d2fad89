package de.dramerex.robotics.raster.converter;

import de.dramerex.robotics.raster.Raster;

import java.awt.image.BufferedImage;

/**
 * Converts an arbitrary raster to a {@link java.awt.image.BufferedImage}.
 * @param <T> The type of the raster which is supported by the converter.
 */
public interface RasterToImageConverter<T extends Raster> {

    /**
     * Converts a raster to a {@link java.awt.image.BufferedImage}.
     * @param raster The raster which should be converted.
     * @return A {@code BufferedImage} representing the given raster.
     */
    BufferedImage getImage(T raster);

    /**
     * Converts a raster to a {@link java.awt.image.BufferedImage}. This method
     * is more efficient than {@link RasterToImageConverter#getImage(Raster)}
     * because there is no need to allocate a new image but it requires to pass
     * an already allocated image with the correct size and video format.
     * @param raster The raster which should be converted.
     * @param image A {@code BufferedImage} where the operation should be
     *              performed.
     * @throws IllegalArgumentException An {@code IllegalArgumentException} is
     *                                  thrown if the size of the image is
     *                                  inappropriate.
     * @return The given {@code BufferedImage} representing the given raster.
     */
    BufferedImage getImage(T raster, BufferedImage image);

}
