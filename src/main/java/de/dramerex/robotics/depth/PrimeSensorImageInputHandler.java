/*
 * Receives PrimeSensor depth camera data over a non-blocking xSocket connection and publishes each
 * frame as a timestamped DepthImage. The handler works as a two-step state machine. onConnect
 * clears old images and installs ConfigurationProcessingStrategy. That strategy reads the first
 * message (image size, field of view and tilt), builds the DepthCameraConfiguration and the
 * reusable rasters, then swaps in StateProcessingStrategy. From then on each onData reads one full
 * frame, fills the rasters, adds a State to the container and replies with "getimage". Every
 * multi-byte value is read in the byte order given to the constructor.
 */
package de.dramerex.robotics.depth;

import de.dramerex.robotics.pose.Pose3D;
import de.dramerex.robotics.raster.MutableFloatRaster;
import de.dramerex.robotics.raster.MutableIntRaster;
import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.container.StateChanger;
import de.dramerex.robotics.util.Angle;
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

public class PrimeSensorImageInputHandler implements IConnectHandler, IDataHandler, IIdleTimeoutHandler {

	private static final Logger log = LoggerFactory.getLogger(PrimeSensorImageInputHandler.class);

	private final ByteOrder byteOrder;
	private final StateChanger<DepthImage> depthImageContainer;

	/**
	 * Current message parser. onConnect sets it and the configuration strategy replaces it, so
	 * onConnect must run before onData.
	 */
	private ProcessingStrategy processingStrategy;

	/**
	 * Null until the configuration message arrives; its width and height fix the length of every
	 * frame message.
	 */
	private DepthCameraConfiguration configuration;

	/**
	 * Reused for every frame: each frame overwrites all cells, and the same raster objects go to
	 * createPrimeSensorImage each time.
	 */
	private MutableFloatRaster depthValues;

	private MutableIntRaster rgbValues;

	/**
	 * Constructor.
	 * 
	 * @param depthImageContainer
	 *            Container for received {@link DepthImage}s
	 * @param byteOrder
	 *            Byte order to use for reading data
	 */
	public PrimeSensorImageInputHandler(StateChanger<DepthImage> depthImageContainer, ByteOrder byteOrder) {
		this.depthImageContainer = depthImageContainer;
		this.byteOrder = byteOrder;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xsocket.connection.IConnectHandler#onConnect(org.xsocket.connection.INonBlockingConnection)
	 */
	@Override
	public boolean onConnect(INonBlockingConnection connection) throws IOException, BufferUnderflowException,
			MaxReadSizeExceededException {

		// Removes images left from an earlier connection before the new configuration is read.
		depthImageContainer.clear();

		// Short first timeout; onIdleTimeout raises it to five minutes the first time it fires.
		connection.setIdleTimeoutMillis(10000);

		processingStrategy = new ConfigurationProcessingStrategy();

		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xsocket.connection.IIdleTimeoutHandler#onIdleTimeout(org.xsocket.connection.INonBlockingConnection)
	 */
	@Override
	public boolean onIdleTimeout(INonBlockingConnection connection) throws IOException {

		// The first idle timeout (10000 ms from onConnect) lifts the limit to 300000 ms and
		// returns true to mark the timeout handled. A later timeout at 300000 ms or more returns
		// false.
		if (connection.getIdleTimeoutMillis() < 300000) {
			log.warn("Resetting idle timout of PrimeSensor image connection to 5 minutes");
			connection.setIdleTimeoutMillis(300000);
			return true;
		} else {
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xsocket.connection.IDataHandler#onData(org.xsocket.connection.INonBlockingConnection)
	 */
	@Override
	public boolean onData(INonBlockingConnection connection) throws IOException, BufferUnderflowException,
			ClosedChannelException, MaxReadSizeExceededException {

		// If the strategy throws, for example BufferUnderflowException when too few bytes have
		// arrived, the exception propagates before the write, so no getimage request is sent and
		// the strategy is not switched.
		processingStrategy.processData(connection);

		// trigger new image from server
		connection.write("getimage");

		return true;
	}

	/**
	 * Reads the camera configuration message and then switches to image processing.
	 */
	private class ConfigurationProcessingStrategy implements ProcessingStrategy {

		/*
		 * (non-Javadoc)
		 * 
		 * @see de.dramerex.robotics.depth.PrimeSensorImageInputHandler.ProcessingStrategy#processData(org.xsocket.connection.INonBlockingConnection)
		 */
		@Override
		public void processData(INonBlockingConnection connection) throws BufferUnderflowException, IOException {

			// The configuration message is six 4-byte fields: width, height, horizontal FOV,
			// vertical FOV, an unused int and the tilt as a float. The read may return several
			// buffers; they are copied into one, which is then flipped so reading starts at
			// position 0.
			ByteBuffer[] buffers = connection.readByteBufferByLength(6 * 4);
			ByteBuffer messageBuffer = null;
			if (buffers.length != 1) {
				messageBuffer = ByteBuffer.allocate(6 * 4);
				for (ByteBuffer buffer : buffers) {
					messageBuffer.put(buffer);
				}
				messageBuffer.flip();
			} else {
				messageBuffer = buffers[0];
			}
			// Set after assembling so the order applies to whichever buffer is read, copied or
			// returned directly.
			messageBuffer.order(byteOrder);

			int width = messageBuffer.getInt();
			int height = messageBuffer.getInt();
			// The payload is width*height floats plus as many ints, at 4 bytes each, and with the
			// 8-byte timestamp its length must fit an int. The product is taken as long so it
			// cannot overflow while checking. 640x480 gives 2,457,600 bytes, well within range.
			if (width < 0 || height < 0 || (long) width * height * 4 * 2 > Integer.MAX_VALUE - 8) {
				throw new IOException("Invalid PrimeSensor image size " + width + "x" + height);
			}

			int horizontalFovDeg = messageBuffer.getInt();
			int verticalFovDeg = messageBuffer.getInt();
			// Fifth field is read only to skip past it.
			messageBuffer.getInt();

			float tiltDegs = messageBuffer.getFloat();

			// Pan is a zero-angle rotation about +Z, so the resulting orientation equals the tilt
			// about -Y by the given degrees.
			Rotation pan = new Rotation(Vector3D.PLUS_K, 0, RotationConvention.VECTOR_OPERATOR);
			Rotation tilt = new Rotation(Vector3D.MINUS_J, Angle.deg2rad(tiltDegs), RotationConvention.VECTOR_OPERATOR);
			Rotation orientation = pan.applyTo(tilt);
			Pose3D mountPose = new Pose3D(0, 0, 0, orientation);

			// Interval is symmetric around zero; dividing by 2d keeps odd values exact, so 57
			// gives -28.5 to 28.5 degrees.
			AngleInterval horizontalFov = AngleInterval.ofDegrees(-horizontalFovDeg / 2d, horizontalFovDeg / 2d);
			AngleInterval verticalFov = AngleInterval.ofDegrees(-verticalFovDeg / 2d, verticalFovDeg / 2d);

			configuration = new DepthCameraConfiguration(mountPose, horizontalFov, verticalFov, width, height, 0.3002147f,
					5f, 0.0d);

			// Allocated once per configuration and refilled by every frame.
			depthValues = new MutableFloatRaster(configuration.getWidth(), configuration.getHeight());
			rgbValues = new MutableIntRaster(configuration.getWidth(), configuration.getHeight());

			// Every later onData call reads a frame.
			processingStrategy = new StateProcessingStrategy();
		}

	}

	private interface ProcessingStrategy {

		/**
		 * Called to handle data from onData().
		 * 
		 * @param connection
		 *            Connection to read data from
		 */
		public void processData(INonBlockingConnection connection) throws BufferUnderflowException, IOException;

	}

	/**
	 * Reads depth and RGB images and publishes them as {@link DepthImage}s.
	 */
	private class StateProcessingStrategy implements ProcessingStrategy {

		/*
		 * (non-Javadoc)
		 * 
		 * @see de.dramerex.robotics.depth.PrimeSensorImageInputHandler.ProcessingStrategy#processData(org.xsocket.connection.INonBlockingConnection)
		 */
		@Override
		public void processData(INonBlockingConnection connection) throws BufferUnderflowException, IOException {

			// A frame is width*height depth floats, then width*height RGB ints, then an 8-byte
			// long time, so 8 bytes per pixel plus 8. For 640x480 that is 2,457,608 bytes. The
			// size check in the configuration step keeps this int from overflowing.
			int messageLength = 8 + configuration.getHeight() * configuration.getWidth() * 4 * 2;
			ByteBuffer[] buffers = connection.readByteBufferByLength(messageLength);
			ByteBuffer messageBuffer = null;
			if (buffers.length != 1) {
				messageBuffer = ByteBuffer.allocate(messageLength);
				for (ByteBuffer buffer : buffers) {
					messageBuffer.put(buffer);
				}
				messageBuffer.flip();
			} else {
				messageBuffer = buffers[0];
			}
			messageBuffer.order(byteOrder);

			// Order follows the message layout: depth block first, then colors, then the timestamp
			// at the end.
			readFloats(depthValues, messageBuffer);

			readInts(rgbValues, messageBuffer);

			long time = messageBuffer.getLong();

			// Built from the shared rasters, which the next frame overwrites.
			DepthImage depthImage = configuration.createPrimeSensorImage(depthValues, rgbValues);

			depthImageContainer.add(State.of(time, depthImage));
		}

		/**
		 * Fills the raster row by row with x varying fastest, matching the order of values in the
		 * message; throws BufferUnderflowException if the buffer holds fewer values.
		 */
		protected void readFloats(MutableFloatRaster values, ByteBuffer input) throws IOException {
			for (int y = 0; y < values.getHeight(); ++y) {
				for (int x = 0; x < values.getWidth(); ++x) {
					values.set(x, y, input.getFloat());
				}
			}
		}

		protected void readInts(MutableIntRaster values, ByteBuffer input) throws IOException {
			for (int y = 0; y < values.getHeight(); ++y) {
				for (int x = 0; x < values.getWidth(); ++x) {
					values.set(x, y, input.getInt());
				}
			}
		}

	}

}
