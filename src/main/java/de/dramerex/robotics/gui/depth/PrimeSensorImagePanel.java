/*
 * Multi-view image panel with a Depth view and a Color view, both built from one depth image
 * provider. Depth coloring comes from a ColorGradient preset or a ColorConverter and defaults to
 * TEMPERATURE. The Color view is an RgbDataView that takes no further options.
 */
package de.dramerex.robotics.gui.depth;

import de.dramerex.robotics.depth.DepthImage;
import de.dramerex.robotics.gui.MultiViewImagePanel;
import de.dramerex.robotics.raster.converter.BlueGreenRedColorConverter;
import de.dramerex.robotics.raster.converter.BlueWhiteRedColorConverter;
import de.dramerex.robotics.raster.converter.ColorConverter;
import de.dramerex.robotics.raster.converter.ColorfulBlueWhiteRedColorConverter;
import de.dramerex.robotics.raster.converter.CyanVioletYellowColorConverter;
import de.dramerex.robotics.raster.converter.GrayscaleColorConverter;
import de.dramerex.robotics.raster.converter.HotColorConverter;
import de.dramerex.robotics.raster.converter.JetColorConverter;
import de.dramerex.robotics.raster.converter.ParulaColorConverter;
import de.dramerex.robotics.raster.converter.TemperatureColorConverter;
import de.dramerex.robotics.state.container.StateProvider;

public class PrimeSensorImagePanel extends MultiViewImagePanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Same presets as CamCubeImagePanel.ColorGradient, but a separate enum type; every entry
	 * except BLACK_WHITE is inverted, and each constant's converter instance is shared by all
	 * panels using it.
	 */
	public enum ColorGradient {
		BLACK_WHITE(new GrayscaleColorConverter()),
		WHITE_BLACK(new GrayscaleColorConverter().invert()),
		TEMPERATURE(new TemperatureColorConverter().invert()),
		RED_GREEN_BLUE(new BlueGreenRedColorConverter().invert()),
		RED_WHITE_BLUE(new BlueWhiteRedColorConverter().invert()),
		COLORFUL_RED_WHITE_BLUE(new ColorfulBlueWhiteRedColorConverter().invert()),
		YELLOW_VIOLET_CYAN(new CyanVioletYellowColorConverter().invert()),
		JET(new JetColorConverter().invert()),
		HOT(new HotColorConverter().invert()),
		PARULA(new ParulaColorConverter().invert());

		private final ColorConverter converter;

		private ColorGradient(ColorConverter converter) {
			this.converter = converter;
		}

		public ColorConverter getConverter() {
			return converter;
		}
	}

	public PrimeSensorImagePanel(StateProvider<DepthImage> depthImageProvider) {
		this(depthImageProvider, ColorGradient.TEMPERATURE);
	}

	public PrimeSensorImagePanel(StateProvider<DepthImage> depthImageProvider, ColorGradient colorGradient) {
		this(depthImageProvider, colorGradient.getConverter());
	}

	/**
	 * Unlike CamCubeImagePanel, there are no amplitude or intensity views and no maximum-value
	 * options; the Depth view is added first, then Color.
	 */
	public PrimeSensorImagePanel(StateProvider<DepthImage> depthImageProvider, ColorConverter depthColorConverter) {
		addView("Depth", new DepthDataView(depthImageProvider, depthColorConverter));
		addView("Color", new RgbDataView(depthImageProvider));
	}

}
