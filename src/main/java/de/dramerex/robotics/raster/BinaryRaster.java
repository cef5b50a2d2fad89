/*
 * Abstract base for rasters of boolean cells that exposes only reads: the (x, y) accessor maps
 * coordinates to a flat index with getIndex and defers to the subclass's index lookup.
 */
package de.dramerex.robotics.raster;

import java.io.Serializable;

public abstract class BinaryRaster extends Raster implements Serializable {

    private static final long serialVersionUID = 3261298586509667918L;

    public BinaryRaster(int width, int height) {
        super(width, height);
    }

    public boolean get(int x, int y) {
        return get(this.getIndex(x, y));
    }

    public abstract boolean get(int index);

    public abstract ImmutableBinaryRaster getImmutableInstance();

    public abstract MutableBinaryRaster getMutableInstance();
}
