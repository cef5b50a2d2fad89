/*
 * Six-stop black, dark red, red, orange, yellow, white gradient with linear blending.
 */
package de.dramerex.robotics.raster.converter;

public class HotColorConverter extends RgbColorConverter {

    public HotColorConverter() {
        super(false);
        addColor(0, 0, 0);
        addColor(127, 0, 0);
        addColor(238, 0, 0);
        addColor(255, 127, 0);
        addColor(255, 238, 0);
        addColor(255, 255, 255);
    }

}
