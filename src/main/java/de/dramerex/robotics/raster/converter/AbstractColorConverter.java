/*
 * Gives every subclass an invert() that wraps it in an InvertingColorConverter.
 */
package de.dramerex.robotics.raster.converter;

public abstract class AbstractColorConverter implements ColorConverter {

    @Override
    public ColorConverter invert() {
        return new InvertingColorConverter(this);
    }

}
