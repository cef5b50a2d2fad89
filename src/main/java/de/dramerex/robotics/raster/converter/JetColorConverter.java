/*
 * Nine-stop gradient from dark blue through blue, cyan, light green, yellow and orange to red and
 * dark red, with linear blending.
 */
package de.dramerex.robotics.raster.converter;

public class JetColorConverter extends RgbColorConverter {

    public JetColorConverter() {
        super(false);
        addColor(0, 0, 127);
        addColor(0, 0, 255);
        addColor(0, 127, 255);
        addColor(0, 255, 255);
        addColor(127, 255, 127);
        addColor(255, 255, 0);
        addColor(255, 127, 0);
        addColor(255, 0, 0);
        addColor(127, 0, 0);
    }

}
