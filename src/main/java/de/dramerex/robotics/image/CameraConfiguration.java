package de.dramerex.robotics.image;

import de.dramerex.robotics.pose.Pose3D;
import de.dramerex.robotics.raster.IntRaster;
import de.dramerex.robotics.util.Angle;
import de.dramerex.robotics.util.AngleInterval;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import org.apache.commons.math3.geometry.euclidean.threed.Vector3D;

/**
 * An immutable class that describes the features of a {@link ColorImage}.
 * <p>The color image is considered to be a rectangular matrix with pixel positions
 * from (0, 0) to (m-1, n-1) where m is the column count and n the row count.
 */
public final class CameraConfiguration implements Serializable {

    private static final long serialVersionUID = 1922529697790831824L;

    /** The position and pose of the camera */
    private final Pose3D pose;

    /** The horizontal field of view of the camera */
    private final AngleInterval horizontalFov;

    /** The vertical field of view of the camera */
    private final AngleInterval verticalFov;

    /** The azimuth (theta) deviation */
    private final double azimuthDeviation;

    /** The elevation (delta) deviation */
    private final double elevationDeviation;

    /** The number of columns in each row of the camera grid */
    private final int width;

    /** The number of rows in each column of the camera grid */
    private final int height;

    /**
     * Constructs a new camera configuration
     *
     * @param pose                The non-null pose of this camera
     * @param width               The number of columns, must be never negative or zero
     * @param height              The number of rows, must be never negative or zero
     * @param horizontalFov             The non-null horizontal spherical interval
     * @param verticalFov               The non-null vertical spherical interval
     * @param azimuthDeviation    The azimuth (theta) deviation, must not be negative
     * @param elevationDeviation  The elevation (delta) deviation, must not be negative
     */
    public CameraConfiguration(final Pose3D pose,
                               final int width, final int height,
                               final AngleInterval horizontalFov,
                               final AngleInterval verticalFov,
                               final double azimuthDeviation,
                               final double elevationDeviation) {
        if (pose == null) throw new NullPointerException("The pose must not be null");
        else if (horizontalFov == null) throw new NullPointerException("The horizontal interval must not be null");
        else if (verticalFov == null) throw new NullPointerException("The vertical interval must not be null");
        else if (height < 1) throw new IllegalArgumentException("The rows must be greater than zero");
        else if (width < 1) throw new IllegalArgumentException("The rows must be greater than zero");
        else if (azimuthDeviation < 0) throw new IllegalArgumentException("The azimuth deviation must not be negative");
        else if (elevationDeviation < 0) throw new IllegalArgumentException("The elevation deviation must not be negative");
        this.pose = pose;
        this.height = height;
        this.width = width;
        this.horizontalFov = horizontalFov;
        this.verticalFov = verticalFov;
        this.azimuthDeviation = azimuthDeviation;
        this.elevationDeviation = elevationDeviation;
    }

    /**
     * Creates a new color image with the specified color values.
     * The number of color values in the given list should match
     * the {@link #height} x {@link #width}.
     *
     * @param colorValues  The non-null list of color values
     *
     * @return The non-null color image
     */
    public ColorImage createImage(IntRaster colorValues) {
        return new ColorImage(this, colorValues);
    }

    /**
     * Creates a new color image with the specified color values.
     * The number of color values in the given array should match
     * the {@link #height} x {@link #width}.
     *
     * @param colorValues  The non-null array of color values
     *
     * @return The non-null color image
     */
    public ColorImage createImage(int[] colorValues) {
        return new ColorImage(this, colorValues);
    }

    /**
     * Returns a unit vector describing the direction from this camera to a pixel.
     *
     * @param column  The pixel column index
     * @param row  The pixel row index
     *
     * @return The non-null direction vector
     */
    public Vector3D getDirection(int column, int row) {
        return new Vector3D(
                horizontalFov.getAngle(1 - (column + 0.5) / this.width).getRadians(),
                verticalFov.getAngle(1 - (row + 0.5) / this.height).getRadians()
        );
    }

    /**
     * Returns a non-negative integer in the range [0, width - 1] describing
     * the (approx.) pixel column of an image taken by this camera.
     *
     * @param azimuth  The azimuth (theta)
     *
     * @return The column index
     */
    public int getX(Angle azimuth) {
        azimuth = azimuth.toInterval(horizontalFov.getAngle(0.5).sub(Math.PI).getRadians());
        double t = horizontalFov.getEnd().getRadians() - azimuth.getRadians();
        t = t / horizontalFov.getLength();
        return (int) Math.round(t * (width - 1));
    }

    /**
     * Retrieves {@link #getX(Angle)} with the azimuth of a direction vector
     *
     * @param direction  The direction vector
     *
     * @return The column index
     */
    public int getX(Vector3D direction) {
        return getX(Angle.ofRadians(direction.getAlpha()));
    }

    /**
     * Returns a non-negative integer in the range [0, height - 1] describing
     * the (approx.) pixel row of an image taken by this camera.
     *
     * @param elevation  The elevation (delta)
     *
     * @return The row index
     */
    public int getY(Angle elevation) {
        elevation = elevation.toInterval(verticalFov.getAngle(0.5).sub(Math.PI).getRadians());
        double t = verticalFov.getEnd().getRadians() - elevation.getRadians();
        t = t / verticalFov.getLength();
        return (int) Math.round(t * (height - 1));
    }

    /**
     * Retrieves {@link #getY(Angle)} with the elevation of a direction vector
     *
     * @param direction  The direction vector
     *
     * @return The row index
     */
    public int getY(Vector3D direction) {
        return getY(Angle.ofRadians(direction.getDelta()));
    }


    /** @return The non-null pose of the camera */
    public Pose3D getPose() {
        return pose;
    }


    /** @return The number of columns */
    public int getWidth() {
        return width;
    }


    /** @return The number of rows */
    public int getHeight() {
        return height;
    }


    /** @return The non-null horizontal field of view */
    public AngleInterval getHorizontalFov() {
        return horizontalFov;
    }


    /** @return The non-null vertical field of view */
    public AngleInterval getVerticalFov() {
        return verticalFov;
    }


    /**
     * @return The non-null horizontal field of view
     *
     * @deprecated Use {@link #getHorizontalFov()} instead
     */
    @Deprecated
    public AngleInterval getHorizontalInterval() {
        return horizontalFov;
    }


    /**
     * @return The non-null vertical field of view
     *
     * @deprecated Use {@link #getVerticalFov()} instead
     */
    @Deprecated
    public AngleInterval getVerticalInterval() {
        return verticalFov;
    }

    /**
     * Returns the azimuth (theta) deviation.
     *
     * @return The non-negative deviation
     */
    public double getAzimuthDeviation() {
        return azimuthDeviation;
    }

    /**
     * Returns the elevation (delta) deviation.
     *
     * @return The non-negative deviation
     */
    public double getElevationDeviation() {
        return elevationDeviation;
    }



    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof CameraConfiguration))
            return false;
        CameraConfiguration other = (CameraConfiguration) obj;
        if (pose.equals(other.pose) && height == other.height && width == other.width
                && horizontalFov.equals(other.horizontalFov) && verticalFov.equals(other.verticalFov))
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
        result = prime * result + width;
        result = prime * result + pose.hashCode();
        result = prime * result + height;
        result = prime * result + horizontalFov.hashCode();
        result = prime * result + verticalFov.hashCode();
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return String.format("CameraConfig(%dx%d, h=%s, v=%s)", width, height, horizontalFov, verticalFov);
    }


    /**
     * Checks the restored state of this object.
     *
     * @param s The input stream
     */
    private void readObject(final ObjectInputStream s) throws IOException, ClassNotFoundException {
          s.defaultReadObject();
          if (pose == null) throw new InvalidObjectException("The pose must not be null");
          else if (horizontalFov == null) throw new InvalidObjectException("The horizontal interval must not be null");
          else if (verticalFov == null) throw new InvalidObjectException("The vertical interval must not be null");
          else if (height < 1) throw new InvalidObjectException("The rows must be greater than zero");
          else if (width < 1) throw new InvalidObjectException("The rows must be greater than zero");
          else if (azimuthDeviation < 0) throw new InvalidObjectException("The azimuth deviation must not be negative");
          else if (elevationDeviation < 0) throw new InvalidObjectException("The elevation deviation must not be negative");
    }
}
