/*
 * Wraps another converter and feeds it 1 - value, so 0.2 asks it for 0.8; invert() unwraps by
 * returning the wrapped converter instead of adding another layer.
 */
package de.dramerex.robotics.raster.converter;

public class InvertingColorConverter implements ColorConverter {

    private final ColorConverter converter;

    public InvertingColorConverter(ColorConverter converter) {
        if (converter == null) {
            throw new NullPointerException("converter must not be null");
        }
        this.converter = converter;
    }

    @Override
    public ColorConverter invert() {
        return converter;
    }

    @Override
    public int getImageType() {
        return converter.getImageType();
    }

    @Override
    public int getColor(float value) {
        return converter.getColor(1f - value);
    }

}
