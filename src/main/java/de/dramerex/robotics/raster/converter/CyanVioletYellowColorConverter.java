/*
 * Five-stop cyan, blue, violet, red, yellow gradient with plain linear blending between
 * neighboring stops.
 */
package de.dramerex.robotics.raster.converter;

public class CyanVioletYellowColorConverter extends RgbColorConverter {

    public CyanVioletYellowColorConverter() {
        super(false);
        addColor(0, 255, 255);
        addColor(0, 0, 255);
        addColor(192, 0, 192);
        addColor(255, 0, 0);
        addColor(255, 255, 0);
    }

}
