/*
 * Six-stop blue, cyan, green, yellow, red, white gradient with linear blending between neighboring
 * stops.
 */
package de.dramerex.robotics.raster.converter;

public class TemperatureColorConverter extends RgbColorConverter {

    public TemperatureColorConverter() {
        super(false);
        addColor(0, 0, 255);
        addColor(0, 255, 255);
        addColor(0, 255, 0);
        addColor(255, 255, 0);
        addColor(255, 0, 0);
        addColor(255, 255, 255);
    }

}
