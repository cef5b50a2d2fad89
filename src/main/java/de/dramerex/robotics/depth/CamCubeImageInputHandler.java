/*
 * Receives CamCube frames over a non-blocking xSocket connection and publishes them as timestamped
 * depth images to a state container. Each connection starts in a configuration phase: the first
 * 84-byte message sets the region size, field of view, mount pose and range limits. The handler
 * then switches to a frame phase that reads a timestamp and three float planes per message. After
 * each processed message, onData writes getimage to request the next one. The strategy,
 * configuration and three reusable rasters are handler state set in onConnect and the
 * configuration step, so frame messages depend on a prior configuration message.
 */
package de.dramerex.robotics.depth;

import de.dramerex.robotics.pose.Pose3D;
import de.dramerex.robotics.raster.MutableFloatRaster;
import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.container.StateChanger;
import de.dramerex.robotics.util.AngleInterval;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ClosedChannelException;

import org.apache.commons.math3.geometry.euclidean.threed.Rotation;
import org.apache.commons.math3.geometry.euclidean.threed.RotationConvention;
import org.apache.commons.math3.geometry.euclidean.threed.Vector3D;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xsocket.MaxReadSizeExceededException;
import org.xsocket.connection.IConnectHandler;
import org.xsocket.connection.IDataHandler;
import org.xsocket.connection.IIdleTimeoutHandler;
import org.xsocket.connection.INonBlockingConnection;

/**
 * XSocket handler for incoming 3D depth images from a CamCube depth camera.
 */
public class CamCubeImageInputHandler implements IConnectHandler, IDataHandler, IIdleTimeoutHandler
{
	private static final Logger log = LoggerFactory.getLogger(CamCubeImageInputHandler.class);
	
	private final ByteOrder byteOrder;

	private final StateChanger<DepthImage> depthImageContainer;

	private ProcessingStrategy processingStrategy;

	private DepthCameraConfiguration configuration;
	private MutableFloatRaster depthValues;
	private MutableFloatRaster amplitudeValues;
	private MutableFloatRaster intensityValues;

	public CamCubeImageInputHandler(final StateChanger<DepthImage> depthImageContainer, final ByteOrder byteOrder)
	{
		this.depthImageContainer = depthImageContainer;
		this.byteOrder = byteOrder;
	}

	@Override
	public boolean onConnect(final INonBlockingConnection connection) throws IOException, BufferUnderflowException,
			MaxReadSizeExceededException
	{
		// Clearing drops images left from an earlier connection; the short 10 s timeout is later
		// raised by onIdleTimeout.
		this.depthImageContainer.clear();
		connection.setIdleTimeoutMillis(10 * 1000);
		this.processingStrategy = new ConfigurationProcessingStrategy();
		return true;
	}

	@Override
	public boolean onIdleTimeout(final INonBlockingConnection connection) throws IOException
	{
		// The first timeout below 5 minutes raises the limit to 300 s and keeps the connection;
		// once it is at 5 minutes, returning false leaves the timeout to xSocket's own handling.
		if (connection.getIdleTimeoutMillis() < 300 * 1000)
		{
			log.warn("Resetting idle timout of CamCube image connection to 5 minutes");
			connection.setIdleTimeoutMillis(300 * 1000);
			return true;
		}
		return false;
	}

	@Override
	public boolean onData(final INonBlockingConnection connection) throws IOException, BufferUnderflowException,
			ClosedChannelException, MaxReadSizeExceededException
	{
		// The request for the next image is written only after processData returns, so an
		// exception from reading means nothing is written.
		this.processingStrategy.processData(connection);
		connection.write("getimage");
		return true;
	}

	private interface ProcessingStrategy
	{
		void processData(INonBlockingConnection connection) throws BufferUnderflowException, IOException;
	}

	private class ConfigurationProcessingStrategy implements ProcessingStrategy
	{
		@Override
		public void processData(final INonBlockingConnection connection) throws BufferUnderflowException, IOException
		{
			// 11 integer and 10 float values
			final ByteBuffer[] buffers = connection.readByteBufferByLength(84);
			final ByteBuffer messageBuffer;
			// xSocket may hand the bytes back in several buffers; they are copied into one 84-byte
			// buffer and flipped for reading.
			if (buffers.length != 1)
			{
				messageBuffer = ByteBuffer.allocate(84);
				for (final ByteBuffer buffer : buffers)
				{
					messageBuffer.put(buffer);
				}
				messageBuffer.flip();
			} else
			{
				messageBuffer = buffers[0];
			}
			// The byte order is set after assembly because a freshly allocated ByteBuffer is
			// big-endian.
			messageBuffer.order(byteOrder);

			messageBuffer.getInt(); // cameraID
			messageBuffer.getInt(); // iDeviceTemp
			messageBuffer.getInt(); // iError
			final int roiLeft = messageBuffer.getInt();
			final int roiTop = messageBuffer.getInt();
			final int roiWidth = messageBuffer.getInt();
			final int roiHeight = messageBuffer.getInt();
			messageBuffer.getInt(); // iSupportedStatus
			messageBuffer.getInt(); // iSoftwareTriggerDelay
			final int maxWidth = messageBuffer.getInt();
			final int maxHeight = messageBuffer.getInt();
			messageBuffer.getFloat(); // fSupportedFrameRate
			final float fov = messageBuffer.getFloat();
			final float mountX = messageBuffer.getFloat();
			final float mountY = messageBuffer.getFloat();
			final float mountZ = messageBuffer.getFloat();
			final float mountPan = messageBuffer.getFloat();
			final float mountTilt = messageBuffer.getFloat();
			final float minRange = messageBuffer.getFloat();
			final float maxRange = messageBuffer.getFloat();
			final float sigma = messageBuffer.getFloat();

			// Tilt turns about -Y and pan about +Z; pan.applyTo(tilt) applies the tilt first and
			// the pan second, and the raw floats go to Rotation, which takes radians.
			final Rotation pan = new Rotation(Vector3D.PLUS_K, mountPan, RotationConvention.VECTOR_OPERATOR);
			final Rotation tilt = new Rotation(Vector3D.MINUS_J, mountTilt, RotationConvention.VECTOR_OPERATOR);
			final Rotation orientation = pan.applyTo(tilt);
			final Pose3D mountPose = new Pose3D(mountX, mountY, mountZ, orientation);

			// For example, roiLeft 0, roiWidth 176, maxWidth 176 and fov 40 give a fraction of 1
			// and an interval of -20 to 20 degrees; the vertical interval follows the same
			// formula.
			final int width = roiWidth - roiLeft;
			final double horFraction = (double)width / maxWidth;
			final double horHalfFieldOfView = fov * horFraction * 0.5;
			final AngleInterval horizontalFov =
				AngleInterval.ofDegrees(-horHalfFieldOfView, horHalfFieldOfView);
			final int height = roiHeight - roiTop;
			final double vertFraction = (double)height / maxHeight;
			final double vertHalfFieldOfView = fov * vertFraction * 0.5;
			final AngleInterval verticalFov =
				AngleInterval.ofDegrees(-vertHalfFieldOfView, vertHalfFieldOfView);
			// Frame messages are 8 + width * height * 12 bytes, held in an int, so a region whose
			// length would overflow is rejected; 176x144 gives 304136 bytes.
			if (width <= 0 || height <= 0 || 8L + (long)width * height * 4 * 3 > Integer.MAX_VALUE)
			{
				throw new IOException("Invalid CamCube image region: " + width + "x" + height);
			}
			
			configuration =
				new DepthCameraConfiguration(mountPose, horizontalFov, verticalFov, width, height, minRange, maxRange,
						sigma);

			// The three rasters are allocated once per configuration and refilled by every frame.
			depthValues = new MutableFloatRaster(configuration.getWidth(), configuration.getHeight());
			amplitudeValues = new MutableFloatRaster(configuration.getWidth(), configuration.getHeight());
			intensityValues = new MutableFloatRaster(configuration.getWidth(), configuration.getHeight());

			processingStrategy = new StateProcessingStrategy();
		}
	}

	private class StateProcessingStrategy implements ProcessingStrategy
	{
		@Override
		public void processData(final INonBlockingConnection connection) throws BufferUnderflowException, IOException
		{
			// An 8-byte timestamp followed by three planes of width * height floats, 4 bytes per
			// float.
			final int messageLength = 8 + configuration.getHeight() * configuration.getWidth() * 4 * 3;
			final ByteBuffer[] buffers =
				connection.readByteBufferByLength(messageLength);
			final ByteBuffer messageBuffer;
			if (buffers.length != 1)
			{
				messageBuffer = ByteBuffer.allocate(messageLength);
				for (final ByteBuffer buffer : buffers)
				{
					messageBuffer.put(buffer);
				}
				messageBuffer.flip();
			} else
			{
				messageBuffer = buffers[0];
			}
			messageBuffer.order(byteOrder);

			final long time = messageBuffer.getLong();

			// The planes arrive in the order depth, amplitude, intensity.
			readFloats(depthValues, messageBuffer);
			readFloats(amplitudeValues, messageBuffer);
			readFloats(intensityValues, messageBuffer);

			final DepthImage depthImage =
					configuration.createCamCubeImage(depthValues, amplitudeValues, intensityValues);
			// The image is stored under the timestamp read from the message.
			depthImageContainer.add(State.of(time, depthImage));
		}
		
		/**
		 * Values arrive row by row; each row is written mirrored, so the first float of a row
		 * lands in column width - 1.
		 */
		protected void readFloats(final MutableFloatRaster values, final ByteBuffer input) throws IOException
		{
			for (int y = 0; y < values.getHeight(); y++)
			{
				for (int x = 0; x < values.getWidth(); x++)
				{
					values.set(values.getWidth() - x - 1, y, input.getFloat());
				}
			}
		}
	}
}
