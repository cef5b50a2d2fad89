package de.dramerex.robotics.image;

import de.dramerex.robotics.pose.Pose3D;
import de.dramerex.robotics.raster.ImmutableIntRaster;
import de.dramerex.robotics.raster.IntRaster;
import de.dramerex.robotics.util.AngleInterval;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * An immutable image of integer RGB color values.
 *
 */
public final class ColorImage implements Serializable {

    private static final long serialVersionUID = -2747675251636988972L;


    /** The configuration of the color image */
    private final CameraConfiguration configuration;

    /** The RGB color values of the image */
    private final ImmutableIntRaster rgbValues;


    /**
     * Constructs a new color image from the specified configuration
     * and the raw color values.
     *
     * @param configuration  The non-null configuration of the image
     * @param rgbValues      The non-null raw color values
     */
    public ColorImage(CameraConfiguration configuration, int[] rgbValues) {
        this(configuration, new ImmutableIntRaster(configuration.getWidth(), configuration.getHeight(), rgbValues));
    }

    /**
     * Constructs a new color image from the specified configuration
     * and the raw color values.
     *
     * @param configuration  The non-null configuration of the image
     * @param rgbValues      The non-null raw color values
     */
    public ColorImage(CameraConfiguration configuration, IntRaster rgbValues) {
        if (configuration == null) {
            throw new NullPointerException("The configuration must not be null");
        } else if (rgbValues.getWidth() != configuration.getWidth() || rgbValues.getHeight() != configuration.getHeight()) {
            throw new IllegalArgumentException("The color values do not fit into the image: " + rgbValues);
        }
        this.configuration = configuration;
        this.rgbValues = rgbValues.getImmutableInstance();
    }


    /**
     * Traverses all pixels in this image from top left to bottom right
     * all yielding the color value to the specified pixel operation.
     *
     * @param operation  The non-null operation to execute on each image pixel
     *
     * @deprecated Use {@link #getRgbValues()} and its methods to traverse the image directly
     */
    @Deprecated
    public void traverse(ColorPixelOperation operation) {
        for (int k = 0, y = 0, height = getHeight(); y < height; y++) {
            for (int x = 0, width = getWidth(); x < width; x++) {
                int rgb = rgbValues.get(k);
                operation.process(x, y, rgb);
                k++;
            }
        }
    }


    /**
     * Traverses all pixels within a clipped region in this image
     * from top left to bottom right and yielding the color value
     * to the specified pixel operation.
     *
     * @param operation   The non-null operation to execute on each image pixel
     * @param clipx0      Left boundary of the clip, must be non-negative and <= clipx1
     * @param clipy0      Top boundary of the clip, must be non-negative and <= clipy1
     * @param clipx1      Right boundary of the clip, must be < image width and >= clipx0
     * @param clipy1      Bottom boundary of the clip, must be < image height and >= clipy0
     *
     * @deprecated Use {@link #getRgbValues()} and its methods to traverse the image directly
     */
    @Deprecated
    public void traverse(ColorPixelOperation operation, int clipx0, int clipy0, int clipx1, int clipy1) {
        final int width = getWidth(), height = getHeight();
        if (clipx0 < 0 || clipy0 < 0 || clipx1 >= width || clipy1 >= height) {
            String clip = "(" + clipx0 + ", " + clipy0 + " -> " + clipx1 + ", " + clipy1 + ")";
            throw new IllegalArgumentException("The clip " + clip + " is not entirely inside the image " + toString());
        }
        for (int k, y = clipy0; y <= clipy1; y++) {
            k = y * width + clipx0;
            for (int x = clipx0; x <= clipx1; x++) {
                int rgb = rgbValues.get(k);
                operation.process(x, y, rgb);
                k++;
            }
        }
    }

    /**
     * Returns the java.awt {@link BufferedImage} of this color image.
     * The operation generates a new buffered image on every call.
     *
     * @return The non-null buffered image equivalent
     */
    public BufferedImage getBufferedImage() {
        return getBufferedImage(new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB));
    }

    /**
     * Fills the buffer of the specified buffered image with this image's buffer,
     * and returns the instance.
     * <p>If the image size does not match, a new image is created and returned.
     *
     * @param image  The non-null buffered image
     *
     * @return The non-null buffered image equivalent deputy
     *
     * @deprecated Use {@link #getBufferedImage(BufferedImage)} instead
     */
    @Deprecated
    public BufferedImage fillBufferedImage(BufferedImage image) {
        if (image.getWidth() == getWidth() && image.getHeight() == getHeight()) {
            getBufferedImage(image);
        } else {
            image.flush();
            image = getBufferedImage();
        }
        return image;
    }

    /**
     * Fills the buffer of the specified buffered image with this image's buffer,
     * and returns the instance.
     *
     * @param image  The non-null buffered image with the same size as the image
     *
     * @return The non-null buffered image equivalent deputy
     */
    public final BufferedImage getBufferedImage(BufferedImage image) {
        IntRaster pixels = getRgbValues();
        if (image.getWidth() != pixels.getWidth() || image.getHeight() != pixels.getHeight()) {
            throw new IllegalArgumentException("The buffered image does not match the size of this color image");
        }
        DataBuffer dataBuffer = image.getRaster().getDataBuffer();
        for (int k = 0; k < pixels.getSize(); k++) {
            dataBuffer.setElem(k, pixels.get(k));
        }
        return image;
    }



    /**
     * Returns the configuration which is associated with this image.
     *
     * @return The non-null camera configuration
     */
    public CameraConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Returns the TF that describes position and pose of the camera,
     * which created this image.
     *
     * @return The non-null pose
     */
    public final Pose3D getPose() {
        return configuration.getPose();
    }


    /**
     * Returns the horizontal spherical azimuth (theta) interval between
     * the leftmost and rightmost edge of this image.
     *
     * @return The non-null horizontal field of view
     */
    public final AngleInterval getHorizontalFov() {
        return configuration.getHorizontalFov();
    }

    /**
     * Returns the vertical spherical elevation (delta) interval between
     * the top and bottom edge of this image.
     *
     * @return The non-null vertical field of view
     */
    public final AngleInterval getVerticalFov() {
        return configuration.getVerticalFov();
    }

    /**
     * The width of this image, i.e. the number of columns
     *
     * @return The non-negative number of columns
     */
    public int getWidth() {
        return configuration.getWidth();
    }


    /**
     * The height of this image, i.e. the number of rows
     *
     * @return The non-negative number of rows
     */
    public int getHeight() {
        return configuration.getHeight();
    }

    /**
     * Performs the same action as {@link #getRgbValue(int, int)}.
     *
     * @param column  The non-negative pixel column index, must be < width
     * @param row     The non-negative pixel row index, must be < height
     *
     * @return A bit-encoded RGB color
     */
    public int getColor(int column, int row) {
        return getRgbValue(column, row);
    }

    /**
     * Returns the encoded rgb value of the pixel at the specified column and row index.
     *
     * @param column  The non-negative pixel column index, must be < the {@link #getWidth() image width}
     * @param row     The non-negative pixel row index, must be < the {@link #getHeight() image height}
     *
     * @return A bit-encoded RGB color
     */
    public int getRgbValue(int column, int row) {
        return this.rgbValues.get(column, row);
    }


    /**
     * Returns the raw color matrix.
     *
     * @return The non-null color values matrix
     */
    public ImmutableIntRaster getRgbValues() {
        return this.rgbValues;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof ColorImage))
            return false;
        ColorImage other = (ColorImage) obj;
        if (configuration.equals(other.configuration) && rgbValues.equals(other.rgbValues))
            return true;
        return false;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + configuration.hashCode();
        result = prime * result + rgbValues.hashCode();
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return String.format("ColorImage(%dx%d)", getWidth(), getHeight());
    }


    // The image is serialized through a proxy holding only the configuration and the immutable raster.

    /**
     * Serialization surrogate
     */
    private static class SerializationProxy implements Serializable {

        private static final long serialVersionUID = 6316138181065053117L;

        /** The configuration of the color image */
        private final CameraConfiguration configuration;

        /** The RGB color values of the image */
        private final ImmutableIntRaster rgbValues;

        /**
         * Serialization constructor
         * @param omniImage The image to serialize
         */
        public SerializationProxy(ColorImage omniImage) {
            this.configuration = omniImage.getConfiguration();
            this.rgbValues = omniImage.rgbValues;
        }

        /**
         * Restores the instance of ColorImage
         *
         * @return The deserialized color image
         */
        private Object readResolve() {
            return new ColorImage(this.configuration, this.rgbValues);
        }
    }

    /**
     * Creates an instance of deserialization surrogate
     * @return The serialization proxy instance
     */
    private Object writeReplace() {
        return new SerializationProxy(this);
    }

    /**
     * Serialization only via proxy required
     *
     * @param s  The serialization stream
     */
    private void readObject(final ObjectInputStream s) throws InvalidObjectException {
          throw new InvalidObjectException("proxy required");
    }

}
