/*
 * Turns a value into a color by placing it on an ordered list of color stops spread evenly over
 * [0, 1] and blending the two neighboring stops channel by channel. Subclasses fill the list in
 * their constructors through addColor, while the list constructor copies a given list and requires
 * at least two stops. Blending is linear or, when squaredInterpolation is set, the square root of
 * the weighted mean of squared channels, which keeps mid-tones brighter.
 */
package de.dramerex.robotics.raster.converter;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps a float value in the range {@code [0, 1]} to a color range which
 * is described by a sequence of RGB colors.
 */
public class RgbColorConverter extends AbstractColorConverter {

    private final List<Color> colors;
    private final boolean squaredInterpolation;

    public RgbColorConverter() {
        this(false);
    }

    public RgbColorConverter(boolean squaredInterpolation) {
        colors = new ArrayList<>();
        this.squaredInterpolation = squaredInterpolation;
    }

    public RgbColorConverter(List<Color> colors, boolean squaredInterpolation) {

        if (colors.size() < 2) {
            throw new IllegalArgumentException(
                    "there must be at least two colors");
        }

        this.colors = new ArrayList<>(colors);
        this.squaredInterpolation = squaredInterpolation;

    }

    public final void addColor(Color color) {
        colors.add(color);
    }

    public final void addColor(int red, int green, int blue) {
        addColor(new Color(red, green, blue));
    }

    @Override
    public final int getImageType() {
        return BufferedImage.TYPE_INT_RGB;
    }

    @Override
    public final int getColor(float value) {

        // Example: with five stops, 0.6 gives index 2.4, so stops 2 and 3 are blended with alpha
        // 0.4. Values below 0, and values at or above 1, fall to the end stops.
        double index = value * (colors.size() - 1);
        int prevIndex = (int) Math.floor(index);
        int nextIndex = prevIndex + 1;

        if (prevIndex < 0) {
        	return colors.get(0).getRGB();
        }
        
        if (nextIndex >= colors.size()) {
        	return colors.get(colors.size() - 1).getRGB();
        }

        double alpha = index - prevIndex;

        Color prevColor = colors.get(prevIndex);
        Color nextColor = colors.get(nextIndex);

        return interpolate(prevColor, nextColor, alpha);

    }

    private final int interpolate(Color first, Color second, double alpha) {
        int r = interpolate(first.getRed(), second.getRed(), alpha);
        int g = interpolate(first.getGreen(), second.getGreen(), alpha);
        int b = interpolate(first.getBlue(), second.getBlue(), alpha);
        return
                0xff000000
                | (r << 16)
                | (g << 8)
                | b;
    }

    private final int interpolate(int first, int second, double alpha) {
        if (squaredInterpolation) {
            // Example: blending 0 and 255 at alpha 0.5 gives round(sqrt(32512.5)) = 180 here,
            // against 128 for the linear form.
            return (int) Math.round(
                    Math.sqrt(
                            (1 - alpha) * first * first
                                    + alpha * second * second));
        } else {
            return (int) Math.round((1 - alpha) * first + alpha * second);
        }
    }

}
