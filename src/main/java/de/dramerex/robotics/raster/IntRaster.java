/*
 * Abstract base for rasters of int cells: subclasses supply storage, index reads and array
 * copying, while this class adds coordinate reads and a size-checked copy into a mutable raster.
 */
package de.dramerex.robotics.raster;

import java.io.Serializable;

public abstract class IntRaster extends Raster implements Serializable {

    private static final long serialVersionUID = -397629115049407372L;

    public IntRaster(int width, int height) {
        super(width, height);
    }

    public int get(int x, int y) {
        return this.get(this.getIndex(x, y));
    }

    public abstract int get(int index);
    public abstract void copyTo(int[] destination);

    public void copyTo(MutableIntRaster destination) {
        // Width and height must both match, so a 3x4 source into a 4x3 destination is rejected
        // even though both hold 12 cells.
        if (destination.getWidth() != this.width || destination.getHeight() != this.height) {
            throw new IllegalArgumentException("size mismatch between source and destination raster: " + this.width + "x" + this.height + " != " + destination.getWidth() + "x" + destination.getHeight());
        }
        this.copyTo(destination.getValues());
    }

    public abstract ImmutableIntRaster getImmutableInstance();

    public abstract MutableIntRaster getMutableInstance();
}
