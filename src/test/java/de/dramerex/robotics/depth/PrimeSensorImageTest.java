/*
 * Tests that the grayscale view of a prime-sensor image stores, for each pixel, the plain average
 * of its red, green and blue bytes.
 */
package de.dramerex.robotics.depth;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.dramerex.robotics.pose.Pose3D;
import de.dramerex.robotics.util.AngleInterval;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class PrimeSensorImageTest {

    @Test
    void grayscaleImageHoldsTheChannelAverage() {
        DepthCameraConfiguration configuration = new DepthCameraConfiguration(Pose3D.ZERO,
                AngleInterval.ofDegrees(-29, 29), AngleInterval.ofDegrees(-22.5, 22.5), 2, 1,
                0.5f, 8f, 0.01);
        // Width 2 and height 1 match the two depths and two RGB values given.
        DepthImage image = configuration.createPrimeSensorImage(new float[] {1, 2},
                new int[] {0xC86400, 0x0000FF});

        // (200, 100, 0) averages to 100 and pure blue to 85.
        BufferedImage grey = image.getGrayscaleImage();
        assertEquals(100, grey.getRaster().getSample(0, 0, 0));
        assertEquals(85, grey.getRaster().getSample(1, 0, 0));
    }
}
