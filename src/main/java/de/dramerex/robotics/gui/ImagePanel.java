/*
 * Double-buffers a displayed image: a producer asks getWriteImage for the back buffer at the size
 * it needs, draws into it, then calls flipImages, which swaps the roles of the two buffers and
 * requests a repaint. The nested plugin paints whatever getReadImage returns through the
 * transform, which nothing here changes from identity.
 */
package de.dramerex.robotics.gui;

import de.dramerex.robotics.gui.plugin.DefaultPluginPanel;
import de.dramerex.robotics.gui.plugin.PanelPlugin;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

public class ImagePanel extends DefaultPluginPanel {
	private class ImagePlugin extends PanelPlugin {
		public ImagePlugin() {
			super("Image");
		}

		@Override
		protected void paint(Graphics2D g) {
			g.drawRenderedImage(getReadImage(), transform);
		}
	}

	private static final long serialVersionUID = 1L;

	private volatile BufferedImage bufferedImage1 = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
	private volatile BufferedImage bufferedImage2 = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
	/**
	 * True means bufferedImage1 is shown and bufferedImage2 is written; flipImages toggles it.
	 */
	private volatile boolean readFirst = true;
	private AffineTransform transform = new AffineTransform();

	public ImagePanel() {
		addPlugin(new ImagePlugin());
	}

	protected void flipImages() {
		readFirst = !readFirst;
		repaint();
	}

	protected BufferedImage getWriteImage(int newWidth, int newHeight) {
		BufferedImage writeImage = readFirst ? bufferedImage2 : bufferedImage1;
		// A size change replaces only the back buffer and updates the preferred size, so the front
		// image keeps its old size until the next flip.
		if (writeImage.getWidth() != newWidth || writeImage.getHeight() != newHeight) {
			setPreferredSize(new Dimension(newWidth, newHeight));
			revalidate();
			writeImage.flush();
			writeImage = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_RGB);
			setWriteImage(writeImage);
		}
		return writeImage;
	}

	private void setWriteImage(BufferedImage writeImage) {
		if (readFirst) {
			bufferedImage2 = writeImage;
		} else {
			bufferedImage1 = writeImage;
		}
	}

	protected BufferedImage getReadImage() {
		return readFirst ? bufferedImage1 : bufferedImage2;
	}
}
