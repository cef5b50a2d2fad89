/*
 * Multi-view image panel with Depth, Amplitude and Intensity views, each observing the same depth
 * image provider. The public constructors chain down to the protected one. A color gradient or
 * converter chooses the depth coloring, and optional maximum amplitude and intensity values switch
 * the other two views from histogram equalization to linear scaling. ColorGradient offers named
 * converter presets.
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

public class CamCubeImagePanel extends MultiViewImagePanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Every preset except BLACK_WHITE calls invert() on its converter. Each constant holds one
	 * converter instance, shared by every panel that uses that gradient.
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

	public CamCubeImagePanel(StateProvider<DepthImage> depthImageProvider) {
		// TEMPERATURE is the default gradient when none is given.
		this(depthImageProvider, ColorGradient.TEMPERATURE);
	}

	public CamCubeImagePanel(StateProvider<DepthImage> depthImageProvider, float maxAmplitude, float maxIntensity) {
		this(depthImageProvider, ColorGradient.TEMPERATURE, maxAmplitude, maxIntensity);
	}

	public CamCubeImagePanel(StateProvider<DepthImage> depthImageProvider, ColorGradient colorGradient) {
		this(depthImageProvider, colorGradient.getConverter());
	}

	public CamCubeImagePanel(StateProvider<DepthImage> depthImageProvider, ColorGradient colorGradient, float maxAmplitude, float maxIntensity) {
		this(depthImageProvider, colorGradient.getConverter(), maxAmplitude, maxIntensity);
	}

	/**
	 * Only the depth view uses the color converter; the amplitude and intensity views get their
	 * histogram equalization defaults.
	 */
	public CamCubeImagePanel(StateProvider<DepthImage> depthImageProvider, ColorConverter colorConverter) {
		this(new DepthDataView(depthImageProvider, colorConverter), new AmplitudeDataView(depthImageProvider),
				new IntensityDataView(depthImageProvider));
	}

	/**
	 * The maximum amplitude and intensity are passed on, so those views scale linearly up to them.
	 */
	public CamCubeImagePanel(StateProvider<DepthImage> depthImageProvider, ColorConverter colorConverter, float maxAmplitude, float maxIntensity) {
		this(new DepthDataView(depthImageProvider, colorConverter), new AmplitudeDataView(depthImageProvider, maxAmplitude),
				new IntensityDataView(depthImageProvider, maxIntensity));
	}

	/**
	 * Views are added in this order, so Depth is registered first; subclasses can pass their own
	 * View instances.
	 */
	protected CamCubeImagePanel(View depthDataView, View amplitudeDataView, View intensityDataView) {
		addView("Depth", depthDataView);
		addView("Amplitude", amplitudeDataView);
		addView("Intensity", intensityDataView);
	}
}
