package de.dramerex.robotics.image;

import de.dramerex.robotics.pose.Pose3D;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xsocket.MaxReadSizeExceededException;
import org.xsocket.connection.IConnectHandler;
import org.xsocket.connection.IDataHandler;
import org.xsocket.connection.IIdleTimeoutHandler;
import org.xsocket.connection.INonBlockingConnection;

/**
 * XSocket IO handler which transforms the input to a state container.
 */
public class OmniImageInputHandler implements IConnectHandler, IDataHandler, IIdleTimeoutHandler {

    /** Logger */
    private static final Logger log = LoggerFactory.getLogger(OmniImageInputHandler.class);

    /** The byte order */
    private final ByteOrder byteOrder;

    /** The state container to write each to
     * parsed event to */
    private final StateChanger<ColorImage> omniImageContainer;

    /** The strategy which processes the input */
    private ProcessingStrategy processingStrategy;

    /** Received camera configuration */
    private CameraConfiguration configuration;

    /** Received image in 1D array */
    private int[] colors;

    /* Definition der Speicheraufteilung
     * ProcessingStrategy wird direkt zur Laufzeit zum
     * korrekten Zeitpunkt zugewiesen
     *
     * Header: 32 Bytes
     * - x (Float)
     * - y (Float)
     * - z (Float)
     * - Horizontale Start (Float, rad)
     * - Vertikale Ende (Float, rad)
     * - Vertikale Start (Float, rad)
     * - Breite Bild (Int)
     * - Höhe Bild (Int)
     *
     * Data: 8 Bytes Zeitstempel (Long) + width * height * 4 Bytes
     */

    /**
     * Constructor
     * @param stateContainer The container to write each received state to
     * @param byteOrder The byte order to receive
     */
    public OmniImageInputHandler(final StateChanger<ColorImage> stateContainer,
                                 final ByteOrder byteOrder) {
        this.omniImageContainer = stateContainer;
        this.byteOrder = byteOrder;
    }

    /**
     * Resets the state container on connect
     *
     * @param connection The new connection
     * @return Always true
     */
    @Override
    public boolean onConnect(INonBlockingConnection connection) throws IOException, BufferUnderflowException, MaxReadSizeExceededException {
        this.omniImageContainer.clear();
        connection.setIdleTimeoutMillis(10000);
        this.processingStrategy = new ConfigurationProcessingStrategy();
        return true;
    }

    /**
     * Will be called if the underlying connection runs into the idle timeout
     * @param connection The connection this handler is belongig to
     * @return True, if to reset the idle timeout
     */
    @Override
    public boolean onIdleTimeout(INonBlockingConnection connection) throws IOException {
        if (connection.getIdleTimeoutMillis() < 1000 * 60 * 5) {
            log.warn("Resetting idle timout of omni image connection to 5 minutes");
            connection.setIdleTimeoutMillis(1000 * 60 * 5); // Set 5 minute
            return true;
        }
        return false;
    }

    /**
     * Handles data input
     *
     * @param connection The connection this handler is belongig to
     * @return Always true
     */
    @Override
    public boolean onData(INonBlockingConnection connection) throws IOException, BufferUnderflowException, ClosedChannelException, MaxReadSizeExceededException {
        // Process data
        processingStrategy.processData(connection);

        // Request next image
        connection.write("getimage");
        return true;
    }


    /**
     * Reads the header information and sets the processing strategy to
     * the input of the actual images.
     */
    private class ConfigurationProcessingStrategy implements ProcessingStrategy {

        @Override
        public void processData(INonBlockingConnection connection) throws BufferUnderflowException, IOException {
            // This method must not be called before enough bytes were available.
            ByteBuffer[] buffers = connection.readByteBufferByLength(8 * 4);
            ByteBuffer messageBuffer = null;
            if (buffers.length != 1) {
                // All data is spread over multiple ByteBuffers -> create new a copy which contains all the data
                messageBuffer = ByteBuffer.allocate(8 * 4);

                for (ByteBuffer buffer : buffers) {
                    messageBuffer.put(buffer);
                }
                messageBuffer.flip();
            } else {
                messageBuffer = buffers[0];
            }

            messageBuffer.order(OmniImageInputHandler.this.byteOrder);
            // Read data
            // Position
            float mountX = messageBuffer.getFloat();
            float mountY = messageBuffer.getFloat();
            float mountZ = messageBuffer.getFloat();

            float horStart = messageBuffer.getFloat();
            float verEnd = messageBuffer.getFloat();
            float verStart = messageBuffer.getFloat();

            int width = messageBuffer.getInt();
            int height = messageBuffer.getInt();

            // Camera configuration
            Pose3D mointPose = new Pose3D(mountX, mountY, mountZ, Rotation.IDENTITY); // Use no rotation
            AngleInterval horizontal = AngleInterval.ofRadians(horStart, horStart);
            AngleInterval vertical = AngleInterval.ofRadians(verStart, verEnd);
            double azimuthDeviation = Angle.deg2rad(10);    // Assumption: value in degree
            double elevationDeviation = Angle.deg2rad(10);


            OmniImageInputHandler.this.configuration = new CameraConfiguration(
                    mointPose, width, height, horizontal, vertical, azimuthDeviation, elevationDeviation);

            // Determine buffer size, the whole message (timestamp + data) must fit into an int length
            long pixelCount = (long) configuration.getHeight() * configuration.getWidth();
            if (pixelCount > (Integer.MAX_VALUE - 8) / 4) {
                throw new IOException("The image size " + configuration.getWidth() + "x"
                        + configuration.getHeight() + " exceeds the maximum message length");
            }
            int bufferSize = (int) pixelCount;

            // Create buffer
            OmniImageInputHandler.this.colors = new int[bufferSize];

            // Continue working now with actual images!
            OmniImageInputHandler.this.processingStrategy = new StateProcessingStrategy();
        }
    }


    /**
     * Strategy which defines how the data for a processing state should be read.
     */
    private interface ProcessingStrategy {
        /**
         * Reads and processes the next message from the connection.
         *
         * @param connection The incoming connection
         */
        void processData(INonBlockingConnection connection) throws BufferUnderflowException, IOException;
    }

    /**
     * Handles correct processing of a received state
     */
    private class StateProcessingStrategy implements ProcessingStrategy {


        /**
         * Processes the incoming data
         * @param connection The incoming connection
         */
        @Override
        public void processData(INonBlockingConnection connection) throws BufferUnderflowException, IOException {

            // Read everything from the buffer at once
            int messageLength = 8 + 4 * colors.length; // header + data
            ByteBuffer[] buffers = connection.readByteBufferByLength(messageLength);

            // Accumulate received data
            ByteBuffer messageBuffer = null;
            if (buffers.length != 1) {
                // All data is spread over multiple ByteBuffers -> create new a copy which contains all the data
                messageBuffer = ByteBuffer.allocate(messageLength);

                for (ByteBuffer buffer : buffers) {
                    messageBuffer.put(buffer);
                }
                messageBuffer.flip();
            } else {
                messageBuffer = buffers[0];
            }

            // Set byte order
            messageBuffer.order(OmniImageInputHandler.this.byteOrder);

            // Retrieve data from buffer
            long time = messageBuffer.getLong();

            for (int i = 0; i < colors.length; i++) {
                colors[i] = messageBuffer.getInt();
            }

            // Create state object
            ColorImage image = OmniImageInputHandler.this.configuration.createImage(colors);
            State<ColorImage> state = State.of(time, image);

            // Add to container
            (OmniImageInputHandler.this.omniImageContainer).add(state);
        }
    }

}
