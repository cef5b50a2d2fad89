/*
 * Colors the depth channel of depth images for a multi-view image panel. While active, it observes
 * a depth image provider. In a background task, each new image is normalized by the camera's
 * maximum range and clamped to 0..1. Each value is then mapped to a packed color and written
 * straight into the image's data buffer.
 */
package de.dramerex.robotics.gui.depth;

import de.dramerex.robotics.depth.DepthCameraConfiguration;
import de.dramerex.robotics.depth.DepthImage;
import de.dramerex.robotics.gui.MultiViewImagePanel;
import de.dramerex.robotics.raster.ImmutableFloatRaster;
import de.dramerex.robotics.raster.converter.ColorConverter;
import de.dramerex.robotics.raster.converter.ColorMap;
import de.dramerex.robotics.raster.converter.GrayscaleColorConverter;
import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.StateObserver;
import de.dramerex.robotics.state.container.StateProvider;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;

public class DepthDataView extends MultiViewImagePanel.View implements StateObserver<DepthImage> {

	private StateProvider<DepthImage> depthImageProvider;
	private ColorConverter colorConverter;

	public DepthDataView(StateProvider<DepthImage> depthImageProvider) {
		this(depthImageProvider, new GrayscaleColorConverter());
	}

	public DepthDataView(StateProvider<DepthImage> depthImageProvider, ColorConverter colorConverter) {
		this.depthImageProvider = depthImageProvider;
		// A converter that is already a ColorMap is used as is; any other is wrapped, so getColor
		// always goes through a ColorMap.
		if (colorConverter instanceof ColorMap) {
			this.colorConverter = colorConverter;
		} else {
			this.colorConverter = new ColorMap(colorConverter);
		}
	}

	@Override
	protected void activated() {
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
				DepthCameraConfiguration config = depthImage.getConfiguration();
				float maxValue = config.getMaxRange();
				// Image dimensions come from the camera configuration, and each depth value fills
				// one buffer element at the same index i.
				BufferedImage bufferedImage = getWriteImage(config.getWidth(), config.getHeight());
				DataBuffer dataBuffer = bufferedImage.getRaster().getDataBuffer();
				ImmutableFloatRaster depthValues = depthImage.getDepthValues();
				for (int i = 0; i < depthValues.getSize(); i++) {
					// Example: with a max range of 4.0, depth 1.0 gives 0.25, depth 5.0 gives 1.25
					// clamped to 1, and a negative depth gives 0.
					float value = truncateValue(depthValues.get(i) / maxValue);
					int color = colorConverter.getColor(value);
					dataBuffer.setElem(i, color);
				}
				flipImages();
			}
		});
	}

	private float truncateValue(float value) {
		// NaN fails both comparisons and is returned unchanged.
		if (value < 0f) {
			return 0f;
		} else if (value > 1f) {
			return 1f;
		} else {
			return value;
		}
	}
}
