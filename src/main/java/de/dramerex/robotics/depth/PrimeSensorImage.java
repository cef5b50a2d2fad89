package de.dramerex.robotics.depth;

import de.dramerex.robotics.pose.Pose3D;
import de.dramerex.robotics.raster.FloatRaster;
import de.dramerex.robotics.raster.GenericRaster;
import de.dramerex.robotics.raster.ImmutableFloatRaster;
import de.dramerex.robotics.raster.ImmutableIntRaster;
import de.dramerex.robotics.raster.IntRaster;
import de.dramerex.robotics.raster.MutableGenericRaster;
import de.dramerex.robotics.util.Angle;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.List;

import org.apache.commons.math3.geometry.euclidean.threed.Vector3D;

/**
 * A depth image from a PrimeSensor camera
 */
final class PrimeSensorImage extends DepthImage implements Serializable {

    /**
     * The serial version UID
     */
    private static final long serialVersionUID = -1875654972941350204L;

    /**
     * The depth values in meters
     */
    private final ImmutableFloatRaster depthValues;

    /**
     * The RGB values
     */
    private final ImmutableIntRaster rgbValues;

    /**
     * Creates a new PrimeSensor depth image.
     *
     * @param configuration The depth camera configuration that defines how depth measurements are
     *        projected to the 3D space.
     * @param depthValues The depth values in meters
     * @param rgbValues The RGB values
     * @throws NullPointerException If any argument is null
     * @throws IllegalArgumentException If the depth values do not fit into the image or the RGB
     *         values do not fit into the image
     */
    PrimeSensorImage(DepthCameraConfiguration configuration, FloatRaster depthValues,
            IntRaster rgbValues) {
        // A null vector raster means the vectors are computed lazily.
        this(configuration, null, depthValues, rgbValues);
    }

    /**
     * Creates a new PrimeSensor depth image.
     *
     * @param configuration The depth camera configuration that defines how depth measurements are
     *        projected to the 3D space.
     * @param vectors The previously computed measurement vectors or null if they should be
     *        computed lazily
     * @param depthValues The depth values in meters
     * @param rgbValues The RGB values
     * @throws NullPointerException If any argument is null
     * @throws IllegalArgumentException If the depth values do not fit into the image or the RGB
     *         values do not fit into the image
     */
    PrimeSensorImage(DepthCameraConfiguration configuration, GenericRaster<Vector3D> vectors,
            FloatRaster depthValues, IntRaster rgbValues) {
        super(configuration, vectors);
        // Both rasters are checked explicitly so that a null fails before any size is read.
        if (depthValues == null || rgbValues == null) {
            throw new NullPointerException("The values must not be null");
        }
        // One linear index addresses depth, RGB and vectors alike. Both rasters must therefore
        // match the image size exactly.
        if (depthValues.getWidth() != getWidth() || depthValues.getHeight() != getHeight()) {
            throw new IllegalArgumentException("The depth values do not fit into the image: " +
                    depthValues);
        } else if (rgbValues.getWidth() != getWidth() || rgbValues.getHeight() != getHeight()) {
            throw new IllegalArgumentException("The RGB values do not fit into the image: " +
                    rgbValues);
        }
        // Only immutable forms are kept, so the image exposes no mutable raster.
        this.depthValues = depthValues.getImmutableInstance();
        this.rgbValues = rgbValues.getImmutableInstance();
    }

    /**
     * Creates a new PrimeSensor depth image as copy of an existing image but with a different
     * configuration.
     *
     * @param image The existing depth image
     * @param configuration The new configuration
     * @throws NullPointerException If any argument is null
     * @throws IllegalArgumentException If the width or height of the configuration and image do
     *        not match
     */
    private PrimeSensorImage(PrimeSensorImage image, DepthCameraConfiguration configuration) {
        // No vectors are passed on, because they depend on the measuring pose in the old
        // configuration.
        super(configuration);
        // Only the sizes must agree. Pose and field of view may differ.
        if (image.getConfiguration().getWidth() != configuration.getWidth() ||
                image.getConfiguration().getHeight() != configuration.getHeight()) {
            throw new IllegalArgumentException(
                    "The configuration is incompatible to the image");
        }
        // The immutable rasters are shared with the source image.
        this.depthValues = image.depthValues;
        this.rgbValues = image.rgbValues;
    }

    /**
     * Creates a new PrimeSensor depth image with different depth values as the existing image but
     * same RGB values.
     *
     * @param image The existing image where all values except depth values are taken
     * @param depthValues The new depth values
     * @throws NullPointerException If any argument is null
     * @throws IllegalArgumentException If the configuration and the depth values do not fit to the
     *        image
     */
    private PrimeSensorImage(PrimeSensorImage image, FloatRaster depthValues) {
        this(image, depthValues, null);
    }

    /**
     * Creates a new PrimeSensor depth image with different depth values as the existing image but
     * same RGB values.
     *
     * @param image The existing image where all values except depth values are taken
     * @param depthValues The new depth values
     * @param vectors The new measurement vectors (may be null, then the vectors are computed lazily)
     * @throws NullPointerException If any argument is null
     * @throws IllegalArgumentException If the configuration and the depth values do not fit to the
     *        image
     */
    private PrimeSensorImage(PrimeSensorImage image, FloatRaster depthValues,
            GenericRaster<Vector3D> vectors) {
        // Vectors may be null here, in which case they are computed lazily.
        super(image.getConfiguration(), vectors);
        if (depthValues.getWidth() != getWidth() || depthValues.getHeight() != getHeight()) {
            throw new IllegalArgumentException("The depth values do not fit into the image: " +
                    depthValues);
        }

        this.depthValues = depthValues.getImmutableInstance();
        // The RGB raster of the source image is shared.
        this.rgbValues = image.rgbValues;
    }

    /**
     * @see DepthImage#getCameraType()
     */
    @Override
    public CameraType getCameraType() {
        return CameraType.PRIME_SENSOR;
    }

    @Override
    public Vector3D computeVector(int x, int y, float depth) {
        final Vector3D vector;
        // Only positive depths are measurements. Zero, negative values and NaN all give null.
        if (depth > 0) {
            // The ratios run backwards. For a width of 640, x = 0 gives an azimuth ratio of 1 and
            // x = 639 gives 0, and the same holds for rows.
            double elevationRatio = (double) (getHeight() - y - 1) / (getHeight() - 1);
            double azimuthRatio = (double) (getWidth() - x - 1) / (getWidth() - 1);
            Angle elevation = getVerticalFov().getAngle(elevationRatio);
            Angle azimuth = getHorizontalFov().getAngle(azimuthRatio);
            // In the camera frame x points forward by depth, so depth is the distance along the
            // optical axis, not the ray length. The vector is then rotated and shifted into world
            // coordinates.
            Vector3D pureVector = new Vector3D(depth, -depth * azimuth.getTangent(),
                    depth * elevation.getTangent());
            Pose3D measuringPose = getMeasuringPose();
            vector = measuringPose.getPosition().add(
                    measuringPose.getOrientation().applyTo(pureVector));
        } else {
            vector = null;
        }

        return vector;
    }

    /**
     * @see #computeVector(int, int, float)
     */
    @Override
    public MutableGenericRaster<Vector3D> computeVectors(FloatRaster depthValues) {
        // Tangents are computed once per row and column rather than once per pixel.
        List<Angle> elevationAngles = getVerticalFov().getAngles(getHeight());
        List<Angle> azimuthAngles = getHorizontalFov().getAngles(getWidth());
        double[] elevationTangents = new double[getHeight()];
        double[] azimuthTangents = new double[getWidth()];
        for (int y = 0; y < getHeight(); y++) {
            // The index H - y - 1, like W - x - 1 for columns, mirrors the reversed ratios in
            // computeVector.
            elevationTangents[y] = elevationAngles.get(getHeight() - y - 1).getTangent();
        }
        for (int x = 0; x < getWidth(); x++) {
            azimuthTangents[x] = azimuthAngles.get(getWidth() - x - 1).getTangent();
        }
        // This expands the same rotate-then-translate as computeVector, without creating
        // intermediate vectors per pixel.
        double[][] rotM = getMeasuringPose().getOrientation().getMatrix();
        Vector3D pos = getMeasuringPose().getPosition();
        MutableGenericRaster<Vector3D> vectors = new MutableGenericRaster<>(getWidth(), getHeight());
        // Rows form the outer loop, so index equals y * width + x, which is the raster's linear
        // order.
        int index = 0;
        for (double elevationTangent : elevationTangents) {
            for (double azimuthTangent : azimuthTangents) {
                float depth = depthValues.get(index);
                // Pixels without a positive depth are left unset in the result.
                if (depth > 0) {
                    double vecX = depth;
                    double vecY = -depth * azimuthTangent;
                    double vecZ = depth * elevationTangent;

                    vectors.set(index, new Vector3D(
                            rotM[0][0] * vecX + rotM[0][1] * vecY + rotM[0][2] * vecZ + pos.getX(),
                            rotM[1][0] * vecX + rotM[1][1] * vecY + rotM[1][2] * vecZ + pos.getY(),
                            rotM[2][0] * vecX + rotM[2][1] * vecY + rotM[2][2] * vecZ + pos.getZ()));
                }
                index++;
            }
        }

        return vectors;
    }

    /**
     * @deprecated Use {@link #getVector(int, int)}
     */
    @Override
    @Deprecated
    public void traverse(DepthMeasurementOperation operation) {
        List<Angle> elevationAngles = getVerticalFov().getAngles(getHeight());
        List<Angle> azimuthAngles = getHorizontalFov().getAngles(getWidth());
        // Reversing the lists gives the same orientation as the H - y - 1 and W - x - 1 indexing
        // used elsewhere.
        java.util.Collections.reverse(elevationAngles);
        java.util.Collections.reverse(azimuthAngles);

        int index = 0;
        int height = getHeight();
        for (int y = 0; y < height; y++) {
            int width = getWidth();
            for (int x = 0; x < width; x++) {
                // The two-angle constructor builds a unit direction from azimuth and elevation.
                Vector3D direction = new Vector3D(azimuthAngles.get(x).getRadians(),
                        elevationAngles.get(y).getRadians());
                int argb = rgbValues.get(index);
                int red = (argb >> 16) & 0xFF;
                int green = (argb >> 8) & 0xFF;
                int blue = argb & 0xFF;
                // The mean of the three channels is scaled to 0..1. Example: 0x808080 gives 384 /
                // 765, about 0.502.
                float grey = (float) (red + green + blue) / (3 * 255);
                DepthMeasurement measurement = new DepthMeasurement(direction,
                        depthValues.get(index), grey, grey, rgbValues.get(index));
                operation.process(x, y, measurement);
                index++;
            }
        }
    }

    /**
     * @deprecated Use {@link #getVector(int, int)}
     */
    @Override
    @Deprecated
    public void traverse(DepthMeasurementOperation operation, int x0, int y0, int x1, int y1) {
        int width = getWidth();
        int height = getHeight();
        // The clip bounds are inclusive on both ends, so x1 and y1 must be below width and height.
        if (x0 < 0 || y0 < 0 || x1 >= width || y1 >= height) {
            throw new IllegalArgumentException("The clip (" + x0 + ", " + y0 + " -> " + x1 + ", " +
                    y1 + ") is not entirely inside the depth image " + toString());
        }

        List<Angle> elevationAngles = getVerticalFov().getAngles(getHeight());
        List<Angle> azimuthAngles = getHorizontalFov().getAngles(getWidth());
        java.util.Collections.reverse(elevationAngles);
        java.util.Collections.reverse(azimuthAngles);

        for (int y = y0; y <= y1; y++) {
            // Clip rows are not contiguous in the raster, so the index restarts at each row.
            int index = y * width + x0;
            for (int x = x0; x <= x1; x++) {
                Vector3D direction = new Vector3D(azimuthAngles.get(x).getRadians(),
                        elevationAngles.get(y).getRadians());
                int argb = rgbValues.get(index);
                int red = (argb >> 16) & 0xFF;
                int green = (argb >> 8) & 0xFF;
                int blue = argb & 0xFF;
                float grey = (float) (red + green + blue) / (3 * 255);
                DepthMeasurement measurement = new DepthMeasurement(direction,
                        depthValues.get(index), grey, grey, rgbValues.get(index));
                operation.process(x, y, measurement);
                index++;
            }
        }
    }

    /**
     * @deprecated Use {@link #getVector(int, int)}
     */
    @Override
    @Deprecated
    public DepthMeasurement getMeasurement(int x, int y) {
        // The angle lists are rebuilt on every call, so this costs time proportional to W + H per
        // pixel.
        List<Angle> elevationAngles = getVerticalFov().getAngles(getHeight());
        List<Angle> azimuthAngles = getHorizontalFov().getAngles(getWidth());
        java.util.Collections.reverse(elevationAngles);
        java.util.Collections.reverse(azimuthAngles);

        Vector3D direction = new Vector3D(azimuthAngles.get(x).getRadians(),
                elevationAngles.get(y).getRadians());
        int index = depthValues.getIndex(x, y);
        int argb = rgbValues.get(index);
        int red = (argb >> 16) & 0xFF;
        int green = (argb >> 8) & 0xFF;
        int blue = argb & 0xFF;
        float grey = (float) (red + green + blue) / (3 * 255);
        return new DepthMeasurement(direction, depthValues.get(index), grey, grey,
                rgbValues.get(index));
    }

    /**
     * @see DepthImage#getDepthValues()
     */
    @Override
    public ImmutableFloatRaster getDepthValues() {
        return depthValues;
    }

    /**
     * @see DepthImage#getAmplitudeValues()
     */
    @Override
    public ImmutableFloatRaster getAmplitudeValues() {
        // This camera type supplies no amplitude values, so this method always throws.
        throw new UnsupportedOperationException();
    }

    /**
     * @see DepthImage#getIntensityValues()
     */
    @Override
    public ImmutableFloatRaster getIntensityValues() {
        // This camera type supplies no intensity values, so this method always throws.
        throw new UnsupportedOperationException();
    }

    /**
     * @see DepthImage#getRgbValues()
     */
    @Override
    public ImmutableIntRaster getRgbValues() {
        return rgbValues;
    }

    /**
     * @see DepthImage#getGrayscaleImage(BufferedImage)
     */
    @Override
    public BufferedImage getGrayscaleImage(BufferedImage image) {
        // Gray-typed buffers receive the channel average. All other types are handled by
        // getRgbImage.
        if (image.getType() == BufferedImage.TYPE_BYTE_GRAY ||
                image.getType() == BufferedImage.TYPE_USHORT_GRAY) {
            IntRaster rgbValues = getRgbValues();
            // Pixels are written by linear index, so the buffer must match the image size exactly.
            if (image.getWidth() != rgbValues.getWidth() ||
                    image.getHeight() != rgbValues.getHeight()) {
                throw new IllegalArgumentException("The buffered image does not match the size of " +
                        "this depth image");
            }
            DataBuffer colorDataBuffer = image.getRaster().getDataBuffer();
            for (int i = 0; i < rgbValues.getSize(); i++) {
                int argb = rgbValues.get(i);
                int red = (argb >> 16) & 0xFF;
                int green = (argb >> 8) & 0xFF;
                int blue = argb & 0xFF;
                // Example: (200, 100, 0) averages to 100, which is written as 0xFF646464.
                int avg = (red + green + blue) / 3;
                int color = (255 << 24) | (avg << 16) | (avg << 8) | avg;
                colorDataBuffer.setElem(i, color);
            }
            return image;
        }

        return getRgbImage(image);
    }

    @Override
    public PrimeSensorImage create(DepthCameraConfiguration configuration) {
        return new PrimeSensorImage(this, configuration);

    }

    @Override
    public PrimeSensorImage create(Pose3D measuringPose) {
        // A pose change goes through a derived configuration, so the size check in the copy
        // constructor still applies.
        return create(getConfiguration().deriveMeasuringPose(measuringPose));
    }

    @Override
    public PrimeSensorImage create(FloatRaster depthValues) {
        return new PrimeSensorImage(this, depthValues);

    }

    @Override
    public PrimeSensorImage create(FloatRaster depthValues, GenericRaster<Vector3D> vectors) {
        return new PrimeSensorImage(this, depthValues, vectors);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Equality also requires the inherited state to be equal, not just the rasters.
        if (!super.equals(obj)) {
            return false;
        }
        if (!(obj instanceof PrimeSensorImage)) {
            return false;
        }
        PrimeSensorImage other = (PrimeSensorImage) obj;

        if (depthValues.equals(other.depthValues) && rgbValues.equals(other.rgbValues)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // The hash uses the same fields as equals, so equal images hash equally.
        int result = super.hashCode();
        result = prime * result + depthValues.hashCode();
        result = prime * result + rgbValues.hashCode();
        return result;
    }

    @Override
    public String toString() {

        return String.format("PrimeSensorImage(%dx%d)", getWidth(), getHeight());

    }

    /**
     * Forces the proxy to be used.
     */
    private void readObject(ObjectInputStream s) throws InvalidObjectException {
        // Only the proxy form is accepted, so a stream can never skip the constructor checks.
        throw new InvalidObjectException("proxy required");
    }

    /**
     * Replaces this image with a serialization proxy.
     */
    private Object writeReplace() {
        // Only the configuration and the two rasters are written. Vectors are never serialized.
        return new SerializationProxy(this);
    }

    /**
     * Serialization proxy
     */
    private static class SerializationProxy implements Serializable {

        /**
         * The serial version UID
         */
        private static final long serialVersionUID = -6853452079723777156L;

        /**
         * The depth camera configuration that defines how depth measurements are projected to the
         * 3D space.
         */
        private final DepthCameraConfiguration configuration;

        /**
         * The depth values in meters
         */
        private final ImmutableFloatRaster depthValues;

        /**
         * The RGB values
         */
        private final ImmutableIntRaster rgbValues;

        /**
         * Creates a new instance.
         *
         * @param image The depth image that should be serialized
         */
        public SerializationProxy(PrimeSensorImage image) {
            configuration = image.getConfiguration();
            this.depthValues = image.depthValues;
            this.rgbValues = image.rgbValues;
        }

        /**
         * Creates the PrimeSensor image read by Java's serialization.
         *
         * @return The PrimeSensor depth image
         */
        private Object readResolve() {
            // Reading back goes through the checking constructor, so sizes are validated again and
            // vectors are recomputed lazily.
            return new PrimeSensorImage(configuration, depthValues, rgbValues);
        }
    }
}
