/*
 * Checks the Processors panel end to end: it builds a robot frame on the Swing event thread, opens
 * the panel from the Windows menu, and compares the tree's rendered rows with the robot's name
 * followed by its processor names. It then double-clicks the RepeatingVelocityCommand row to start
 * that processor and uses the row's popup menu to stop it. The static helpers turn the tree into
 * row texts, build the mouse events, and search the open windows for the popup that is showing.
 */
package de.dramerex.robotics.gui.processors;

import static de.dramerex.robotics.gui.Gui.find;
import static de.dramerex.robotics.gui.Gui.menuItem;
import static de.dramerex.robotics.gui.Gui.onEdt;
import static de.dramerex.robotics.gui.Gui.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dramerex.robotics.gui.DefaultKoalaRobotFrame;
import de.dramerex.robotics.gui.KoalaPanelFactory;
import de.dramerex.robotics.processor.Processor;
import de.dramerex.robotics.robot.DefaultKoalaRobot;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Processors panel of the Koala program: the robot's processors, one started and stopped from the tree. */
class ProcessorTreeTest {

	/**
	 * JUnit supplies a new empty directory for each test, so the frame's settings file goes there
	 * rather than into a shared location.
	 */
	@TempDir
	File dir;

	@Test
	void showsTheProcessorsAndStartsAndStopsOne() throws Exception {
		// Set before the robot and frame are built, so JInput does not load its native default
		// plug-in during the test.
		System.setProperty("jinput.useDefaultPlugin", "false");
		DefaultKoalaRobot robot = new DefaultKoalaRobot("127.0.0.1");
		// The frame is created on the event thread and keeps its GUI settings in a file inside the
		// temporary directory.
		DefaultKoalaRobotFrame frame = onEdt(() -> new DefaultKoalaRobotFrame(robot, new KoalaPanelFactory(robot), new File(dir, "gui.properties").getPath()));
		// The frame is disposed in the finally block even when an assertion fails, so no window is
		// left open for later tests.
		try {
			// Sizing, showing and the menu click all run in one event-thread task, so the
			// Processors panel exists inside the content pane before find searches it.
			ProcessorTree tree = onEdt(() -> {
				frame.setSize(1000, 760);
				frame.setVisible(true);
				menuItem(frame.getJMenuBar(), "Windows", "Processors").doClick();
				return find(frame.getContentPane(), ProcessorTree.class);
			});

			// The tree is expected to show the robot as its first row and each processor below it,
			// in the order getProcessors returns them, with all of them visible as rows.
			List<String> expected = new ArrayList<>();
			expected.add(robot.getName());
			for (Processor processor : robot.getProcessors()) {
				expected.add(processor.getName());
			}
			assertTrue(expected.contains("RepeatingVelocityCommand"), expected.toString());
			assertEquals(expected, onEdt(() -> rows(tree)));

			// The row index of the processor comes from its position in the expected list, which
			// the assertion above has already matched to the tree rows.
			Processor repeater = (Processor) onEdt(() -> tree.getPathForRow(expected.indexOf("RepeatingVelocityCommand")).getLastPathComponent());
			Rectangle row = onEdt(() -> tree.getRowBounds(expected.indexOf("RepeatingVelocityCommand")));
			// Only a synthetic two-click event is dispatched; the test expects it to start just
			// this processor and leave the robot itself not running.
			onEdt(() -> tree.dispatchEvent(mouse(tree, MouseEvent.MOUSE_CLICKED, row, 2, false)));
			assertTrue(repeater.isRunning());
			assertFalse(robot.isRunning());

			// the popup menu, opened on the same row, offers only Stop
			onEdt(() -> tree.dispatchEvent(mouse(tree, MouseEvent.MOUSE_PRESSED, row, 1, true)));
			// The popup may only be showing after the press has been handled, so the test polls
			// for it instead of reading it at once.
			waitFor("the popup menu", () -> popup() != null);
			JMenuItem stop = onEdt(() -> item(popup(), "Stop"));
			// While the processor runs, Start is expected to be present but disabled; item throws
			// if either entry is missing.
			assertFalse(onEdt(() -> item(popup(), "Start").isEnabled()));
			onEdt(() -> stop.doClick());
			assertFalse(repeater.isRunning());
		} finally {
			onEdt(frame::dispose);
		}
	}

	/**
	 * Renders each visible row with the tree's own renderer, passing it as not selected, not
	 * expanded, a leaf and without focus, and takes the label text; this assumes the renderer
	 * returns a JLabel, and otherwise the cast fails the test.
	 */
	private static List<String> rows(ProcessorTree tree) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < tree.getRowCount(); i++) {
			Object node = tree.getPathForRow(i).getLastPathComponent();
			Component rendered = tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false, false, true, i, false);
			rows.add(((JLabel) rendered).getText());
		}
		return rows;
	}

	/**
	 * Aims 5 pixels in from the row's left edge and at its vertical middle, with no modifiers;
	 * whether a popup is requested depends on the popupTrigger flag, not on the button.
	 */
	private static MouseEvent mouse(Component source, int id, Rectangle row, int clicks, boolean popupTrigger) {
		return new MouseEvent(source, id, System.currentTimeMillis(), 0, row.x + 5, row.y + row.height / 2, clicks,
				popupTrigger, MouseEvent.BUTTON1);
	}

	/**
	 * Searches every showing window, because a popup can appear in its own window as well as
	 * inside the frame; the first one found wins.
	 */
	private static JPopupMenu popup() {
		for (Window window : Window.getWindows()) {
			JPopupMenu menu = window.isShowing() ? showing(window) : null;
			if (menu != null) {
				return menu;
			}
		}
		return null;
	}

	/**
	 * Depth-first search that returns the first showing JPopupMenu and descends into every nested
	 * container.
	 */
	private static JPopupMenu showing(Container container) {
		for (Component component : container.getComponents()) {
			if (component instanceof JPopupMenu && component.isShowing()) {
				return (JPopupMenu) component;
			}
			if (component instanceof Container) {
				JPopupMenu found = showing((Container) component);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Matches item text exactly and looks only at the menu's direct children; a missing item fails
	 * the test with an AssertionError.
	 */
	private static JMenuItem item(JPopupMenu menu, String text) {
		for (Component component : menu.getComponents()) {
			if (component instanceof JMenuItem && ((JMenuItem) component).getText().equals(text)) {
				return (JMenuItem) component;
			}
		}
		throw new AssertionError("No item " + text);
	}
}
