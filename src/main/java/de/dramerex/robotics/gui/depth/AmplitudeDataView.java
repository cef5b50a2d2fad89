/*
 * Renders the amplitude channel of depth images as one view of a multi-view image panel. It
 * observes a depth image provider only while active. Each new image is converted to pixels by a
 * RasterToImageConverter inside a background task, which then calls flipImages.
 */
package de.dramerex.robotics.gui.depth;

import de.dramerex.robotics.depth.DepthImage;
import de.dramerex.robotics.gui.MultiViewImagePanel;
import de.dramerex.robotics.raster.FloatRaster;
import de.dramerex.robotics.raster.converter.FloatHistogramEqualizationConverter;
import de.dramerex.robotics.raster.converter.FloatLinearConverter;
import de.dramerex.robotics.raster.converter.RasterToImageConverter;
import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.StateObserver;
import de.dramerex.robotics.state.container.StateProvider;

import java.awt.image.BufferedImage;

public class AmplitudeDataView extends MultiViewImagePanel.View implements StateObserver<DepthImage> {

	private final StateProvider<DepthImage> depthImageProvider;
	private final RasterToImageConverter<FloatRaster> converter;

	public AmplitudeDataView(StateProvider<DepthImage> depthImageProvider) {
		// Without a maximum, amplitudes are mapped by histogram equalization; the float overload
		// scales them linearly against the given maximum instead.
		this(depthImageProvider, new FloatHistogramEqualizationConverter(4096));
	}

	public AmplitudeDataView(StateProvider<DepthImage> depthImageProvider, float maxAmplitude) {
		this(depthImageProvider, new FloatLinearConverter(maxAmplitude));
	}

	public AmplitudeDataView(StateProvider<DepthImage> depthImageProvider,
			RasterToImageConverter<FloatRaster> converter) {
		this.depthImageProvider = depthImageProvider;
		this.converter = converter;
	}

	@Override
	protected void activated() {
		// The current image, if any, is drawn first so the view is not blank until the next update
		// arrives.
		if (depthImageProvider.has()) {
			stateChanged(depthImageProvider.get());
		}
		depthImageProvider.addObserver(this);
	}

	@Override
	protected void deactivated() {
		depthImageProvider.removeObserver(this);
	}

	@Override
	public void stateChanged(final State<DepthImage> newState) {
		runInBackground(new Runnable() {
			@Override
			public void run() {
				DepthImage depthImage = newState.getData();
				// The write image is sized from the depth image, and flipImages is called only
				// after the converter has filled it.
				BufferedImage bufferedImage = getWriteImage(depthImage.getWidth(), depthImage.getHeight());
				converter.getImage(depthImage.getAmplitudeValues(), bufferedImage);
				flipImages();
			}
		});
	}
}
