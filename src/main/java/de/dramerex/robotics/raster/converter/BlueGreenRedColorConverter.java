/*
 * Five-stop blue, cyan, green, yellow, red gradient, blended with the squared interpolation of
 * RgbColorConverter.
 */
package de.dramerex.robotics.raster.converter;

public class BlueGreenRedColorConverter extends RgbColorConverter {

    public BlueGreenRedColorConverter() {
        super(true);
        addColor(0, 0, 255);
        addColor(0, 255, 255);
        addColor(0, 255, 0);
        addColor(255, 255, 0);
        addColor(255, 0, 0);
    }

}
