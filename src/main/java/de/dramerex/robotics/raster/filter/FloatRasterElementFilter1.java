/*
 * Applies a per-value function to each raster cell independently. The one-argument applyTo
 * allocates a result of the same size and delegates to the two-argument form, which checks the
 * dimensions and walks the cells by flat index.
 */
package de.dramerex.robotics.raster.filter;

import de.dramerex.robotics.raster.FloatRaster;
import de.dramerex.robotics.raster.MutableFloatRaster;

/**
 * Diese abstrakte Klasse wendet eine Berechnung auf jedes einzelne Element des Rasters an.
 *
 */
public abstract class FloatRasterElementFilter1 implements FloatRasterFilter1 {

    @Override
    public MutableFloatRaster applyTo(FloatRaster values) {
        return applyTo(values, new MutableFloatRaster(values.getWidth(), values.getHeight()));
    }

    @Override
    public MutableFloatRaster applyTo(FloatRaster values, MutableFloatRaster result) {
        // Sizes must match exactly, since input and result cells are paired by the same flat
        // index.
        if (values.getWidth() != result.getWidth() || values.getHeight() != result.getHeight()) {
            throw new IllegalArgumentException("the dimensions of the rasters differ from another");
        }

        for (int i = 0; i < values.getSize(); i++) {
            result.set(i, applyTo(values.get(i)));
        }
        return result;
    }

    protected abstract float applyTo(float value);
}
