package de.dramerex.robotics.gui;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * What the window tests share: running on the Swing thread, waiting with a deadline, finding menu
 * items and answering a file chooser the way a user would.
 */
public final class Gui {

	private Gui() {
	}

	/** Runs the task on the Swing thread and returns its result. */
	public static <T> T onEdt(Callable<T> task) throws Exception {
		FutureTask<T> future = new FutureTask<>(task);
		SwingUtilities.invokeAndWait(future);
		return future.get();
	}

	/** Runs the task on the Swing thread. */
	public static void onEdt(Runnable task) throws Exception {
		SwingUtilities.invokeAndWait(task);
	}

	/** Polls the condition on the Swing thread until it holds, failing after 10 s. */
	public static void waitFor(String what, BooleanSupplier condition) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (!onEdt(condition::getAsBoolean)) {
			if (System.currentTimeMillis() > deadline) {
				fail("Timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Returns the item with the given text in the menu with the given text. */
	public static JMenuItem menuItem(JMenuBar bar, String menu, String item) {
		for (int i = 0; i < bar.getMenuCount(); i++) {
			JMenu m = bar.getMenu(i);
			for (int j = 0; m.getText().equals(menu) && j < m.getItemCount(); j++) {
				if (m.getItem(j) != null && item.equals(m.getItem(j).getText())) {
					return m.getItem(j);
				}
			}
		}
		throw new AssertionError("No item " + menu + " > " + item);
	}

	/**
	 * Clicks the item (its file chooser opens modally on the Swing thread), then picks the file
	 * in the showing chooser and approves it.
	 *
	 * @return whether the click has finished, with all the item did after the chooser closed
	 */
	public static BooleanSupplier choose(JMenuItem item, File file) throws Exception {
		AtomicBoolean done = new AtomicBoolean();
		SwingUtilities.invokeLater(() -> {
			item.doClick();
			done.set(true);
		});
		waitFor("a file chooser", () -> showingChooser() != null);
		onEdt(() -> {
			JFileChooser chooser = showingChooser();
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		return done::get;
	}

	/** Returns the file chooser in a showing dialog, or null. */
	public static JFileChooser showingChooser() {
		JDialog dialog = showingDialogWith(JFileChooser.class);
		return dialog == null ? null : find(dialog.getContentPane(), JFileChooser.class);
	}

	/** Returns the showing dialog that holds a component of the given type, or null. */
	public static JDialog showingDialogWith(Class<?> type) {
		for (Window window : Window.getWindows()) {
			if (window instanceof JDialog && window.isShowing() && find(((JDialog) window).getContentPane(), type) != null) {
				return (JDialog) window;
			}
		}
		return null;
	}

	/** Returns the first component of the given type in the tree below the container, or null. */
	public static <T> T find(Container container, Class<T> type) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				return type.cast(component);
			}
			if (component instanceof Container) {
				T found = find((Container) component, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
