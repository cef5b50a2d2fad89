package de.dramerex.robotics.gui.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.container.StateContainer;
import de.dramerex.robotics.state.container.StateContainers;

class ShapePluginTest {

	private static int pixel(ShapePlugin<Shape> plugin, int x, int y) {
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		plugin.paint(g);
		g.dispose();
		return image.getRGB(x, y);
	}

	/** Waits until the background worker has delivered what the check expects. */
	private static void awaitPixel(ShapePlugin<Shape> plugin, int x, int y, int argb) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 5000;
		while (pixel(plugin, x, y) != argb && System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
		}
		assertEquals(Integer.toHexString(argb), Integer.toHexString(pixel(plugin, x, y)), x + "," + y);
	}

	@Test
	void drawsTheOutlinesOfTheProvidedShapesWithItsStroke() throws Exception {
		StateContainer<List<Shape>> shapes = StateContainers.single();
		ShapePlugin<Shape> plugin = new ShapePlugin<>("Obstacles", shapes, Color.BLUE, 5f);
		int blue = Color.BLUE.getRGB();
		plugin.activate();

		shapes.add(State.of(1, Arrays.<Shape>asList(new Line2D.Double(10, 50, 90, 50),
				new Ellipse2D.Double(20, 20, 20, 20))));
		awaitPixel(plugin, 50, 50, blue);
		// The stroke is 5 wide, and only outlines are drawn.
		assertEquals(blue, pixel(plugin, 50, 52));
		assertEquals(blue, pixel(plugin, 20, 30));
		assertEquals(0, pixel(plugin, 30, 30));

		shapes.add(State.of(2, Collections.<Shape>emptyList()));
		awaitPixel(plugin, 50, 50, 0);

		// A deactivated plug-in no longer follows the provider.
		plugin.deactivate();
		shapes.add(State.of(3, Arrays.<Shape>asList(new Line2D.Double(10, 50, 90, 50))));
		shapes.get(3, 2000);
		Thread.sleep(200);
		assertEquals(0, pixel(plugin, 50, 50));
	}
}
