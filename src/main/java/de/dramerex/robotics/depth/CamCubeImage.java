/*
 * Holds a CamCube depth frame as three same-sized float rasters (depth, amplitude, intensity) on
 * top of the DepthImage base, and turns pixels into points in the world frame using the configured
 * fields of view and measuring pose. Package-private constructors check nulls and sizes. The
 * private constructors behind the create methods derive new images that share the unchanged
 * rasters and swap either the configuration or the depth raster. Projection exists for a single
 * pixel and for a whole raster with precomputed trigonometry, and both mirror rows and columns the
 * same way. Serialization goes through a proxy, so deserialized images are rebuilt by the checking
 * constructor.
 */
package de.dramerex.robotics.depth;

import de.dramerex.robotics.pose.Pose3D;
import de.dramerex.robotics.raster.FloatRaster;
import de.dramerex.robotics.raster.GenericRaster;
import de.dramerex.robotics.raster.ImmutableFloatRaster;
import de.dramerex.robotics.raster.ImmutableIntRaster;
import de.dramerex.robotics.raster.MutableGenericRaster;
import de.dramerex.robotics.util.Angle;

import java.awt.image.BufferedImage;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import org.apache.commons.math3.geometry.euclidean.threed.Vector3D;

/**
 * Depth image of a CamCube depth camera. The image holds additional measurement data about the individual
 * measurements that is not available in a normal depth image and only from CamCube depth cameras. The {@link CamCubeImage}
 * implementation is immutable and thread safe.
 */
@SuppressWarnings("deprecation")
final class CamCubeImage extends DepthImage implements Serializable
{
	private static final long serialVersionUID = -4077584445176383846L;

	/**
	 * The traversal loops read all three rasters with one shared running index stepped row by row,
	 * so the three must have identical width and height.
	 */
	private final ImmutableFloatRaster depthValues;
	private final ImmutableFloatRaster amplitudeValues;
	private final ImmutableFloatRaster intensityValues;

	CamCubeImage(final DepthCameraConfiguration configuration, final FloatRaster depthValues,
			final FloatRaster amplitudeValues, final FloatRaster intensityValues)
	{
		// Delegates with a null vector raster.
		this(configuration, null, depthValues, amplitudeValues, intensityValues);
	}

	CamCubeImage(final DepthCameraConfiguration configuration, final GenericRaster<Vector3D> vectors,
			final FloatRaster depthValues, final FloatRaster amplitudeValues, final FloatRaster intensityValues)
	{
		super(configuration, vectors);
		// The null check runs first, so the size checks below cannot fail on a missing raster.
		if (depthValues == null || amplitudeValues == null || intensityValues == null)
		{
			throw new NullPointerException("The values must not be null");
		}
		// Sizes are compared with this.getWidth() and this.getHeight(), which are read after super
		// has run.
		if (depthValues.getWidth() != this.getWidth() || depthValues.getHeight() != this.getHeight())
		{
			throw new IllegalArgumentException("The depth values do not fit into the image: " + depthValues);
		}
		if (amplitudeValues.getWidth() != this.getWidth() || amplitudeValues.getHeight() != this.getHeight())
		{
			throw new IllegalArgumentException("The amplitude values do not fit into the image: " + amplitudeValues);
		}
		if (intensityValues.getWidth() != this.getWidth() || intensityValues.getHeight() != this.getHeight())
		{
			throw new IllegalArgumentException("The intensity values do not fit into the image: " + intensityValues);
		}

		// The fields only ever hold the ImmutableFloatRaster instances obtained here.
		this.depthValues = depthValues.getImmutableInstance();
		this.amplitudeValues = amplitudeValues.getImmutableInstance();
		this.intensityValues = intensityValues.getImmutableInstance();
	}

	/*
	 * Clone constructor
	 */
	private CamCubeImage(final CamCubeImage image, final DepthCameraConfiguration configuration)
	{
		super(configuration);
		// Only width and height have to match, so the fields of view, pose and ranges may differ;
		// the source's rasters are shared as they are, without being checked again.
		if (image.getConfiguration().getWidth() != configuration.getWidth()
				|| image.getConfiguration().getHeight() != configuration.getHeight())
		{
			throw new IllegalArgumentException("The configuration is incompatible to the image");
		}
		this.depthValues = image.depthValues;
		this.amplitudeValues = image.amplitudeValues;
		this.intensityValues = image.intensityValues;
	}

	/*
	 * Factory constructor
	 */
	private CamCubeImage(final CamCubeImage image, final FloatRaster depthValues)
	{
		// Keeps amplitude and intensity, replaces depth and passes no vector raster.
		this(image, depthValues, null);
	}

	/*
	 * Factory constructor for full parameter support
	 */
	private CamCubeImage(final CamCubeImage image, final FloatRaster depthValues, final GenericRaster<Vector3D> vectors)
	{
		// The configuration comes from the source image, so only depth and vectors change; the new
		// depth raster is size-checked, while amplitude and intensity are reused unchanged.
		super(image.getConfiguration(), vectors);
		if (depthValues.getWidth() != this.getWidth() || depthValues.getHeight() != this.getHeight())
		{
			throw new IllegalArgumentException("The depth values do not fit into the image: " + depthValues);
		}
		this.depthValues = depthValues.getImmutableInstance();
		this.amplitudeValues = image.amplitudeValues;
		this.intensityValues = image.intensityValues;
	}

	@Override
	public CameraType getCameraType()
	{
		return CameraType.CAM_CUBE;
	}

	@Override
	public Vector3D computeVector(final int x, final int y, final float depth)
	{
		// Stays null for depth <= 0, so non-positive readings yield no point.
		Vector3D vector = null;
		if (depth > 0)
		{
			// Rows and columns are mirrored: for a 176-wide image, x = 0 gives 175/175 = 1 and x =
			// 175 gives 0/175 = 0, so the leftmost column takes the far end of the horizontal
			// interval and the top row takes the far end of the vertical one.
			final double elevationRatio = (double)(this.getHeight() - y - 1) / (this.getHeight() - 1);
			final double azimuthRatio = (double)(this.getWidth() - x - 1) / (this.getWidth() - 1);
			final Angle elevation = this.getVerticalFov().getAngle(elevationRatio);
			final Angle azimuth = this.getHorizontalFov().getAngle(azimuthRatio);

			// Vector3D(alpha, delta) builds the unit vector (cos a cos d, sin a cos d, sin d);
			// scaling by depth gives the point in the camera frame, which is then rotated by the
			// pose orientation and shifted by its position.
			final Vector3D pureVector =
				new Vector3D(azimuth.getRadians(), elevation.getRadians()).scalarMultiply(depth);
			final Pose3D measuringPose = this.getMeasuringPose();
			vector = measuringPose.getPosition()
									.add(measuringPose.getOrientation()
														.applyTo(pureVector));
		}
		return vector;
	}
	
	/**
	 * Creates a new 3D multi vector image from this depth image. The
	 * vector image is bound to the same measuring pose as this image because the computed vectors will depend on the pose.
	 * 
	 * @param depthValues
	 *            the depth values to use for the vectors
	 * @return a vector image with the vectors for the given depth image
	 */
	@Override
	public MutableGenericRaster<Vector3D> computeVectors(final FloatRaster depthValues)
	{
		// The angle lists are read at height - y - 1 and width - x - 1 to mirror rows and columns
		// as computeVector's ratios do; sines and cosines are computed once per row and per column
		// instead of once per pixel.
		final List<Angle> elevationAngles = this.getVerticalFov().getAngles(this.getHeight());
		final List<Angle> azimuthAngles = this.getHorizontalFov().getAngles(this.getWidth());
		
		final double[] elevationSines = new double[this.getHeight()];
		final double[] elevationCosines = new double[this.getHeight()];
		final double[] azimuthSines = new double[this.getWidth()];
		final double[] azimuthCosines = new double[this.getWidth()];
		for (int y = 0; y < this.getHeight(); y++)
		{
			final Angle elevation = elevationAngles.get(this.getHeight() - y - 1);
			elevationSines[y] = elevation.getSine();
			elevationCosines[y] = elevation.getCosine();
		}
		for (int x = 0; x < this.getWidth(); x++)
		{
			final Angle azimuth = azimuthAngles.get(this.getWidth() - x - 1);
			azimuthSines[x] = azimuth.getSine();
			azimuthCosines[x] = azimuth.getCosine();
		}
		// The orientation is applied by hand below: each world coordinate is one matrix row dotted
		// with (vecX, vecY, vecZ), plus the matching position component.
		final double[][] rotM = this.getMeasuringPose().getOrientation().getMatrix();
		final Vector3D pos = this.getMeasuringPose().getPosition();
		
		final MutableGenericRaster<Vector3D> vectors = new MutableGenericRaster<>(this.getWidth(), this.getHeight());
		// A single running index walks the pixels row by row, so depthValues is read in row-major
		// order and needs at least width times height entries.
		int index = 0;
		for (int y = 0; y < this.getHeight(); y++)
		{
			for (int x = 0; x < this.getWidth(); x++)
			{
				final float depth = depthValues.get(index);
				// Pixels with depth <= 0 are never set in the result raster.
				if (depth > 0)
				{
					final double vecX = azimuthCosines[x] * elevationCosines[y] * depth;
					final double vecY = azimuthSines[x] * elevationCosines[y] * depth;
					final double vecZ = elevationSines[y] * depth;
					vectors.set(index, new Vector3D(rotM[0][0] * vecX + rotM[0][1] * vecY + rotM[0][2] * vecZ + pos.getX(),
													rotM[1][0] * vecX + rotM[1][1] * vecY + rotM[1][2] * vecZ + pos.getY(),
													rotM[2][0] * vecX + rotM[2][1] * vecY + rotM[2][2] * vecZ + pos.getZ()));
				}
				index++;
			}
		}
		return vectors;
	}

	@Override
	@Deprecated
	public void traverse(final DepthMeasurementOperation operation)
	{
		// Reversing both lists makes azimuthAngles.get(x) the original entry width - x - 1,
		// matching the mirroring in computeVectors; here the direction is left in the camera
		// frame, without the pose.
		final List<Angle> elevationAngles = this.getVerticalFov().getAngles(this.getHeight());
		final List<Angle> azimuthAngles = this.getHorizontalFov().getAngles(this.getWidth());
		Collections.reverse(elevationAngles);
		Collections.reverse(azimuthAngles);

		int index = 0;
		for (int y = 0, height = this.getHeight(); y < height; y++)
		{
			for (int x = 0, width = this.getWidth(); x < width; x++)
			{
				final Vector3D direction =
					new Vector3D(azimuthAngles.get(x).getRadians(), elevationAngles.get(y).getRadians());
				final DepthMeasurement measurement =
					new DepthMeasurement(direction, this.depthValues.get(index), this.amplitudeValues.get(index),
											this.intensityValues.get(index));
				// The callback receives pixels in row-major order, each with its raw depth,
				// amplitude and intensity.
				operation.process(x, y, measurement);
				index++;
			}
		}
	}

	@Override
	@Deprecated
	public void traverse(final DepthMeasurementOperation operation, final int x0, final int y0, final int x1,
			final int y1)
	{
		final int width = this.getWidth();
		final int height = this.getHeight();
		// x1 and y1 are inclusive limits; a clip with x0 > x1 or y0 > y1 passes this check and
		// visits no pixel.
		if (x0 < 0 || y0 < 0 || x1 >= width || y1 >= height)
		{
			final String clip = "(" + x0 + ", " + y0 + " -> " + x1 + ", " + y1 + ")";
			throw new IllegalArgumentException("The clip " + clip + " is not entirely inside the depth image "
					+ this.toString());
		}
		final List<Angle> elevationAngles = this.getVerticalFov().getAngles(this.getHeight());
		final List<Angle> azimuthAngles = this.getHorizontalFov().getAngles(this.getWidth());
		Collections.reverse(elevationAngles);
		Collections.reverse(azimuthAngles);

		for (int y = y0; y <= y1; y++)
		{
			// The index is recomputed at the start of each row because the clip can cover only
			// part of a row; for example, width 176, y 2 and x0 10 give 362.
			int index = (y * width) + x0;
			for (int x = x0; x <= x1; x++)
			{
				final Vector3D direction =
					new Vector3D(azimuthAngles.get(x).getRadians(), elevationAngles.get(y).getRadians());
				final DepthMeasurement measurement =
					new DepthMeasurement(direction, this.depthValues.get(index), this.amplitudeValues.get(index),
											this.intensityValues.get(index));
				operation.process(x, y, measurement);
				index++;
			}
		}
	}

	@Override
	@Deprecated
	public DepthMeasurement getMeasurement(final int x, final int y)
	{
		// Both full angle lists are built and reversed on every call, so each single-pixel lookup
		// costs work proportional to width plus height.
		final List<Angle> elevationAngles = this.getVerticalFov().getAngles(this.getHeight());
		final List<Angle> azimuthAngles = this.getHorizontalFov().getAngles(this.getWidth());
		Collections.reverse(elevationAngles);
		Collections.reverse(azimuthAngles);

		final Vector3D direction =
			new Vector3D(azimuthAngles.get(x).getRadians(), elevationAngles.get(y).getRadians());
		// The raster supplies the index, and the same index is used to read amplitude and
		// intensity.
		final int index = this.depthValues.getIndex(x, y);
		return new DepthMeasurement(direction, this.depthValues.get(index), this.amplitudeValues.get(index),
										this.intensityValues.get(index));
	}

	@Override
	public ImmutableFloatRaster getDepthValues()
	{
		return this.depthValues;
	}

	@Override
	public ImmutableFloatRaster getAmplitudeValues()
	{
		return this.amplitudeValues;
	}

	@Override
	public ImmutableFloatRaster getIntensityValues()
	{
		return this.intensityValues;
	}

	@Override
	public ImmutableIntRaster getRgbValues()
	{
		// CamCube frames carry no RGB plane.
		throw new UnsupportedOperationException();
	}

	@Override
	public BufferedImage getGrayscaleImage(final BufferedImage image)
	{
		// The intensity plane serves as the grayscale picture.
		return this.getIntensityImage(image);
	}

	@Override
	public CamCubeImage create(final DepthCameraConfiguration configuration)
	{
		return new CamCubeImage(this, configuration);
	}

	@Override
	public CamCubeImage create(final Pose3D measuringPose)
	{
		// A new pose only changes the configuration, so this goes through the clone constructor
		// and shares all three rasters.
		return this.create(this.getConfiguration().deriveMeasuringPose(measuringPose));
	}

	@Override
	public CamCubeImage create(final FloatRaster depthValues)
	{
		return new CamCubeImage(this, depthValues);
	}
	
	@Override
	public CamCubeImage create(FloatRaster depthValues, GenericRaster<Vector3D> vectors)
	{
		return new CamCubeImage(this, depthValues, vectors);
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		// The base comparison runs before the type check and the per-raster comparisons.
		if (!super.equals(obj))
		{
			return false;
		}
		if (!(obj instanceof CamCubeImage))
		{
			return false;
		}
		final CamCubeImage other = (CamCubeImage)obj;
		if (!this.depthValues.equals(other.depthValues))
		{
			return false;
		}
		if (!this.amplitudeValues.equals(other.amplitudeValues))
		{
			return false;
		}
		if (!this.intensityValues.equals(other.intensityValues))
		{
			return false;
		}
		return true;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		// Combines the base hash with the three rasters, the same parts that equals compares.
		int result = super.hashCode();
		result = prime * result + this.depthValues.hashCode();
		result = prime * result + this.amplitudeValues.hashCode();
		result = prime * result + this.intensityValues.hashCode();
		return result;
	}

	@Override
	public String toString()
	{
		return String.format("CamCubeImage(%dx%d)", this.getWidth(), this.getHeight());
	}

	/**
	 * Prevent direct Serialization.
	 */
	private void readObject(final ObjectInputStream s) throws InvalidObjectException
	{
		// A stream that holds a CamCubeImage directly, instead of its proxy, is rejected.
		throw new InvalidObjectException("proxy required");
	}

	/**
	 * Replaces this image by its serialization proxy.
	 */
	private Object writeReplace()
	{
		// Serialization writes the proxy in place of the image.
		return new SerializationProxy(this);
	}

	/**
	 * Serialization proxy for {@link CamCubeImage} implementation required for safe immutable serialization.
	 */
	private static class SerializationProxy implements Serializable
	{
		private static final long serialVersionUID = 4852699657286748623L;

		/**
		 * Only the configuration and the three rasters are written; a vector raster attached to
		 * the image is not carried over.
		 */
		private final DepthCameraConfiguration configuration;
		private final ImmutableFloatRaster depthValues;
		private final ImmutableFloatRaster amplitudeValues;
		private final ImmutableFloatRaster intensityValues;

		public SerializationProxy(final CamCubeImage image)
		{
			this.configuration = image.getConfiguration();
			this.depthValues = image.depthValues;
			this.amplitudeValues = image.amplitudeValues;
			this.intensityValues = image.intensityValues;
		}

		private Object readResolve()
		{
			// Rebuilding through the package-private constructor runs the null and size checks
			// again on the deserialized data.
			return new CamCubeImage(this.configuration, this.depthValues, this.amplitudeValues, this.intensityValues);
		}
	}
}
