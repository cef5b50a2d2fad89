package de.dramerex.robotics.pose;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.apache.commons.math3.geometry.euclidean.threed.Rotation;
import org.junit.jupiter.api.Test;

class Pose3DTest {

    @Test
    void posesWithEqualRotationsAreEqual() {
        Pose3D pose = new Pose3D(1, 2, 3, new Rotation(0.5, 0.5, 0.5, 0.5, false));

        // Adding to the zero pose builds a new Rotation object with the same quaternion.
        Pose3D sum = Pose3D.ZERO.add(pose);
        assertEquals(pose, sum);
        assertEquals(pose.hashCode(), sum.hashCode());
        assertNotEquals(pose, new Pose3D(1, 2, 3, Rotation.IDENTITY));
    }
}
