/*
 * Tests DepthObstacleSegmentation on a 3 x 2 image paired with a raster of segment indices of the
 * same shape. A pixel counts as segmented unless its index is NaN, and its vector is the image's
 * own vector. Its ground vector is where the measured ray meets the floor at height 0, or null
 * without a measurement. A raster whose shape differs from the image is rejected with
 * IllegalArgumentException.
 */
package de.dramerex.robotics.depth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dramerex.robotics.pose.Pose3D;
import de.dramerex.robotics.raster.ImmutableFloatRaster;
import de.dramerex.robotics.util.AngleInterval;

import org.apache.commons.math3.geometry.euclidean.threed.Rotation;
import org.apache.commons.math3.geometry.euclidean.threed.Vector3D;
import org.junit.jupiter.api.Test;

class DepthObstacleSegmentationTest {

	@Test
	void marksSegmentsAndProjectsMeasurementsOntoTheFloor() {
		DepthCameraConfiguration configuration = new DepthCameraConfiguration(
				new Pose3D(0, 0, 0.5, Rotation.IDENTITY), AngleInterval.ofDegrees(-20, 20),
				AngleInterval.ofDegrees(-30, 30), 3, 2, 0.3f, 7f, 0.01);
		// Depths are row-major with width 3, so the 0 at index 2 is pixel (2, 0), which has no
		// measurement and so no ground vector.
		DepthImage image = configuration.createCamCubeImage(new float[] { 1, 2, 0, 1, 2, 3 }, new float[6],
				new float[6]);
		// In the same order, (0, 0) and (2, 0) are NaN, (1, 0) is 0, (1, 1) is 1 and (2, 1) is -1.
		DepthObstacleSegmentation segmentation = new DepthObstacleSegmentation(image,
				new ImmutableFloatRaster(3, 2, new float[] { Float.NaN, 0, Float.NaN, 1, 1, -1 }));

		assertFalse(segmentation.isSegmented(0, 0));
		// Every index but NaN is a segment, 0 and negative ones included.
		assertTrue(segmentation.isSegmented(1, 0) && segmentation.isSegmented(2, 1));
		assertEquals(1, segmentation.getSegment(1, 1));
		assertEquals(image.getVector(1, 1), segmentation.getVector(1, 1));

		// (1, 1) looks straight ahead and 30° down: its ray from the camera 0.5 m up meets the
		// floor 0.5 / tan(30°) m ahead.
		Vector3D ground = segmentation.getGroundVector(1, 1);
		assertEquals(0, ground.distance(new Vector3D(0.5 / Math.tan(Math.toRadians(30)), 0, 0)), 1e-9);
		assertNull(segmentation.getGroundVector(2, 0), "no measurement");

		// A 2 x 3 raster has the same cell count as the 3 x 2 image but the wrong shape, and it is
		// still rejected.
		assertThrows(IllegalArgumentException.class,
				() -> new DepthObstacleSegmentation(image, new ImmutableFloatRaster(2, 3, new float[6])));
	}
}
