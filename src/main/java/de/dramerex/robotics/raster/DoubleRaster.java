/*
 * Abstract base for rasters of double cells: subclasses supply storage, index reads and array
 * copying, while this class adds coordinate reads and a size-checked copy into a mutable raster.
 */
package de.dramerex.robotics.raster;

import java.io.Serializable;

public abstract class DoubleRaster extends Raster implements Serializable {

    private static final long serialVersionUID = 7178055851548419335L;

    public DoubleRaster(int width, int height) {
        super(width, height);
    }

    public double get(int x, int y) {
        return this.get(this.getIndex(x, y));
    }

    public abstract double get(int index);
    public abstract void copyTo(double[] destination);

    public void copyTo(MutableDoubleRaster destination) {
        // Width and height must both match, so a 3x4 source into a 4x3 destination is rejected
        // even though both hold 12 cells.
        if (destination.getWidth() != this.width || destination.getHeight() != this.height) {
            throw new IllegalArgumentException("size mismatch between source and destination raster: " + this.width + "x" + this.height + " != " + destination.getWidth() + "x" + destination.getHeight());
        }
        this.copyTo(destination.getValues());
    }

    public abstract ImmutableDoubleRaster getImmutableInstance();

    public abstract MutableDoubleRaster getMutableInstance();
}
