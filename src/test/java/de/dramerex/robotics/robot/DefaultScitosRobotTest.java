package de.dramerex.robotics.robot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dramerex.robotics.depth.DepthImage;
import de.dramerex.robotics.image.ColorImage;
import de.dramerex.robotics.pose.RobotPose;
import de.dramerex.robotics.ptu.PtuDeflection;
import de.dramerex.robotics.range.RangeMeasurement;
import de.dramerex.robotics.range.laser.LaserRangeMeasurement;
import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.container.StateProvider;
import de.dramerex.robotics.util.Angle;
import de.dramerex.robotics.velocity.Velocity;

import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.commons.math3.geometry.euclidean.threed.Vector3D;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.robot.RobotDevice;

/**
 * The SCITOS robot as DefaultScitosRobotFrame.main builds it (every device on), against the robot
 * stand-in: a 10 m x 8 m room with the robot at (5, 4) heading along +x.
 */
class DefaultScitosRobotTest {

	private final RobotDevice device = new RobotDevice(ByteOrder.BIG_ENDIAN);
	private DefaultScitosRobot robot;

	@BeforeEach
	void start(@TempDir Path dir) throws Exception {
		device.start();
		// robot.properties as a user writes it: the front scans are cut at 4.5 m
		Path properties = Files.write(dir.resolve("robot.properties"), Collections.singletonList("laserscan.filter.range.maxrange=4.5"));
		robot = new DefaultScitosRobot("localhost", ByteOrder.BIG_ENDIAN, true, true, true, true, 1000, properties.toString());
		robot.start();
	}

	@AfterEach
	void stop() {
		try {
			robot.stop();
		} finally {
			device.close();
		}
	}

	@Test
	void receivesPoseScanBatteryAndCamCubeImageAndDrivesOnVelocityCommands() throws Exception {
		RobotPose start = await(robot.getPoseProvider()).getData();
		assertEquals(5.0, start.getX(), 0.01);
		assertEquals(4.0, start.getY(), 0.01);
		assertEquals(0.3, start.getRadius(), 1e-9);
		assertEquals(181, await(robot.getFrontLaserScanProvider()).getData().getMeasurements().size());
		assertTrue(await(robot.getBatteryStateProvider()).getData().getCharge() > 0);
		DepthImage image = await(robot.getCamCubeImageProvider()).getData();
		assertEquals(64, image.getWidth());
		assertEquals(64, image.getHeight());

		robot.getTargetVelocityContainer().add(State.of(robot.getTimeProvider().getTime(), new Velocity(0.5, 0)));
		waitFor(() -> robot.getPoseProvider().get().getData().getX() > start.getX() + 0.2);
		assertEquals(4.0, robot.getPoseProvider().get().getData().getY(), 0.01);
		waitFor(() -> robot.getVelocityProvider().get().getData().getTranslational() == 0.5);
	}

	@Test
	void frontScanIsRangeFilteredAndBackScanLooksBack() throws Exception {
		// straight ahead and straight back the wall is 5 m - 0.2 m away
		List<LaserRangeMeasurement> front = await(robot.getFrontLaserScanProvider()).getData().getMeasurements();
		assertEquals(4.5, front.get(90).getRange(), 1e-9);
		assertEquals(RangeMeasurement.Error.NO_OBJECT_WITHIN_RANGE, front.get(90).getError());
		assertEquals(4.8, robot.getRawFrontLaserScanProvider().get().getData().getMeasurements().get(90).getRange(), 1e-3);
		// 90 degrees to the left the wall is 4 m away, inside the cut
		assertEquals(4.0, front.get(180).getRange(), 1e-3);
		assertEquals(RangeMeasurement.Error.OKAY, front.get(180).getError());

		List<LaserRangeMeasurement> back = await(robot.getBackLaserScanProvider()).getData().getMeasurements();
		assertEquals(4.8, back.get(90).getRange(), 1e-3);
		assertEquals(RangeMeasurement.Error.OKAY, back.get(90).getError());
		// the back scanner's left is the robot's right
		assertEquals(4.0, back.get(180).getRange(), 1e-3);
	}

	@Test
	void omniImageIsThePanoramaFromTheRobotsHeading() throws Exception {
		ColorImage image = await(robot.getOmniImageProvider()).getData();
		assertEquals(64, image.getWidth());
		assertEquals(32, image.getHeight());
		// hue by world direction: red ahead in the first column, cyan behind in the middle one
		assertEquals(0xFF3333, image.getRgbValue(0, 0));
		assertEquals(0x33FFFF, image.getRgbValue(32, 0));
	}

	@Test
	void camCubeImagesArePosedByThePtuSoTheWallsStayInPlace() throws Exception {
		PtuDeflection deflection = await(robot.getPtuDeflectionProvider()).getData();
		robot.getTargetPtuDeflectionContainer().add(State.of(robot.getTimeProvider().getTime(),
				deflection.getConfiguration().createDeflection(Angle.ofRadians(0.5), Angle.ofRadians(0))));
		waitFor(() -> robot.getCamCubeImageProvider().has() && Math.abs(yaw(robot.getCamCubeImageProvider().get().getData()) - 0.5) < 1e-6);

		// points in robot coordinates: the camera (0.1 m ahead of the centre) now looks 0.5 rad left
		DepthImage image = robot.getCamCubeImageProvider().get().getData();
		Vector3D left = image.computeVector(0, 32), right = image.computeVector(63, 32);
		// the left column sees the side wall 4 m to the left, the right column the wall 5 m ahead
		assertEquals(4.0, left.getY(), 0.05);
		assertEquals(5.1, right.getX(), 0.05);
		assertTrue(image.computeVector(32, 0).getZ() > image.computeVector(32, 63).getZ() + 1, "top row is not up");
	}

	private static double yaw(DepthImage image) {
		Vector3D direction = image.getMeasuringPose().getOrientation().applyTo(Vector3D.PLUS_I);
		return Math.atan2(direction.getY(), direction.getX());
	}

	static <T> State<T> await(StateProvider<T> provider) throws InterruptedException {
		waitFor(provider::has);
		return provider.get();
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < deadline, "timed out");
			Thread.sleep(20);
		}
	}
}
