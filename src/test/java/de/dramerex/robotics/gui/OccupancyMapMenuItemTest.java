/*
 * Builds a Koala robot frame, with its properties file in a temporary folder, and writes a 4 x 3
 * PNG. The tests then drive the Utilities menu items through their file choosers the way a user
 * would. The opened map is read from the robot's occupancy map provider, and the saved image is
 * read back with ImageIO. Closing the overwrite question is checked to leave the chosen file
 * unchanged. Every wait has a deadline, and the frame is disposed after each test.
 */
package de.dramerex.robotics.gui;

import static de.dramerex.robotics.gui.Gui.choose;
import static de.dramerex.robotics.gui.Gui.menuItem;
import static de.dramerex.robotics.gui.Gui.onEdt;
import static de.dramerex.robotics.gui.Gui.showingChooser;
import static de.dramerex.robotics.gui.Gui.showingDialogWith;
import static de.dramerex.robotics.gui.Gui.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dramerex.robotics.map.MaskedOccupancyGridMap;
import de.dramerex.robotics.map.OccupancyGridMap;
import de.dramerex.robotics.robot.DefaultKoalaRobot;

import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Utilities > open masked map, open map and save map of the Koala program, each answered in its
 * file chooser. The image is 4 x 3 pixels, so the map has rows -2..1 and columns -1..1, and the
 * top left pixel is cell (-2, 1).
 */
class OccupancyMapMenuItemTest {

	@TempDir
	File dir;

	private DefaultKoalaRobot robot;
	private DefaultKoalaRobotFrame frame;
	private File image;

	@BeforeEach
	void setUp() throws Exception {
		// Keeps JInput from loading its default plugin while the frame is being built.
		System.setProperty("jinput.useDefaultPlugin", "false");
		robot = new DefaultKoalaRobot("127.0.0.1");
		// The frame is built on the Swing thread, and its stored layout goes to the temporary
		// folder.
		frame = onEdt(() -> new DefaultKoalaRobotFrame(robot, new KoalaPanelFactory(robot), new File(dir, "gui.properties").getPath()));

		BufferedImage picture = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 4; x++) {
			for (int y = 0; y < 3; y++) {
				picture.setRGB(x, y, 0xFFFFFF);
			}
		}
		// Only the top row differs from white: red at pixel (0, 0), which is cell (-2, 1), and
		// black at pixel (1, 0), which is cell (-1, 1).
		picture.setRGB(0, 0, 0xFF0000);
		picture.setRGB(1, 0, 0x000000);
		image = new File(dir, "map.png");
		ImageIO.write(picture, "png", image);
	}

	@AfterEach
	void tearDown() throws Exception {
		onEdt(frame::dispose);
	}

	@Test
	void opensMaskedMapAndSavesItWithTheMask() throws Exception {
		// choose returns once the chooser is approved, and waitFor then blocks until the click
		// handler itself has returned.
		waitFor("the masked map", choose(menuItem(frame.getJMenuBar(), "Utilities", "Open masked map..."), image));
		MaskedOccupancyGridMap<?> map = (MaskedOccupancyGridMap<?>) robot.getOccupancyMapProvider().get();
		assertEquals(4, map.getRowCount());
		// The red pixel becomes the mask. The black cell beside it is unmasked and reads as
		// occupied at 0.99, and a white cell reads as free at 0.01.
		assertTrue(map.isMasked(-2, 1));
		assertFalse(map.isMasked(-1, 1));
		assertEquals(0.99, map.getOccupancy(-1, 1), 1e-9);
		assertEquals(0.01, map.getOccupancy(0, 0), 1e-9);

		File saved = new File(dir, "saved.png");
		waitFor("the saved image", choose(menuItem(frame.getJMenuBar(), "Utilities", "Save map..."), saved));
		BufferedImage written = ImageIO.read(saved);
		assertEquals(4, written.getWidth());
		assertEquals(3, written.getHeight());
		// The masked cell comes back with only red set; the 0.99 cell comes back as 0x030303 and
		// the free cell as 0xFDFDFD.
		int masked = written.getRGB(0, 0);
		assertTrue((masked & 0xFF0000) != 0 && (masked & 0x00FFFF) == 0, Integer.toHexString(masked));
		assertEquals(0x030303, written.getRGB(1, 0) & 0xFFFFFF);
		assertEquals(0xFDFDFD, written.getRGB(3, 2) & 0xFFFFFF);
	}

	/** Closing the question whether to overwrite the chosen file leaves the file alone. */
	@Test
	void closingTheOverwriteQuestionKeepsTheFile() throws Exception {
		waitFor("the map", choose(menuItem(frame.getJMenuBar(), "Utilities", "Open map..."), image));
		// The file is read before the save attempt so it can be compared byte for byte at the end.
		byte[] original = Files.readAllBytes(image.toPath());
		AtomicBoolean done = new AtomicBoolean();
		// doClick does not return while the modal chooser is open, so it is posted with
		// invokeLater, and done turns true only after it returns.
		SwingUtilities.invokeLater(() -> {
			menuItem(frame.getJMenuBar(), "Utilities", "Save map...").doClick();
			done.set(true);
		});
		waitFor("a file chooser", () -> showingChooser() != null);
		JFileChooser chooser = onEdt(Gui::showingChooser);
		// Approving opens a modal question, so this is posted too; onEdt would wait until the
		// question closed.
		SwingUtilities.invokeLater(() -> {
			chooser.setSelectedFile(image);
			chooser.approveSelection();
		});
		waitFor("the question", () -> showingDialogWith(JOptionPane.class) != null);
		onEdt(() -> {
			JDialog question = showingDialogWith(JOptionPane.class);
			// WINDOW_CLOSING acts like the close button and picks none of the answers.
			question.dispatchEvent(new WindowEvent(question, WindowEvent.WINDOW_CLOSING));
		});
		waitFor("the question to close", () -> showingDialogWith(JOptionPane.class) == null);

		// The chooser is still open after the question closes, and cancelling it ends the click
		// without a write.
		assertTrue(onEdt(chooser::isShowing));
		onEdt(chooser::cancelSelection);
		waitFor("the chooser to close", done::get);
		assertArrayEquals(original, Files.readAllBytes(image.toPath()));
	}

	@Test
	void opensPlainMap() throws Exception {
		waitFor("the map", choose(menuItem(frame.getJMenuBar(), "Utilities", "Open map..."), image));
		OccupancyGridMap map = robot.getOccupancyMapProvider().get();
		// Open map gives a plain map, so the red pixel is not read as a mask.
		assertFalse(map instanceof MaskedOccupancyGridMap);
		// red is bright, so free
		assertEquals(0.01, map.getOccupancy(-2, 1), 1e-9);
		// The black pixel reads as occupied.
		assertEquals(0.99, map.getOccupancy(-1, 1), 1e-9);
	}
}
