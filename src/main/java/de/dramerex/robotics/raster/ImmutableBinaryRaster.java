/*
 * Holds a fixed width by height grid of boolean cells in a flat private array that no method
 * writes after construction. The constructor copies the caller's array and getMutableInstance
 * returns another copy, so neither side can change the other's cells. Serialization goes through a
 * proxy of width, height and values that rebuilds the raster with the public constructor, so read
 * data passes the same length check.
 */
package de.dramerex.robotics.raster;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;

public final class ImmutableBinaryRaster extends BinaryRaster implements Serializable {

    private static final long serialVersionUID = 7164025206418714697L;
    private final boolean[] values;

    public ImmutableBinaryRaster(int width, int height, boolean[] values) {
        super(width, height);

        // One entry per cell is required: a 3 by 2 raster needs exactly 6 values, and any other
        // length is rejected before anything is stored.
        if(values.length != (width * height)) {
            throw new IllegalArgumentException("amount of values mismatches width and height: " + values.length);
        }

        this.values = values.clone();
    }

    @Override
    public boolean get(int index) {
        return this.values[index];
    }

    @Override
    public ImmutableBinaryRaster getImmutableInstance() {
        // No copy is needed, since these cells never change.
        return this;
    }

    @Override
    public MutableBinaryRaster getMutableInstance() {
        return new MutableBinaryRaster(this.width, this.height, this.values.clone());
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj)
            return true;
        if(!super.equals(obj))
            return false;
        if(!(obj instanceof ImmutableBinaryRaster))
            return false;

        final ImmutableBinaryRaster other = (ImmutableBinaryRaster)obj;
        // Cells are compared one by one, so two rasters built from equal arrays are equal although
        // each holds its own copy.
        return Arrays.equals(this.values, other.values);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + Arrays.hashCode(this.values);
        return result;
    }

    @Override
    public String toString() {
        return String.format("ImmutableBinaryRaster(%d x %d)", this.width, this.height);
    }

    // Instance of proxy class required for serialization
    private void readObject(ObjectInputStream s) throws InvalidObjectException {
        // A stream that names this class directly instead of the proxy is refused, so every
        // instance comes through the constructor.
        throw new InvalidObjectException("proxy required");
    }

    private Object writeReplace() {
        return new SerializationProxy(this);
    }

    private static class SerializationProxy implements Serializable {

        private static final long serialVersionUID = 6778299314411685049L;
        private final int width, height;
        private final boolean[] values;

        public SerializationProxy(ImmutableBinaryRaster raster) {
            this.width = raster.width;
            this.height = raster.height;
            this.values = raster.values;
        }

        private Object readResolve() {
            // The constructor clones the array read from the stream and checks its length against
            // width and height.
            return new ImmutableBinaryRaster(this.width, this.height, this.values);
        }
    }
}
