/*
 * Feeds PrimeSensorImageInputHandler a little-endian byte stream: a header, then one 3 x 3 frame
 * of float depths and int RGB values, closed by a long timestamp. The test checks the image stored
 * in the container under that timestamp, including field of view, range, pixel order, colours and
 * the centre ray. It also checks the handler's "getimage" requests and that a header with a
 * negative width ends in IOException.
 */
package de.dramerex.robotics.depth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.dramerex.robotics.BufferConnection;
import de.dramerex.robotics.state.container.StateContainer;
import de.dramerex.robotics.state.container.StateContainers;
import de.dramerex.robotics.util.AngleInterval;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.apache.commons.math3.geometry.euclidean.threed.Vector3D;
import org.junit.jupiter.api.Test;

class PrimeSensorImageInputHandlerTest {

	/**
	 * A 24-byte header of five ints and a float. The assertions read 58 and 45 back as the full
	 * horizontal and vertical field of view, and -10 as the downward tilt of the optical axis.
	 */
	private static ByteBuffer header(int width, int height, int extra) {
		ByteBuffer buffer = ByteBuffer.allocate(24 + extra).order(ByteOrder.LITTLE_ENDIAN);
		buffer.putInt(width).putInt(height).putInt(58).putInt(45).putInt(99).putFloat(-10);
		return buffer;
	}

	@Test
	void readsDepthRgbAndTheTimeAtTheEndOfEachFrame() throws Exception {
		StateContainer<DepthImage> container = StateContainers.fixedPeriod(1000);
		PrimeSensorImageInputHandler handler = new PrimeSensorImageInputHandler(container, ByteOrder.LITTLE_ENDIAN);
		// 9 * 8 bytes hold one float depth and one int RGB per pixel, and the last 8 hold the long
		// time after the frame.
		ByteBuffer bytes = header(3, 3, 9 * 8 + 8);
		for (int i = 0; i < 9; i++) {
			// Only pixel 0 gets depth 0 (no measurement); all others lie at depth 2.
			bytes.putFloat(i == 0 ? 0 : 2);
		}
		for (int i = 0; i < 9; i++) {
			// Pixel i gets red byte i and blue 0x80, so i = 2 gives 0x020080 at (2, 0), and i = 7
			// gives 0x070080 at (1, 2).
			bytes.putInt(0x010000 * i + 0x80);
		}
		bytes.putLong(1234);
		BufferConnection in = new BufferConnection(bytes);

		handler.onConnect(in.connection());
		handler.onData(in.connection());
		handler.onData(in.connection());
		// The handler sends one request after the header and one after the frame.
		assertEquals(Arrays.asList("getimage", "getimage"), in.written);

		DepthImage image = container.get(1234, 2000).getData();
		assertEquals(DepthImage.CameraType.PRIME_SENSOR, image.getCameraType());
		assertEquals(AngleInterval.ofDegrees(-29, 29), image.getHorizontalFov());
		assertEquals(AngleInterval.ofDegrees(-22.5, 22.5), image.getVerticalFov());
		assertEquals(5, image.getConfiguration().getMaxRange());
		// Row-major and not mirrored.
		assertEquals(0, image.getDepthValue(0, 0));
		assertEquals(0x020080, image.getRgbValue(2, 0));
		// getRGB adds an alpha byte, so it is masked off before comparing.
		assertEquals(0x070080, image.getRgbImage().getRGB(1, 2) & 0xFFFFFF);
		// The centre pixel looks along the optical axis, tilted 10° down about -y.
		Vector3D centre = image.getVector(1, 1);
		assertEquals(0, centre.distance(new Vector3D(2 * Math.cos(Math.toRadians(10)), 0,
				-2 * Math.sin(Math.toRadians(10)))), 1e-6);

		// After onConnect the next data is read as a header again, and a width of -1 there throws
		// IOException.
		handler.onConnect(in.connection());
		assertThrows(IOException.class, () -> handler.onData(new BufferConnection(header(-1, 3, 0)).connection()));
	}
}
