/*
 * Combines two rasters cell by cell through applyTo(float, float), writing into a result raster.
 * The two-input applyTo allocates a result sized like values and delegates to the three-input
 * form.
 */
package de.dramerex.robotics.raster.filter;

import de.dramerex.robotics.raster.FloatRaster;
import de.dramerex.robotics.raster.MutableFloatRaster;

/**
 * Diese abstrakte Klasse kombiniert jedes Element eines Raster mit dem Element des zweiten Rasters.
 * 
 *
 */
public abstract class FloatRasterElementFilter2 implements FloatRasterFilter2 {

    @Override
    public MutableFloatRaster applyTo(FloatRaster values, FloatRaster additional) {
        return applyTo(values, additional, new MutableFloatRaster(values.getWidth(), values.getHeight()));
    }

    @Override
    public MutableFloatRaster applyTo(FloatRaster values, FloatRaster additional, MutableFloatRaster result) {
        // All three rasters must share width and height, because value, additional and result
        // cells are paired by the same flat index. Any mismatch aborts before anything is written.
        if (values.getWidth() != additional.getWidth() || values.getHeight() != additional.getHeight()
                || values.getWidth() != result.getWidth() || values.getHeight() != result.getHeight()) {
            throw new IllegalArgumentException("the dimensions of the rasters differ from another");
        }

        for (int i = 0; i < values.getSize(); i++) {
            result.set(i, applyTo(values.get(i), additional.get(i)));
        }
        return result;
    }

    protected abstract float applyTo(float value, float additional);
}
