/*
 * Displays the latest ColorImage from a provider, subscribing to it only while the panel is shown.
 * A BackgroundWorker handles each new image off the calling thread. It writes the image into the
 * BufferedImage returned by getWriteImage, then calls flipImages and repaint.
 */
package de.dramerex.robotics.gui;

import de.dramerex.robotics.image.ColorImage;
import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.StateObserver;
import de.dramerex.robotics.state.container.StateProvider;
import de.dramerex.robotics.util.BackgroundWorker;

import java.awt.image.BufferedImage;

public class ColorImagePanel extends ImagePanel implements StateObserver<ColorImage> {

	private static final long serialVersionUID = 1L;

	private final BackgroundWorker backgroundWorker = new BackgroundWorker();

	private final StateProvider<ColorImage> imageProvider;

	/**
	 * Constructor.
	 * 
	 * @param imageProvider
	 *            Provider for images
	 */
	public ColorImagePanel(StateProvider<ColorImage> imageProvider) {
		this.imageProvider = imageProvider;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.dramerex.robotics.gui.ImagePanel#shown()
	 */
	@Override
	protected void shown() {

		// Draws the current image at once, if there is one, instead of waiting for the next
		// update.
		if (imageProvider.has()) {
			stateChanged(imageProvider.get());
		}
		imageProvider.addObserver(this);

		super.shown();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.dramerex.robotics.gui.ImagePanel#hidden()
	 */
	@Override
	protected void hidden() {
		// Stops receiving images while hidden; shown subscribes again.
		imageProvider.removeObserver(this);
		super.hidden();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.dramerex.robotics.state.StateObserver#stateChanged(de.dramerex.robotics.state.State)
	 */
	@Override
	public void stateChanged(final State<ColorImage> newState) {

		backgroundWorker.execute(new Runnable() {
			@Override
			public void run() {

				ColorImage colorImage = newState.getData();

				// Requested at the incoming image's width and height.
				BufferedImage bufferedImage = getWriteImage(colorImage.getWidth(), colorImage.getHeight());

				colorImage.getBufferedImage(bufferedImage);

				flipImages();

				repaint();
			}
		}, 40);

	}

}
