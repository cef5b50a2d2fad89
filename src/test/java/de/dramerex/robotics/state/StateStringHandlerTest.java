/*
 * Connects state containers to two local server sockets through a TcpCommunicationProcessor. The
 * pose port is only read into a container. The velocity port both reads velocity states and writes
 * the target velocity that a RepeatingStateProcessor repeats. The test plays the robot: it accepts
 * the connections the processor opens, sends configuration and state lines, and reads command
 * lines. It then checks that a closed pose connection is not opened again and that a line with the
 * wrong field count ends the velocity connection.
 */
package de.dramerex.robotics.state;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dramerex.robotics.TcpCommunicationProcessor;
import de.dramerex.robotics.pose.RobotPose;
import de.dramerex.robotics.pose.RobotPoseStringConverter;
import de.dramerex.robotics.state.container.StateContainer;
import de.dramerex.robotics.state.container.StateContainers;
import de.dramerex.robotics.velocity.Velocity;
import de.dramerex.robotics.velocity.VelocityStringConverter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.xsocket.connection.IConnectHandler;

class StateStringHandlerTest {

	/**
	 * Loopback only; the servers bind to it and the processor is told the same host.
	 */
	private static final String HOST = "127.0.0.1";

	private static Socket accept(ServerSocket server) throws IOException {
		// Five-second timeouts make a missing connection or line fail the test instead of hanging
		// it.
		server.setSoTimeout(5000);
		Socket socket = server.accept();
		socket.setSoTimeout(5000);
		return socket;
	}

	private static void send(Socket socket, String lines) throws IOException {
		OutputStream out = socket.getOutputStream();
		out.write(lines.getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	@Test
	void containersAreBridgedOverTcpLinesUntilThePeerOrABadLineEndsTheConnection() throws Exception {
		// Port 0 lets the system pick a free port, read back with getLocalPort.
		try (ServerSocket poseServer = new ServerSocket(0, 5, InetAddress.getByName(HOST));
				ServerSocket velocityServer = new ServerSocket(0, 5, InetAddress.getByName(HOST))) {
			StateContainer<RobotPose> poses = StateContainers.fixedPeriod(1000, true);
			StateContainer<Velocity> target = StateContainers.single();
			StateContainer<Velocity> velocities = StateContainers.fixedPeriod(1000);
			// Sends the latest target state out again, so one target gives a stream of equal
			// command lines.
			RepeatingStateProcessor<Velocity> repeater = new RepeatingStateProcessor<>("repeater", 20, target);
			TcpCommunicationProcessor tcp = new TcpCommunicationProcessor();
			tcp.addConnection(HOST, poseServer.getLocalPort(),
					new StateStringInputHandler<>(poses, new RobotPoseStringConverter()));
			tcp.addConnection(HOST, velocityServer.getLocalPort(), new StateStringIoHandler<>(
					repeater.getRepeatedStateProvider(), velocities, new VelocityStringConverter()));
			// A second handler for a host and port already in use is rejected.
			assertThrows(IllegalArgumentException.class,
					() -> tcp.addConnection(HOST, poseServer.getLocalPort(), (IConnectHandler) connection -> true));

			tcp.start();
			repeater.start();
			try (Socket pose = accept(poseServer); Socket velocity = accept(velocityServer)) {
				BufferedReader commands = new BufferedReader(
						new InputStreamReader(velocity.getInputStream(), StandardCharsets.UTF_8));

				// Robot to program: the configuration line first, then states.
				send(pose, "0.2;0.3\n1000;1.0;2.0;0.5;12.5\n");
				// Waits up to 5000 for the state at time 1000 to arrive.
				RobotPose robotPose = poses.get(1000, 5000).getData();
				assertEquals(2.0, robotPose.getY());
				assertEquals(-0.2, robotPose.getCenterOffset().getX());
				assertEquals(0.3, robotPose.getRadius());
				// Time 1000, translational 0.1, rotational 0.2.
				send(velocity, "1000;0.1;0.2\n");
				assertEquals(0.2, velocities.get(1000, 5000).getData().getRotational());

				// Program to robot: the target velocity is sent, and sent again until it changes.
				target.add(State.of(5, new Velocity(0.5, -0.1)));
				for (int i = 0; i < 3; i++) {
					// Command lines carry no time and six decimals per value; three equal lines
					// show the repeating.
					assertEquals("0.500000;-0.100000", commands.readLine().trim());
				}

				// The robot closes the pose port: nothing reconnects, the states stay.
				pose.close();
				// A short timeout shows within half a second that no new connection comes.
				poseServer.setSoTimeout(500);
				assertThrows(SocketTimeoutException.class, poseServer::accept);
				assertEquals(1000, poses.get().getTime());

				// A line with a wrong field count ends the connection; later lines are not read.
				send(velocity, "2000;0.3\n3000;0.3;0.4\n");
				long deadline = System.currentTimeMillis() + 5000;
				String line = "";
				// Reads until the stream ends or is reset (null), or five seconds pass; repeated
				// commands keep coming until then.
				while (line != null && System.currentTimeMillis() < deadline) {
					line = readLineOrNull(commands);
				}
				assertTrue(line == null, "the program kept the connection");
				// Neither 2000 nor 3000 was stored, so the bad line and the one after it were both
				// dropped.
				assertEquals(1000, velocities.get().getTime());
			}
			finally {
				repeater.stop();
				tcp.stop();
			}
		}
	}

	/**
	 * An IOException such as a connection reset counts as the end of the stream, like null.
	 */
	private static String readLineOrNull(BufferedReader reader) {
		try {
			return reader.readLine();
		}
		catch (IOException reset) {
			return null;
		}
	}
}
