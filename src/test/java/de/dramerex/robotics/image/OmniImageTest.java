/*
 * Tests reading panoramic colour images and mapping between pixels and directions. An
 * OmniImageInputHandler reads a 32-byte header (six floats, then width and height as ints), then a
 * frame with a long timestamp and one int per pixel, and stores the resulting ColorImage in a
 * StateContainer. CameraConfiguration converts a pixel column and row into a direction vector and
 * back again, with columns wrapping around the full turn and rows spanning the vertical field of
 * view.
 */
package de.dramerex.robotics.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.dramerex.robotics.BufferConnection;
import de.dramerex.robotics.pose.Pose3D;
import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.container.StateContainer;
import de.dramerex.robotics.state.container.StateContainers;
import de.dramerex.robotics.util.Angle;
import de.dramerex.robotics.util.AngleInterval;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.apache.commons.math3.geometry.euclidean.threed.Vector3D;
import org.junit.jupiter.api.Test;

class OmniImageTest {

	/**
	 * Eight pixels, enough for the 4 x 2 image used below.
	 */
	private static final int[] PIXELS = { 0xff0000, 0x00ff00, 0x0000ff, 0xffffff, 0xff0000, 0x00ff00, 0x0000ff, 0 };

	/**
	 * Six floats at 4 bytes each plus two ints make up 32 bytes of header; extra reserves room for
	 * the frame that follows.
	 */
	private static ByteBuffer header(int width, int height, int extra) {
		ByteBuffer buffer = ByteBuffer.allocate(32 + extra);
		buffer.putFloat(0).putFloat(0).putFloat(0.5f).putFloat(0).putFloat(0.5f).putFloat(-0.5f);
		return buffer.putInt(width).putInt(height);
	}

	@Test
	void omniImagesAreReadFromHeaderAndFrames() throws Exception {
		StateContainer<ColorImage> container = StateContainers.fixedPeriod(1000);
		OmniImageInputHandler handler = new OmniImageInputHandler(container, ByteOrder.BIG_ENDIAN);
		// The 40 extra bytes are 8 for the timestamp and 8 pixels of 4 bytes each.
		ByteBuffer bytes = header(4, 2, 8 + 32);
		bytes.putLong(1700000000000L);
		for (int pixel : PIXELS) {
			// The high byte is set to 0x7f to show that the image ignores it.
			bytes.putInt(0x7f000000 | pixel);
		}
		BufferConnection in = new BufferConnection(bytes);

		handler.onConnect(in.connection());
		handler.onData(in.connection());
		handler.onData(in.connection());
		// The test expects the handler to have written the request "getimage" twice in the course
		// of one connect and two data calls.
		assertEquals(Arrays.asList("getimage", "getimage"), in.written);

		State<ColorImage> state = container.get(1700000000000L, 2000);
		ColorImage image = state.getData();
		assertEquals(4, image.getWidth());
		assertEquals(0.5, image.getPose().getZ());
		// Row-major from the top left, not mirrored; the high byte is not shown.
		assertEquals(0x0000ff, image.getBufferedImage().getRGB(2, 0) & 0xffffff);
		// Pixel (1, 1) is index 1 * 4 + 1 = 5, so 0x00ff00.
		assertEquals(0x00ff00, image.getBufferedImage().getRGB(1, 1) & 0xffffff);
		// Without a horizontal end the image spans the full turn; verStart and verEnd arrive in
		// reverse order.
		CameraConfiguration configuration = image.getConfiguration();
		assertEquals(2 * Math.PI, configuration.getHorizontalFov().getLength(), 1e-12);
		assertEquals(AngleInterval.ofRadians(-0.5, 0.5), configuration.getVerticalFov());

		handler.onConnect(in.connection());
		// After a new connect the handler expects a header again; one claiming 100000 x 100000
		// pixels (10^10, more than an int can count) is expected to be refused with an
		// IOException.
		assertThrows(IOException.class, () -> handler.onData(new BufferConnection(header(100000, 100000, 0)).connection()));
	}

	@Test
	void pixelsAndDirectionsMapOntoEachOtherAllAround() {
		// 64 columns over the full turn give 360 / 64 = 5.625 degrees each, and 32 rows over 1
		// radian give 1 / 32 rad each.
		CameraConfiguration configuration = new CameraConfiguration(Pose3D.ZERO, 64, 32,
				AngleInterval.ofRadians(0, 0), AngleInterval.ofRadians(-0.5, 0.5), 0.1, 0.1);
		// Round trip for every pixel: the direction of a pixel must map back to the same column
		// and row.
		for (int column = 0; column < 64; column++) {
			for (int row = 0; row < 32; row++) {
				Vector3D direction = configuration.getDirection(column, row);
				assertEquals(column, configuration.getX(direction), "column");
				assertEquals(row, configuration.getY(direction), "row");
			}
		}
		// Columns run against the azimuth, from just under 360° to just over 0°; a negative
		// azimuth counts from 360° down.
		assertEquals(63, configuration.getX(Angle.ofDegrees(2)));
		assertEquals(0, configuration.getX(Angle.ofDegrees(-2)));
		assertEquals(32, configuration.getX(Angle.ofDegrees(180)));
		// The top of the vertical interval, +0.5 rad, is row 0, and the bottom, -0.5 rad, is the
		// last row, 31.
		assertEquals(0, configuration.getY(Angle.ofRadians(0.5)));
		assertEquals(31, configuration.getY(Angle.ofRadians(-0.5)));
	}
}
