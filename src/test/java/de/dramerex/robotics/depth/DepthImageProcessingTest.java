package de.dramerex.robotics.depth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dramerex.robotics.BufferConnection;
import de.dramerex.robotics.pose.Pose3D;
import de.dramerex.robotics.ptu.PtuConfiguration;
import de.dramerex.robotics.ptu.PtuDeflection;
import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.container.StateContainer;
import de.dramerex.robotics.state.container.StateContainers;
import de.dramerex.robotics.util.AngleInterval;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.apache.commons.math3.geometry.euclidean.threed.Rotation;
import org.apache.commons.math3.geometry.euclidean.threed.RotationConvention;
import org.apache.commons.math3.geometry.euclidean.threed.Vector3D;
import org.junit.jupiter.api.Test;

class DepthImageProcessingTest {

	/** The CamCube header: 11 ints and 10 floats, ROI from (0, 0) to (roiWidth, roiHeight) of 4x4. */
	private static ByteBuffer header(int roiWidth, int roiHeight, int extra) {
		ByteBuffer buffer = ByteBuffer.allocate(84 + extra);
		for (int value : new int[] { 0, 0, 0, 0, 0, roiWidth, roiHeight, 0, 0, 4, 4 }) {
			buffer.putInt(value);
		}
		for (float value : new float[] { 25, 40, 0, 0, 0.1f, 0, 0, 0.3f, 7, 0.01f }) {
			buffer.putFloat(value);
		}
		return buffer;
	}

	/** A 4x2 frame: rows arrive mirrored, the depth of the last pixel sent in row 1 is 0. */
	private static void frame(ByteBuffer buffer, long time, float offset) {
		buffer.putLong(time);
		for (float depth : new float[] { 1, 2, 3, 4, 5, 6, 7, 0 }) {
			buffer.putFloat(depth + (depth > 0 ? offset : 0));
		}
		for (int i = 0; i < 16; i++) {
			buffer.putFloat(i < 8 ? 1 : i);
		}
	}

	@Test
	void camCubeInputHandlerBuildsImagesAndPointsFromHeaderAndFrames() throws Exception {
		StateContainer<DepthImage> container = StateContainers.fixedPeriod(1000);
		CamCubeImageInputHandler handler = new CamCubeImageInputHandler(container, ByteOrder.BIG_ENDIAN);
		ByteBuffer bytes = header(4, 2, 200 + 100);
		frame(bytes, 1000, 0);
		bytes.putLong(2000); // the next frame is still incomplete
		BufferConnection in = new BufferConnection(bytes);

		handler.onConnect(in.connection());
		assertEquals(10000, in.connection().getIdleTimeoutMillis());
		// The first idle timeout keeps the connection for 5 more minutes, the second ends it.
		assertTrue(handler.onIdleTimeout(in.connection()));
		assertEquals(300000, in.connection().getIdleTimeoutMillis());
		assertTrue(!handler.onIdleTimeout(in.connection()));
		handler.onData(in.connection());
		handler.onData(in.connection());
		assertThrows(BufferUnderflowException.class, () -> handler.onData(in.connection()));
		// One request after the header and one after the frame, none for the incomplete frame.
		assertEquals(Arrays.asList("getimage", "getimage"), in.written);

		DepthImage image = container.get(1000, 2000).getData();
		// The k-th float of a row is stored at x = width - 1 - k.
		assertEquals(4, image.getDepthValue(0, 0));
		assertEquals(1, image.getDepthValue(3, 0));
		assertEquals(13, image.getIntensityValue(2, 1), "intensity of the 2nd float of row 1");
		// The full 40° field of view spans the 4 columns, half of it the 2 of 4 rows: x = 0, y = 0
		// looks 20° to the left and 10° up from the camera at (0, 0, 0.1).
		Vector3D expected = new Vector3D(Math.toRadians(20), Math.toRadians(10)).scalarMultiply(4)
				.add(new Vector3D(0, 0, 0.1));
		assertEquals(0, expected.distance(image.getVector(0, 0)), 1e-6);
		assertEquals(0, image.computeVector(3, 1).distance(image.getVector(3, 1)), 1e-9);
		assertNull(image.getVector(0, 1), "no measurement");

		// A later frame (given in full now) leaves the first image as it was.
		ByteBuffer second = ByteBuffer.allocate(200);
		frame(second, 2000, 10);
		handler.onData(new BufferConnection(second).connection());
		assertEquals(11, container.get(2000, 2000).getData().getDepthValue(3, 0));
		assertEquals(1, image.getDepthValue(3, 0));

		// An empty region ends the connection; a new connection starts with an empty container.
		handler.onConnect(in.connection());
		assertTrue(!container.has());
		assertThrows(IOException.class, () -> handler.onData(new BufferConnection(header(0, 2, 0)).connection()));
	}

	private static DepthCameraConfiguration configuration(Pose3D pose, int width, int height) {
		return new DepthCameraConfiguration(pose, AngleInterval.ofDegrees(-20, 20),
				AngleInterval.ofDegrees(-15, 15), width, height, 0.3f, 7f, 0.01);
	}

	@Test
	void gaussFilterSmoothsDepthWeightedByMedianFilteredAmplitudes() {
		float[] depth = new float[25];
		float[] amplitude = new float[25];
		float[] intensity = new float[25];
		Arrays.fill(depth, 2);
		Arrays.fill(amplitude, 1);
		depth[12] = 4;
		amplitude[7] = 0;
		DepthImage image = configuration(Pose3D.ZERO, 5, 5).createCamCubeImage(depth, amplitude, intensity);

		DepthImage filtered = new DepthImageWeightedGaussianFilter().applyTo(image);
		float centre = filtered.getDepthValue(2, 2);
		assertTrue(centre > 2 && centre < 4, "spike smoothed: " + centre);
		assertEquals(2, filtered.getDepthValue(0, 4), 1e-6);
		// A single dropout in the amplitudes is removed by the median before it weights depths.
		assertEquals(1, filtered.getAmplitudeValue(2, 1));
		assertEquals(image.getIntensityValues(), filtered.getIntensityValues());

		DepthImage prime = image.getConfiguration().createPrimeSensorImage(depth, new int[25]);
		assertThrows(IllegalArgumentException.class, () -> new DepthImageWeightedGaussianFilter().applyTo(prime));
	}

	@Test
	void poseConverterMovesTheImageToThePtuMountPoseAtTheImageTime() throws Exception {
		PtuConfiguration ptu = new PtuConfiguration(new Pose3D(0.1, 0, 1.2, Rotation.IDENTITY),
				new Vector3D(0, 0, 0.05), AngleInterval.ofRadians(-2.5, 2.5), AngleInterval.ofRadians(-0.5, 0.5),
				0, 2, 1, 0, 2, 1);
		StateContainer<PtuDeflection> deflections = StateContainers.fixedPeriod(1000, true);
		StateContainer<DepthImage> images = StateContainers.single();
		DepthImagePoseConverter converter = new DepthImagePoseConverter("converter", images, deflections);
		converter.start();
		try {
			deflections.add(State.of(900, ptu.createDeflection(1, 0)));
			deflections.add(State.of(1100, ptu.createDeflection(Math.PI - 1, 0)));
			DepthImage image = configuration(new Pose3D(0.2, 0, 0, Rotation.IDENTITY), 2, 2)
					.createCamCubeImage(new float[4], new float[4], new float[4]);
			// The converter may still be starting: offer the image until it is converted.
			State<DepthImage> converted = null;
			for (int attempt = 0; converted == null && attempt < 50; attempt++) {
				images.add(State.of(1000, image));
				Thread.sleep(20);
				converted = converter.getConvertedImageProvider().get();
			}

			assertEquals(1000, converted.getTime());
			// Panned by 90° (halfway between the deflections): the camera 0.2 m ahead of the mount
			// point, 0.05 m above the PTU at (0.1, 0, 1.2), now points along +y.
			Pose3D pose = converted.getData().getMeasuringPose();
			assertEquals(0, pose.getPosition().distance(new Vector3D(0.1, 0.2, 1.25)), 1e-9);
			assertEquals(0, Vector3D.PLUS_J.distance(pose.getOrientation().applyTo(Vector3D.PLUS_I)), 1e-9);
		}
		finally {
			converter.stop();
		}
	}

	private static final Rotation DOWN = new Rotation(Vector3D.PLUS_J, Math.toRadians(30),
			RotationConvention.VECTOR_OPERATOR);

	/** A camera 1 m above a flat floor looking 30° down at it, believed at {@code believed}. */
	private static DepthImage floor(Pose3D believed, int width, int height) {
		Pose3D truth = new Pose3D(0, 0, 1, DOWN);
		float[] ones = new float[width * height];
		Arrays.fill(ones, 1);
		DepthImage probe = configuration(truth, width, height).createCamCubeImage(ones, ones, ones);
		float[] depth = new float[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				double dz = probe.computeVector(x, y, 1).getZ() - 1;
				depth[y * width + x] = dz < 0 ? (float) (1 / -dz) : 0;
			}
		}
		return configuration(believed, width, height).createCamCubeImage(depth, ones, ones);
	}

	@Test
	void lineRegressionCorrectorPutsTheFloorBackToHeightZero() {
		// The camera is believed 3 cm higher than it is, so the floor appears at z = 0.03. The
		// window of the small image holds fewer pixels than the corrector samples by default.
		for (int[] size : new int[][] { { 64, 48 }, { 32, 24 } }) {
			DepthImage image = floor(new Pose3D(0, 0, 1.03, DOWN), size[0], size[1]);
			assertEquals(0.03, image.getVector(size[0] / 2, size[1] - 1).getZ(), 1e-4);

			DepthImage corrected = new LineRegressionDepthImagePoseCorrector().applyTo(image);
			assertEquals(1, corrected.getMeasuringPose().getZ(), 1e-4, "size " + size[0]);
			assertEquals(0, corrected.getVector(size[0] / 2, size[1] - 1).getZ(), 1e-4);
			assertEquals(image.getDepthValues(), corrected.getDepthValues());
		}

		// A floor 20 cm off has no points near z = 0: the image is returned unchanged.
		DepthImage image = floor(new Pose3D(0, 0, 1.2, DOWN), 64, 48);
		assertSame(image, new LineRegressionDepthImagePoseCorrector().applyTo(image));
	}

	@Test
	void lineRegressionCorrectorSamplesOnlyInsideItsWindow() {
		// Only the 16 pixels of the window [4, 8) x [6, 10) have a depth; all of them must count.
		Pose3D believed = new Pose3D(0, 0, 1.03, DOWN);
		DepthImage floor = floor(believed, 20, 10);
		float[] depth = new float[20 * 10];
		float[] ones = new float[20 * 10];
		Arrays.fill(ones, 1);
		for (int y = 6; y < 10; y++) {
			for (int x = 4; x < 8; x++) {
				depth[y * 20 + x] = floor.getDepthValue(x, y);
			}
		}
		DepthImage image = configuration(believed, 20, 10).createCamCubeImage(depth, ones, ones);

		DepthImage corrected = new LineRegressionDepthImagePoseCorrector(0.2, 0.4, 0.6, 1, 0.05, 1000, 16, 0.05, 0.1)
				.applyTo(image);
		assertEquals(1, corrected.getMeasuringPose().getZ(), 1e-4);
	}
}
