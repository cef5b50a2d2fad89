package de.dramerex.robotics.gui.gamepad;

import static org.junit.jupiter.api.Assertions.fail;

import de.dramerex.robotics.state.container.StateProvider;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import stubs.gamepad.GamepadEnvironment;

/**
 * Drives the gamepad stand-in and the Swing parts of a robot frame as a user would.
 */
final class GamepadTests {

	private static final long TIMEOUT = 5000;

	private GamepadTests() {
	}

	/**
	 * Makes JInput find the stand-in gamepad. Must run before JInput's first scan in the JVM.
	 */
	static void useStandIn() {
		System.setProperty("jinput.plugins", "stubs.gamepad.GamepadEnvironment");
		System.setProperty("jinput.useDefaultPlugin", "false");
		System.setProperty("stubs.gamepad.stdin", "false");
	}

	static void apply(String line) {
		GamepadEnvironment.apply(line);
	}

	/**
	 * Centres the sticks and releases the buttons of the stand-in, whose values outlive a test.
	 */
	static void centre() {
		for (String axis : new String[] { "x", "y", "rx", "ry" }) {
			apply(axis + " 0");
		}
		for (int i = 1; i <= 10; i++) {
			apply("button " + i + " 0");
		}
	}

	/**
	 * Presses and releases a button, each for a few polls of the panel (every 50 ms), so that the
	 * panel sees both.
	 */
	static void click(int button) throws InterruptedException {
		apply("button " + button + " 1");
		Thread.sleep(200);
		apply("button " + button + " 0");
		Thread.sleep(200);
	}

	static <T> BlockingQueue<T> record(StateProvider<T> provider) {
		BlockingQueue<T> queue = new LinkedBlockingQueue<>();
		provider.addObserver(state -> queue.add(state.getData()));
		return queue;
	}

	static <T> T await(BlockingQueue<T> queue, Predicate<T> match, String what) throws InterruptedException {
		long deadline = System.currentTimeMillis() + TIMEOUT;
		for (long left = TIMEOUT; left > 0; left = deadline - System.currentTimeMillis()) {
			T item = queue.poll(left, TimeUnit.MILLISECONDS);
			if (item != null && match.test(item)) {
				return item;
			}
		}
		return fail("no " + what + " within " + TIMEOUT + " ms");
	}

	static void await(BooleanSupplier condition, String what) throws InterruptedException {
		long deadline = System.currentTimeMillis() + TIMEOUT;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				fail("not " + what + " within " + TIMEOUT + " ms");
			}
			Thread.sleep(20);
		}
	}

	static boolean near(double expected, double actual) {
		return Math.abs(expected - actual) < 1e-3;
	}

	static <T extends Component> List<T> find(Component root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Container) {
			for (Component child : ((Container) root).getComponents()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	static JInternalFrame internalFrame(Component frame, String title) {
		for (JInternalFrame internalFrame : find(frame, JDesktopPane.class).get(0).getAllFrames()) {
			if (internalFrame.getTitle().equals(title)) {
				return internalFrame;
			}
		}
		return fail("no internal frame \"" + title + "\"");
	}

	/**
	 * Returns a plug-in choice of the panel: 0 the left stick, 1 the right stick, 1 + n button n.
	 */
	static JComboBox<?> choice(GamepadPanel panel, int index) {
		return find(panel, JComboBox.class).get(index);
	}

	static String selected(JComboBox<?> choice) {
		return String.valueOf(choice.getSelectedItem());
	}

	/**
	 * Selects the plug-in of the given name, as a user picking it from the list.
	 */
	static void pick(JComboBox<?> choice, String name) throws Exception {
		onEdt(() -> {
			for (int i = 0; i < choice.getItemCount(); i++) {
				if (choice.getItemAt(i).toString().equals(name)) {
					choice.setSelectedIndex(i);
					return;
				}
			}
			fail("no plug-in \"" + name + "\" to pick");
		});
	}

	static void onEdt(Runnable action) throws InterruptedException, InvocationTargetException {
		SwingUtilities.invokeAndWait(action);
	}
}
