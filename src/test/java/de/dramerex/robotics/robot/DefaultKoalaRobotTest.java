/*
 * Starts the robot device stub and connects a DefaultKoalaRobot to it on localhost. It checks the
 * first pose and laser scan, then sends a pure rotation command and waits until the heading turns
 * and the reported velocity follows. The await and waitFor helpers from DefaultScitosRobotTest
 * poll every 20 ms and fail after ten seconds.
 */
package de.dramerex.robotics.robot;

import static de.dramerex.robotics.robot.DefaultScitosRobotTest.await;
import static de.dramerex.robotics.robot.DefaultScitosRobotTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.dramerex.robotics.pose.RobotPose;
import de.dramerex.robotics.range.laser.LaserRangeScan;
import de.dramerex.robotics.state.State;
import de.dramerex.robotics.velocity.Velocity;

import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

import stubs.robot.RobotDevice;

class DefaultKoalaRobotTest {

	@Test
	void receivesPoseAndLaserScanAndDrivesOnVelocityCommands() throws Exception {
		RobotDevice device = new RobotDevice(ByteOrder.BIG_ENDIAN);
		// The stub must listen before robot.start connects to it.
		device.start();
		// as DefaultKoalaRobotFrame.main builds it
		DefaultKoalaRobot robot = new DefaultKoalaRobot("localhost");
		try {
			robot.start();
			RobotPose start = await(robot.getPoseProvider()).getData();
			assertEquals(5.0, start.getX(), 0.01);
			assertEquals(4.0, start.getY(), 0.01);
			LaserRangeScan scan = await(robot.getLaserScanProvider()).getData();
			assertEquals(181, scan.getMeasurements().size());
			// Beam 90 is the middle one of 181 and looks straight ahead.
			assertEquals(4.8, scan.getMeasurements().get(90).getRange(), 1e-3);

			// turning on the spot
			robot.getTargetVelocityContainer().add(State.of(robot.getTimeProvider().getTime(), new Velocity(0, 1)));
			waitFor(() -> robot.getPoseProvider().get().getData().getPhiRadians() > 0.5);
			// While turning on the spot, x stays at the starting 5.0.
			assertEquals(5.0, robot.getPoseProvider().get().getData().getX(), 0.01);
			waitFor(() -> robot.getVelocityProvider().get().getData().getRotational() == 1);
		} finally {
			// The nested finally closes the device even when robot.stop throws.
			try {
				robot.stop();
			} finally {
				device.close();
			}
		}
	}
}
