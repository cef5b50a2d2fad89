/*
 * Three-stop blue, white, red gradient with squared interpolation, so value 0.5 lands exactly on
 * white.
 */
package de.dramerex.robotics.raster.converter;

public class BlueWhiteRedColorConverter extends RgbColorConverter {

    public BlueWhiteRedColorConverter() {
        super(true);
        addColor(0, 0, 255);
        addColor(255, 255, 255);
        addColor(255, 0, 0);
    }

}
