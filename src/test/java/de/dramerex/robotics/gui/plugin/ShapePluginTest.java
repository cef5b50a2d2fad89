/*
 * Tests ShapePlugin by painting it into a fresh 100 x 100 image and reading single pixels, and by
 * catching the repaint requests of a plug-in panel. Shapes are sent through a state container and
 * drawn by a background worker, so each check waits, for up to five seconds, until the expected
 * pixel appears. The plug-in is activated before shapes arrive and is deactivated to check that it
 * stops following the container.
 */
package de.dramerex.robotics.gui.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.container.StateContainer;
import de.dramerex.robotics.state.container.StateContainers;

class ShapePluginTest {

	/**
	 * Paints with no transform, so shape coordinates are pixel coordinates; a value of 0 means a
	 * pixel that was never painted.
	 */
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
		// Activated before the first shapes are added, so the worker sees that state.
		plugin.activate();

		shapes.add(State.of(1, Arrays.<Shape>asList(new Line2D.Double(10, 50, 90, 50),
				new Ellipse2D.Double(20, 20, 20, 20))));
		awaitPixel(plugin, 50, 50, blue);
		// The stroke is 5 wide, and only outlines are drawn.
		assertEquals(blue, pixel(plugin, 50, 52));
		// The ellipse is a circle of radius 10 centred at (30, 30), so (20, 30) lies on its left
		// edge.
		assertEquals(blue, pixel(plugin, 20, 30));
		// (30, 30) is the circle's centre, which stays empty because only the outline is drawn.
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

	@Test
	void aChangeOfTheShapesRepaintsTheirAreaInAPanelThatDoesNotFlipY() throws Exception {
		BlockingQueue<Rectangle> requests = new LinkedBlockingQueue<>();
		// Records each repaint request instead of painting, so the test can see which area a
		// change marks as dirty.
		DefaultPluginPanel panel = new DefaultPluginPanel() {
			private static final long serialVersionUID = 1L;

			@Override
			public void repaint(long tm, int x, int y, int width, int height) {
				requests.add(new Rectangle(x, y, width, height));
			}
		};
		StateContainer<List<Shape>> shapes = StateContainers.single();
		ShapePlugin<Shape> plugin = panel.addPlugin(new ShapePlugin<>("S", shapes, Color.BLUE, 3f));
		plugin.activate();
		// Drops the requests caused by activation, so the next two requests come from the new
		// shapes.
		requests.clear();

		shapes.add(State.of(1, Arrays.<Shape>asList(new Rectangle2D.Double(20, 20, 120, 80))));
		// The old (empty) bounds come first, then the new ones.
		requests.poll(5, TimeUnit.SECONDS);
		Rectangle area = requests.poll(5, TimeUnit.SECONDS);
		// A panel that does not flip Y keeps the shape's bounds as they are, so the area must
		// contain x 20, y 20, width 120, height 80 unchanged.
		assertTrue(area.contains(new Rectangle(20, 20, 120, 80)), area.toString());
	}
}
