package de.dramerex.robotics.gui.environment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import de.dramerex.robotics.path.Path;
import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.container.StateContainer;
import de.dramerex.robotics.state.container.StateContainers;
import de.dramerex.robotics.util.Position;

class PathPluginTest {

	/** Paints the plug-in into a fresh 100 x 100 image, without any transform. */
	private static BufferedImage paint(PathPlugin plugin) {
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		plugin.paint(g);
		g.dispose();
		return image;
	}

	/** Waits until the background worker has drawn what the check expects. */
	private static void awaitPixel(PathPlugin plugin, int x, int y, int argb) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 5000;
		while (paint(plugin).getRGB(x, y) != argb && System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
		}
		assertEquals(Integer.toHexString(argb), Integer.toHexString(paint(plugin).getRGB(x, y)), x + "," + y);
	}

	@Test
	void drawsTheProvidedPathAsAPolylineWhileActive() throws Exception {
		StateContainer<Path> paths = StateContainers.single();
		paths.add(State.of(1, new Path(Arrays.asList(new Position(10, 10), new Position(90, 10),
				new Position(90, 90)))));
		paths.get(1, 2000);
		PathPlugin plugin = new PathPlugin(paths, Color.RED);
		int red = Color.RED.getRGB();

		// The path present at activation is drawn at once.
		plugin.onActivate();
		awaitPixel(plugin, 50, 10, red);
		awaitPixel(plugin, 90, 50, red);
		assertEquals(0, paint(plugin).getRGB(50, 50));

		paths.add(State.of(2, new Path(Arrays.asList(new Position(10, 90), new Position(50, 90)))));
		awaitPixel(plugin, 30, 90, red);
		assertEquals(0, paint(plugin).getRGB(50, 10));

		// An empty path clears the drawing.
		paths.add(State.of(3, new Path(Collections.<Position>emptyList())));
		awaitPixel(plugin, 30, 90, 0);

		// A deactivated plug-in no longer follows the provider.
		plugin.onDeactivate();
		paths.add(State.of(4, new Path(Arrays.asList(new Position(10, 50), new Position(90, 50)))));
		paths.get(4, 2000);
		Thread.sleep(200);
		assertEquals(0, paint(plugin).getRGB(50, 50));
	}
}
