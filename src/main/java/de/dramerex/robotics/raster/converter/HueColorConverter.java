/*
 * Maps a value to a fully saturated, fully bright color whose hue moves between two angles given
 * in degrees.
 */
package de.dramerex.robotics.raster.converter;

import de.dramerex.robotics.util.Angle;
import de.dramerex.robotics.util.AngleInterval;

import java.awt.Color;
import java.awt.image.BufferedImage;

public class HueColorConverter extends AbstractColorConverter {

    private final AngleInterval hueInterval;
    private final boolean forward;

    public HueColorConverter(double hueStart, double hueEnd) {

        // When the end hue is lower, the interval is built from end to start, and getColor flips
        // the value with 1 - value to walk it the other way.
        forward = hueEnd > hueStart;

        if (forward) {
            hueInterval = AngleInterval.ofDegrees(hueStart, hueEnd);
        } else {
            hueInterval = AngleInterval.ofDegrees(hueEnd, hueStart);
        }

    }

    @Override
    public int getImageType() {
        return BufferedImage.TYPE_INT_RGB;
    }

    @Override
    public int getColor(float value) {

        if (!forward) {
            value = 1.0f - value;
        }

        Angle hueAngle = hueInterval.getAngle(value);
        // Degrees divided by 360 give the hue fraction that Color.HSBtoRGB expects.
        float hue = (float) (hueAngle.getDegrees() / 360.0);

        return Color.HSBtoRGB(hue, 1f, 1f);
    }

}
