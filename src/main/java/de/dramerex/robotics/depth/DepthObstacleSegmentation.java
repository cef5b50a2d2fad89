package de.dramerex.robotics.depth;

import de.dramerex.robotics.raster.FloatRaster;
import de.dramerex.robotics.raster.ImmutableFloatRaster;

import java.io.Serializable;

import org.apache.commons.math3.geometry.euclidean.threed.Vector3D;

/**
 * This class is responsible for assigning obstacles to depth measurements.
 */
public final class DepthObstacleSegmentation implements Serializable {

    /**
     * The serial version UID
     */
    private static final long serialVersionUID = 6604815133684824497L;

    /**
     * The depth image
     */
    private final DepthImage depthImage;

    /**
     * The obstacle segments
     */
    private final ImmutableFloatRaster segments;

    /**
     * Creates a new depth image obstacle segmentation.
     *
     * @param depthImage The depth image
     * @param segments The obstacle segments
     * @throws IllegalArgumentException If the dimensions of the image and the segments do not match
     * @throws NullPointerException If any argument is null
     */
    public DepthObstacleSegmentation(DepthImage depthImage, FloatRaster segments) {
        // Both rasters are addressed with the same (x, y), so getSegment and getVector must refer
        // to the same pixel. A null argument fails here with a NullPointerException when its size
        // is read.
        if (depthImage.getWidth() != segments.getWidth() ||
                depthImage.getHeight() != segments.getHeight()) {
            throw new IllegalArgumentException(
                    "The dimensions of the image and the segments do not match");
        }
        this.depthImage = depthImage;
        // Only the immutable form is stored and returned by getSegmentation.
        this.segments = segments.getImmutableInstance();
    }

    /**
     * Gets the width of the depth image.
     *
     * @return The width
     */
    public int getWidth() {
        return depthImage.getWidth();
    }

    /**
     * Gets the height of the depth image.
     *
     * @return The height
     */
    public int getHeight() {
        return depthImage.getHeight();
    }

    /**
     * Checks whether the measurement with the specified raster position belongs to a segment.
     *
     * @param x The horizontal raster position
     * @param y The vertical raster position
     * @return True if it does, else false
     */
    public boolean isSegmented(int x, int y) {
        // NaN is the only value that marks "no obstacle". Every other value counts as a segment,
        // including 0 and negative indices.
        return !Float.isNaN(getSegment(x, y));
    }

    /**
     * Gets the obstacle segment index of the measurement with the specified raster position. May be
     * {@code NaN} if there is no obstacle at the position.
     *
     * @param x The horizontal raster position
     * @param y The vertical raster position
     * @return The segment index
     */
    public float getSegment(int x, int y) {
        return segments.get(x, y);
    }

    /**
     * Gets a depth measurement vector in the world coordinate system.
     *
     * @see DepthImage#getVector(int, int)
     */
    public Vector3D getVector(int x, int y) {
        return depthImage.getVector(x, y);
    }

    /**
     * Gets the projected position of a measurement vector on the ground plane.
     *
     * @param x The horizontal raster position
     * @param y The vertical raster position
     * @return The ground plane vector or null if the specified vector does not exist
     */
    public Vector3D getGroundVector(int x, int y) {
        Vector3D vector = getVector(x, y);
        if (vector == null) {
            // There is no measurement at this pixel, so there is nothing to project.
            return null;
        }
        Vector3D measuringPos = depthImage.getMeasuringPose().getPosition();
        // This intersects the ray from the measuring position through the vector with the plane z
        // = 0. Example: camera at z = 0.5 and point at z = 0.25 give a scale of 0.5 / 0.25 = 2, so
        // the ground point lies twice as far along the ray. A point at the camera's own height
        // makes the divisor zero.
        double scale = measuringPos.getZ() / (measuringPos.getZ() - vector.getZ());
        return measuringPos.add(scale, vector.subtract(measuringPos));
    }

    /**
     * Gets the underlying depth image.
     *
     * @return The underlying depth image
     */
    public DepthImage getDepthImage() {
        return depthImage;
    }

    /**
     * Gets the underlying obstacle segmentation.
     *
     * @return The underlying obstacle segmentation
     */
    public ImmutableFloatRaster getSegmentation() {
        return segments;
    }
}
