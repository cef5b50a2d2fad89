/*
 * Stand-in for the robot device: a plain replacement that lets the program run on a machine without
 * the robot. It is not the real robot; it simulates a round robot in an empty rectangular room and
 * serves the robot's TCP ports from that simulation.
 */
package stubs.robot;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the robot device. It listens on 127.0.0.1, ports 15000-15014, and serves the robot's
 * wire formats from a small simulation: a robot of radius 0.3 m in an empty 10 m x 8 m room, starting
 * in the middle and heading along +x. Every state it sends is computed from the simulated state.
 * <p>
 * Text ports send their configuration line first after each connect and then a state line every
 * 100 ms; the image ports send their header on connect and one frame per {@code getimage}, at most
 * one every 100 ms. All timestamps come from one non-decreasing millisecond clock.
 */
public final class RobotDevice implements Closeable {

	/** The address the stand-in listens on. */
	public static final String HOST = "127.0.0.1";
	/** The lowest and the highest port it listens on. */
	public static final int FIRST_PORT = 15000, LAST_PORT = 15014;

	private static final int SERVICE = 15000, BATTERY = 15001, VELOCITY = 15002, BUMPER = 15003,
			BUMPER_RESET = 15004, FRONT_LASER_PORT = 15005, POSE = 15006, PTU_PORT = 15007, PTU_RESET = 15008,
			CAM_CUBE = 15009, OMNI = 15010, HEAD_LIGHT = 15011, HEAD_PORT = 15012, SONAR_PORT = 15013,
			BACK_LASER_PORT = 15014;

	/** Milliseconds between two state lines, and the least time between two image frames. */
	private static final long PERIOD = 100;
	/** The longest simulation step, in seconds. */
	private static final double STEP = 0.02;

	private static final double ROOM_WIDTH = 10.0, ROOM_HEIGHT = 8.0, RADIUS = 0.3;
	private static final String POSE_CONFIG = "0.0;" + RADIUS;

	/** Eight bumper elements around the robot, element 0 pointing forward. */
	private static final int BUMPERS = 8;
	private static final double BUMPER_STEP = Math.PI / 4;
	private static final String BUMPER_CONFIG =
			"0.0;" + RADIUS + ";0.0;0.0;" + BUMPER_STEP + ";" + BUMPER_STEP + ";0.0;" + BUMPERS;

	/**
	 * The PTU configuration line: mount height, pose x, y, z, azimuth, elevation, pan min/max, tilt
	 * min/max, pan speed min/max/default, tilt speed min/max/default. The limits have at most six
	 * decimals, so a clamped value printed with %f stays inside them.
	 */
	private static final double[] PTU = {0.05, 0.1, 0.0, 1.2, 0.0, 0.0, -2.5, 2.5, -0.5, 0.5, 0.0, 2.0, 1.0, 0.0, 2.0, 1.0};
	/** The head configuration line: head pan, head tilt, eye pan, eye tilt min/max, x, y, z, offsets. */
	private static final double[] HEAD = {-1.5, 1.5, -0.3, 0.3, -0.7, 0.7, -0.5, 0.5, 0.0, 0.0, 1.3, 0.0, 0.0};
	/** The speed of the head and eye angles, in rad/s. */
	private static final double HEAD_SPEED = 1.0;

	private static final RangeSensor FRONT_LASER =
			new RangeSensor(0.2, 0.0, 0.0, 181, -Math.PI / 2, Math.PI / 180, 0.0087, 0.0, 0.0, 0.05, 10.0, 0.01);
	private static final RangeSensor BACK_LASER =
			new RangeSensor(-0.2, 0.0, Math.PI, 181, -Math.PI / 2, Math.PI / 180, 0.0087, 0.0, 0.0, 0.05, 10.0, 0.01);
	private static final RangeSensor SONAR =
			new RangeSensor(0.0, 0.0, 0.0, 16, 0.0, Math.PI / 8, 0.26, 0.25, 0.05, 0.02, 3.0, 0.05);

	/** The CamCube region (square, 0, 0, 64, 64, max 64 x 64), its field of view (degrees) and range. */
	private static final int CAM_SIZE = 64;
	private static final float CAM_FOV = 40f, CAM_MIN = 0.3f, CAM_MAX = 7f;
	private static final int OMNI_WIDTH = 64, OMNI_HEIGHT = 32;

	private final ByteOrder byteOrder;
	private final Object lifecycle = new Object();
	private final List<ServerSocket> servers = new ArrayList<>();
	private final Set<Socket> sockets = new HashSet<>();
	private ExecutorService pool;
	private boolean running;

	// Simulated state, guarded by this.
	private long clock;
	private double x = ROOM_WIDTH / 2, y = ROOM_HEIGHT / 2, phi, mileage;
	private double translational, rotational;
	private final short[] bumpers = new short[BUMPERS];
	private double charge = 95.0;
	private double pan, tilt, panTarget, tiltTarget, panSpeed = PTU[12], tiltSpeed = PTU[15];
	/** Head pan, head tilt, eye pan, eye tilt (raw rad), left and right lid (percent). */
	private final double[] head = {0, 0, 0, 0, 100, 100}, headTarget = head.clone();
	private int randomBlink;
	private String lightMode = "off";
	private double brightness = 1.0;
	private int lightInterval = 500;

	/**
	 * Creates the stand-in; it listens only after {@link #start()}.
	 *
	 * @param byteOrder the byte order of the image ports (15009, 15010), as given to the program
	 */
	public RobotDevice(final ByteOrder byteOrder) {
		this.byteOrder = byteOrder;
	}

	/**
	 * Runs the stand-in until the process is killed.
	 *
	 * @param args optionally {@code BIG_ENDIAN} (the default) or {@code LITTLE_ENDIAN}, the byte order
	 *            of the image ports
	 */
	public static void main(final String[] args) throws Exception {
		final String order = args.length > 0 ? args[0] : "BIG_ENDIAN";
		if (!order.equals("BIG_ENDIAN") && !order.equals("LITTLE_ENDIAN")) {
			System.err.println("usage: RobotDevice [BIG_ENDIAN|LITTLE_ENDIAN]");
			System.exit(2);
		}
		final RobotDevice device =
				new RobotDevice(order.equals("BIG_ENDIAN") ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
		device.start();
		Runtime.getRuntime().addShutdownHook(new Thread(device::close));
		System.out.println("Robot stand-in listening on " + HOST + ":" + FIRST_PORT + "-" + LAST_PORT + ", " + order);
		new CountDownLatch(1).await();
	}

	/**
	 * Binds every port from 15000 to 15014 and starts accepting; all ports are bound when it returns.
	 *
	 * @throws IOException if a port cannot be bound (then none stays bound)
	 */
	public void start() throws IOException {
		synchronized (lifecycle) {
			if (pool != null) {
				throw new IllegalStateException("already started");
			}
			try {
				for (int port = FIRST_PORT; port <= LAST_PORT; port++) {
					final ServerSocket server = new ServerSocket();
					servers.add(server);
					server.setReuseAddress(true);
					server.bind(new InetSocketAddress(InetAddress.getByName(HOST), port));
				}
			} catch (final IOException e) {
				servers.forEach(RobotDevice::closeQuietly);
				servers.clear();
				throw e;
			}
			synchronized (sockets) {
				running = true;
			}
			advance();
			pool = Executors.newCachedThreadPool(r -> {
				final Thread thread = new Thread(r, "robot-stand-in");
				thread.setDaemon(true);
				return thread;
			});
			for (final ServerSocket server : servers) {
				pool.execute(() -> accept(server));
			}
		}
	}

	/** Closes every socket and stops every thread; the ports are free when it returns. */
	@Override
	public void close() {
		synchronized (lifecycle) {
			if (pool == null) {
				return;
			}
			final List<Closeable> open = new ArrayList<>(servers);
			synchronized (sockets) {
				running = false;
				open.addAll(sockets);
				sockets.clear();
			}
			servers.clear();
			open.forEach(RobotDevice::closeQuietly);
			pool.shutdownNow();
			try {
				pool.awaitTermination(5, TimeUnit.SECONDS);
			} catch (final InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			pool = null;
		}
	}

	private void accept(final ServerSocket server) {
		final int port = server.getLocalPort();
		while (true) {
			final Socket socket;
			try {
				socket = server.accept();
				socket.setTcpNoDelay(true);
			} catch (final IOException e) {
				return; // closed by close()
			}
			synchronized (sockets) {
				if (!running) {
					closeQuietly(socket);
					return;
				}
				sockets.add(socket);
			}
			pool.execute(() -> serve(port, socket));
		}
	}

	private void serve(final int port, final Socket socket) {
		try {
			switch (port) {
			case CAM_CUBE:
			case OMNI:
				images(port, socket);
				break;
			case SERVICE:
			case BUMPER_RESET:
			case PTU_RESET:
				readLines(port, socket);
				break;
			default:
				pool.execute(() -> readLines(port, socket));
				writeStates(port, socket);
			}
		} catch (final IOException | InterruptedException e) {
			// the program disconnected, or close() stopped the stand-in
		} finally {
			synchronized (sockets) {
				sockets.remove(socket);
			}
			closeQuietly(socket);
		}
	}

	/** Sends the configuration line, if the port has one, then a state line every PERIOD ms. */
	private void writeStates(final int port, final Socket socket) throws IOException, InterruptedException {
		final Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		final String config = configLine(port);
		if (config != null) {
			out.write(config + "\n");
		}
		while (true) {
			out.write(stateLine(port) + "\n");
			out.flush();
			Thread.sleep(PERIOD);
		}
	}

	/** Reads the program's lines ("\n" or "\r\n") until it disconnects; the service port answers each. */
	private void readLines(final int port, final Socket socket) {
		try {
			final BufferedReader in =
					new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			final Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			String line;
			while ((line = in.readLine()) != null) {
				if (port == SERVICE) {
					out.write("OK " + line.trim() + "\n");
					out.flush();
				} else {
					try {
						command(port, line);
					} catch (final RuntimeException e) {
						System.err.println("Robot stand-in ignores line on port " + port + ": " + line);
					}
				}
			}
		} catch (final IOException e) {
			// disconnected
		} finally {
			if (port == VELOCITY) {
				command(port, "0;0"); // like the robot, stop when the commanding program is gone
			}
			closeQuietly(socket);
		}
	}

	/** Sends the header, then answers each 8-byte request with one frame, at most one per PERIOD ms. */
	private void images(final int port, final Socket socket) throws IOException, InterruptedException {
		final DataInputStream in = new DataInputStream(socket.getInputStream());
		final OutputStream out = new BufferedOutputStream(socket.getOutputStream());
		out.write(port == CAM_CUBE ? camCubeHeader() : omniHeader());
		out.flush();
		final byte[] request = new byte[8];
		long next = 0;
		while (true) {
			in.readFully(request);
			if (!"getimage".equals(new String(request, StandardCharsets.US_ASCII))) {
				System.err.println("Robot stand-in ignores request on port " + port);
				continue;
			}
			final long wait = next - System.currentTimeMillis();
			if (wait > 0) {
				Thread.sleep(wait);
			}
			out.write(port == CAM_CUBE ? camCubeFrame() : omniFrame());
			out.flush();
			next = System.currentTimeMillis() + PERIOD;
		}
	}

	private static String configLine(final int port) {
		switch (port) {
		case BUMPER: return BUMPER_CONFIG;
		case FRONT_LASER_PORT: return FRONT_LASER.configLine();
		case POSE: return POSE_CONFIG;
		case PTU_PORT: return join(PTU);
		case HEAD_PORT: return join(HEAD);
		case SONAR_PORT: return SONAR.configLine();
		case BACK_LASER_PORT: return BACK_LASER.configLine();
		default: return null;
		}
	}

	private synchronized String stateLine(final int port) {
		final long time = advance();
		switch (port) {
		case BATTERY:
			return String.format(Locale.US, "%d;%d;%.2f;%.2f;%d;0", time, (int)Math.ceil(charge),
					22.0 + 0.05 * charge, current(), (int)(charge * 2.4));
		case VELOCITY:
			return String.format(Locale.US, "%d;%f;%f", time, translational, rotational);
		case BUMPER:
			final StringBuilder line = new StringBuilder().append(time);
			for (final short state : bumpers) {
				line.append(';').append(state);
			}
			return line.toString();
		case FRONT_LASER_PORT:
			return FRONT_LASER.scanLine(time, x, y, phi);
		case POSE:
			return String.format(Locale.US, "%d;%f;%f;%f;%f", time, x, y, phi, mileage);
		case PTU_PORT:
			return String.format(Locale.US, "%d;%f;%f;%f;%f", time, pan, tilt, panSpeed, tiltSpeed);
		case HEAD_LIGHT:
			return String.format(Locale.US, "%d;%s;%.3f;%d", time, lightMode, brightness, lightInterval);
		case HEAD_PORT:
			return String.format(Locale.US, "%d;%f;%f;%f;%f;%.1f;%.1f;%d", time, head[0], head[1], head[2],
					head[3], head[4], head[5], randomBlink);
		case SONAR_PORT:
			return SONAR.scanLine(time, x, y, phi);
		case BACK_LASER_PORT:
			return BACK_LASER.scanLine(time, x, y, phi);
		default:
			throw new IllegalArgumentException("no state on port " + port);
		}
	}

	/** Takes a command line of the program; a malformed line throws a RuntimeException. */
	private synchronized void command(final int port, final String line) {
		advance(); // the time until now ran under the previous command
		final String[] fields = line.trim().split(";");
		switch (port) {
		case VELOCITY:
			translational = number(fields, 0);
			rotational = number(fields, 1);
			break;
		case BUMPER_RESET:
			if (fields[0].equals("1")) {
				Arrays.fill(bumpers, (short)0);
			}
			break;
		case PTU_PORT:
			panTarget = clamp(number(fields, 0), PTU[6], PTU[7]);
			tiltTarget = clamp(number(fields, 1), PTU[8], PTU[9]);
			panSpeed = clamp(number(fields, 2), PTU[10], PTU[11]);
			tiltSpeed = clamp(number(fields, 3), PTU[13], PTU[14]);
			break;
		case PTU_RESET:
			if (fields[0].equals("1")) {
				panTarget = clamp(0, PTU[6], PTU[7]);
				tiltTarget = clamp(0, PTU[8], PTU[9]);
			}
			break;
		case HEAD_LIGHT:
			final String mode = fields[0].toLowerCase(Locale.US);
			if (!Arrays.asList("off", "on", "blinking", "running").contains(mode)) {
				throw new IllegalArgumentException(mode);
			}
			brightness = clamp(number(fields, 1), 0, 1);
			lightInterval = (int)number(fields, 2);
			lightMode = mode;
			break;
		case HEAD_PORT:
			final double[] target = new double[6];
			for (int i = 0; i < 4; i++) {
				target[i] = clamp(number(fields, i), HEAD[2 * i], HEAD[2 * i + 1]);
			}
			target[4] = clamp(number(fields, 4), 0, 100);
			target[5] = clamp(number(fields, 5), 0, 100);
			randomBlink = Integer.parseInt(fields[6]) != 0 ? 1 : 0;
			System.arraycopy(target, 0, headTarget, 0, 6);
			head[4] = target[4];
			head[5] = target[5];
			break;
		default:
			// the lines of output-only ports are ignored
		}
	}

	/** Moves the simulation on to the clock's current time and returns that time. */
	private synchronized long advance() {
		final long now = Math.max(clock, System.currentTimeMillis());
		double left = clock == 0 ? 0 : (now - clock) / 1000.0;
		clock = now;
		for (; left > 0; left -= STEP) {
			step(Math.min(left, STEP));
		}
		return now;
	}

	private void step(final double dt) {
		final double wantedX = x + translational * dt * Math.cos(phi);
		final double wantedY = y + translational * dt * Math.sin(phi);
		final double newX = clamp(wantedX, RADIUS, ROOM_WIDTH - RADIUS);
		final double newY = clamp(wantedY, RADIUS, ROOM_HEIGHT - RADIUS);
		if (newX != wantedX) {
			bump(wantedX > newX ? 0 : Math.PI);
		}
		if (newY != wantedY) {
			bump(wantedY > newY ? Math.PI / 2 : 3 * Math.PI / 2);
		}
		mileage += Math.hypot(newX - x, newY - y);
		x = newX;
		y = newY;
		phi = normalize(phi + rotational * dt);
		pan = approach(pan, panTarget, (panSpeed > 0 ? panSpeed : PTU[12]) * dt);
		tilt = approach(tilt, tiltTarget, (tiltSpeed > 0 ? tiltSpeed : PTU[15]) * dt);
		for (int i = 0; i < 4; i++) {
			head[i] = approach(head[i], headTarget[i], HEAD_SPEED * dt);
		}
		charge = Math.max(0, charge - current() / 300 * dt);
	}

	/** Activates the bumper element that faces the wall with the given outward normal (world angle). */
	private void bump(final double wallNormal) {
		final int element = (int)Math.round(normalize(wallNormal - phi) / BUMPER_STEP) % BUMPERS;
		bumpers[element] = 1;
	}

	/** The battery current in A: a base load plus the drive. */
	private double current() {
		return 1.5 + 2.0 * Math.abs(translational) + 0.5 * Math.abs(rotational);
	}

	private byte[] camCubeHeader() {
		final ByteBuffer header = ByteBuffer.allocate(84).order(byteOrder);
		for (final int value : new int[] {1, 30, 0, 0, 0, CAM_SIZE, CAM_SIZE, 0, 0, CAM_SIZE, CAM_SIZE}) {
			header.putInt(value);
		}
		for (final float value : new float[] {25f, CAM_FOV, 0f, 0f, 0.1f, 0f, 0f, CAM_MIN, CAM_MAX, 0.01f}) {
			header.putFloat(value);
		}
		return header.array();
	}

	/**
	 * A frame of the walls the camera sees (robot heading plus PTU pan; tilt and floor ignored): the
	 * depth of each pixel along its ray, 0 beyond the range; amplitude falling with the depth;
	 * intensity a checkerboard. Rows go top first, and each row is sent mirrored, so its k-th value
	 * belongs to azimuth -fov/2 + k * fov / (size - 1).
	 */
	private synchronized byte[] camCubeFrame() {
		final ByteBuffer frame = ByteBuffer.allocate(8 + CAM_SIZE * CAM_SIZE * 12).order(byteOrder);
		frame.putLong(advance());
		final float[] depth = new float[CAM_SIZE * CAM_SIZE];
		for (int row = 0; row < CAM_SIZE; row++) {
			final double elevation = Math.toRadians(CAM_FOV / 2 - CAM_FOV * row / (CAM_SIZE - 1));
			for (int k = 0; k < CAM_SIZE; k++) {
				final double azimuth = Math.toRadians(-CAM_FOV / 2 + CAM_FOV * k / (CAM_SIZE - 1));
				final double range = distanceToWall(x, y, phi + pan + azimuth) / Math.cos(elevation);
				depth[row * CAM_SIZE + k] = range <= CAM_MAX ? (float)range : 0f;
			}
		}
		for (final float value : depth) {
			frame.putFloat(value);
		}
		for (final float value : depth) {
			frame.putFloat(value > 0 ? 1000f / (value * value) : 0f);
		}
		for (int i = 0; i < depth.length; i++) {
			frame.putFloat((i / CAM_SIZE / 8 + i % CAM_SIZE / 8) % 2 == 0 ? 200f : 50f);
		}
		return frame.array();
	}

	private byte[] omniHeader() {
		final ByteBuffer header = ByteBuffer.allocate(32).order(byteOrder);
		for (final float value : new float[] {0f, 0f, 1.0f, 0f, 0.3f, -0.5f}) {
			header.putFloat(value);
		}
		return header.putInt(OMNI_WIDTH).putInt(OMNI_HEIGHT).array();
	}

	/**
	 * A panorama whose colour hue is the world direction of each column, so the picture turns with
	 * the robot's heading; rows darken from top to bottom.
	 */
	private synchronized byte[] omniFrame() {
		final ByteBuffer frame = ByteBuffer.allocate(8 + OMNI_WIDTH * OMNI_HEIGHT * 4).order(byteOrder);
		frame.putLong(advance());
		for (int row = 0; row < OMNI_HEIGHT; row++) {
			final float shade = 1f - 0.6f * row / (OMNI_HEIGHT - 1);
			for (int column = 0; column < OMNI_WIDTH; column++) {
				final double direction = normalize(phi + 2 * Math.PI * column / OMNI_WIDTH);
				frame.putInt(Color.HSBtoRGB((float)(direction / (2 * Math.PI)), 0.8f, shade) & 0xFFFFFF);
			}
		}
		return frame.array();
	}

	/** A laser or sonar configuration and the scans it gives in the room. */
	private static final class RangeSensor {
		final double x, y, phi, first, step, cone, offset, opening, minRange, maxRange, sigma;
		final int count;

		/** For a laser, offset and opening fill the two fields it never reads. */
		RangeSensor(final double x, final double y, final double phi, final int count, final double first,
				final double step, final double cone, final double offset, final double opening,
				final double minRange, final double maxRange, final double sigma) {
			this.x = x;
			this.y = y;
			this.phi = phi;
			this.count = count;
			this.first = first;
			this.step = step;
			this.cone = cone;
			this.offset = offset;
			this.opening = opening;
			this.minRange = minRange;
			this.maxRange = maxRange;
			this.sigma = sigma;
		}

		String configLine() {
			return x + ";" + y + ";" + phi + ";" + count + ";" + first + ";" + step + ";" + cone + ";" + offset
					+ ";" + opening + ";" + minRange + ";" + maxRange + ";" + sigma;
		}

		/** Beam i leaves the sensor (moved by offset along the beam) in direction phi + first + i * step. */
		String scanLine(final long time, final double robotX, final double robotY, final double robotPhi) {
			final double cos = Math.cos(robotPhi), sin = Math.sin(robotPhi);
			final double sensorX = robotX + x * cos - y * sin, sensorY = robotY + x * sin + y * cos;
			final StringBuilder line = new StringBuilder().append(time);
			for (int i = 0; i < count; i++) {
				final double direction = robotPhi + phi + first + i * step;
				final double range = distanceToWall(sensorX + offset * Math.cos(direction),
						sensorY + offset * Math.sin(direction), direction);
				line.append(range > maxRange ? ";1;" : ";0;")
						.append(String.format(Locale.US, "%.4f", Math.min(range, maxRange)));
			}
			return line.toString();
		}
	}

	/** The distance from a point inside the room to its walls along the given direction. */
	private static double distanceToWall(final double fromX, final double fromY, final double direction) {
		final double cos = Math.cos(direction), sin = Math.sin(direction);
		double distance = Double.POSITIVE_INFINITY;
		if (Math.abs(cos) > 1e-12) {
			distance = ((cos > 0 ? ROOM_WIDTH : 0) - fromX) / cos;
		}
		if (Math.abs(sin) > 1e-12) {
			distance = Math.min(distance, ((sin > 0 ? ROOM_HEIGHT : 0) - fromY) / sin);
		}
		return Math.max(distance, 0);
	}

	private static double number(final String[] fields, final int index) {
		final double value = Double.parseDouble(fields[index]);
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			throw new NumberFormatException(fields[index]);
		}
		return value;
	}

	private static String join(final double[] values) {
		final StringBuilder line = new StringBuilder();
		for (final double value : values) {
			line.append(line.length() > 0 ? ";" : "").append(value);
		}
		return line.toString();
	}

	private static double clamp(final double value, final double min, final double max) {
		return Math.max(min, Math.min(max, value));
	}

	private static double approach(final double value, final double target, final double maxStep) {
		return value < target ? Math.min(target, value + maxStep) : Math.max(target, value - maxStep);
	}

	/** Maps an angle to [0, 2 pi). */
	private static double normalize(final double angle) {
		final double result = angle % (2 * Math.PI);
		return result < 0 ? result + 2 * Math.PI : result;
	}

	private static void closeQuietly(final Closeable closeable) {
		try {
			closeable.close();
		} catch (final IOException e) {
			// nothing to do
		}
	}
}
