// Stand-in for the gamepad device: a JInput controller environment with one gamepad whose axes and
// buttons are set by lines of text instead of a real device. It loads no native library.
package stubs.gamepad;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

import net.java.games.input.AbstractComponent;
import net.java.games.input.AbstractController;
import net.java.games.input.Component;
import net.java.games.input.Controller;
import net.java.games.input.ControllerEnvironment;
import net.java.games.input.Event;
import net.java.games.input.Rumbler;

/**
 * GamepadEnvironment offers one stand-in gamepad to JInput. JInput loads it as a plug-in when the
 * system properties {@code jinput.plugins=stubs.gamepad.GamepadEnvironment} and
 * {@code jinput.useDefaultPlugin=false} are set before the first
 * {@code ControllerEnvironment.getDefaultEnvironment().getControllers()}.
 * <p>
 * The gamepad has the axes X, Y (left stick), RX, RY (right stick) and the buttons
 * {@code Button._0} to {@code Button._9}. Lines on standard input set them (see {@link #apply}); a
 * line that cannot be read is reported on standard error and ignored. The system property
 * {@code stubs.gamepad.stdin=false} keeps standard input unread, e.g. in a test JVM whose standard
 * input belongs to the test runner.
 */
public final class GamepadEnvironment extends ControllerEnvironment {

	private static final String[] AXIS_NAMES = { "x", "y", "rx", "ry" };
	private static final Component.Identifier[] AXES = { Component.Identifier.Axis.X,
			Component.Identifier.Axis.Y, Component.Identifier.Axis.RX, Component.Identifier.Axis.RY };
	private static final Component.Identifier[] BUTTONS = { Component.Identifier.Button._0,
			Component.Identifier.Button._1, Component.Identifier.Button._2, Component.Identifier.Button._3,
			Component.Identifier.Button._4, Component.Identifier.Button._5, Component.Identifier.Button._6,
			Component.Identifier.Button._7, Component.Identifier.Button._8, Component.Identifier.Button._9 };

	/** Axes first, then buttons, in the order of {@link #AXES} and {@link #BUTTONS}. */
	private static final Part[] PARTS = new Part[AXES.length + BUTTONS.length];
	private static final Controller GAMEPAD;
	private static boolean readerStarted;

	static {
		for (int i = 0; i < AXES.length; i++) {
			PARTS[i] = new Part(AXIS_NAMES[i], AXES[i], true);
		}
		for (int i = 0; i < BUTTONS.length; i++) {
			PARTS[AXES.length + i] = new Part("Button " + (i + 1), BUTTONS[i], false);
		}
		GAMEPAD = new Pad();
	}

	/**
	 * Called by JInput. Starts the thread reading standard input, once per JVM.
	 */
	public GamepadEnvironment() {
		synchronized (GamepadEnvironment.class) {
			if (readerStarted || "false".equals(System.getProperty("stubs.gamepad.stdin"))) {
				return;
			}
			readerStarted = true;
		}
		final Thread reader = new Thread(GamepadEnvironment::readStandardInput, "gamepad stand-in input");
		reader.setDaemon(true);
		reader.start();
	}

	@Override
	public Controller[] getControllers() {
		return new Controller[] { GAMEPAD };
	}

	@Override
	public boolean isSupported() {
		return true;
	}

	/**
	 * Sets an axis or a button of the stand-in gamepad; the controller reports it from its next
	 * {@code poll()} on. Syntax (case does not matter):
	 * <ul>
	 * <li>{@code <axis> <value>}, axis one of {@code x y rx ry}, value in -1..1, e.g. {@code ry -1}</li>
	 * <li>{@code button <n> <value>}, n from 1 to 10 ("Button 1" is {@code Button._0}), value 1
	 * (pressed) or 0 (released), e.g. {@code button 5 1}</li>
	 * </ul>
	 *
	 * @param line the line
	 * @throws IllegalArgumentException if the line cannot be read; nothing is set then
	 */
	public static void apply(final String line) {
		final String[] words = line.trim().toLowerCase(Locale.ROOT).split("\\s+");
		try {
			if (words.length == 3 && words[0].equals("button")) {
				final int number = Integer.parseInt(words[1]);
				final float value = Float.parseFloat(words[2]);
				if (number >= 1 && number <= BUTTONS.length && (value == 0f || value == 1f)) {
					PARTS[AXES.length + number - 1].value = value;
					return;
				}
			} else if (words.length == 2) {
				final float value = Float.parseFloat(words[1]);
				for (int i = 0; i < AXES.length; i++) {
					if (AXIS_NAMES[i].equals(words[0]) && value >= -1f && value <= 1f) {
						PARTS[i].value = value;
						return;
					}
				}
			}
		} catch (final NumberFormatException e) {
			// reported below
		}
		throw new IllegalArgumentException("gamepad stand-in cannot read \"" + line
				+ "\"; expected \"x|y|rx|ry <-1..1>\" or \"button <1.." + BUTTONS.length + "> <0|1>\"");
	}

	private static void readStandardInput() {
		final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().isEmpty()) {
					continue;
				}
				try {
					apply(line);
				} catch (final IllegalArgumentException e) {
					System.err.println(e.getMessage());
				}
			}
		} catch (final IOException e) {
			System.err.println("gamepad stand-in stops reading standard input: " + e);
		}
	}

	/** The stand-in gamepad. Its components report their values when polled; it has no events. */
	private static final class Pad extends AbstractController {

		Pad() {
			super("Stand-in gamepad", PARTS, new Controller[0], new Rumbler[0]);
		}

		@Override
		public Type getType() {
			return Type.GAMEPAD;
		}

		@Override
		protected boolean getNextDeviceEvent(final Event event) {
			return false;
		}
	}

	/** An axis or a button holding the value last set by {@link GamepadEnvironment#apply}. */
	private static final class Part extends AbstractComponent {

		private final boolean analog;
		volatile float value;

		Part(final String name, final Identifier id, final boolean analog) {
			super(name, id);
			this.analog = analog;
		}

		@Override
		public boolean isRelative() {
			return false;
		}

		@Override
		public boolean isAnalog() {
			return analog;
		}

		@Override
		protected float poll() {
			return value;
		}
	}
}
