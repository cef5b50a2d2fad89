/*
 * Holds a width by height grid of boolean cells in a flat array that set writes in place. The
 * three-argument constructor keeps the caller's array rather than copying it, so writes through
 * either reference show in both. getMutableInstance clones the array, while getImmutableInstance
 * hands it to ImmutableBinaryRaster, whose constructor clones it. Serialization goes through a
 * proxy of width, height and values that rebuilds the raster with the three-argument constructor.
 */
package de.dramerex.robotics.raster;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;

public class MutableBinaryRaster extends BinaryRaster implements Serializable {

    private static final long serialVersionUID = 6285581862297449244L;
    private final boolean[] values;

    public MutableBinaryRaster(int width, int height) {
        // Java fills the new array with false, so every cell starts unset.
        this(width, height, new boolean[width * height]);
    }

    public MutableBinaryRaster(int width, int height, boolean[] values) {
        super(width, height);

        // One entry per cell is required: a 4 by 3 raster needs exactly 12 values.
        if(values.length != (width * height)) {
            throw new IllegalArgumentException("amount of values mismatches width and height: " + values.length);
        }

        // Stored as given, so the caller still shares it.
        this.values = values;
    }

    @Override
    public boolean get(int index) {
        return this.values[index];
    }

    public void set(int index, boolean value) {
        this.values[index] = value;
    }

    public void set(int x, int y, boolean value) {
        // Turns the coordinates into a flat index with the inherited getIndex, then writes through
        // the index form.
        this.set(this.getIndex(x, y), value);
    }

    @Override
    public ImmutableBinaryRaster getImmutableInstance() {
        // The new raster clones the array, so later set calls here do not reach it.
        return new ImmutableBinaryRaster(this.width, this.height, this.values);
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
        // The exact type is required, so an ImmutableBinaryRaster with the same cells is never
        // equal.
        if(!(obj instanceof MutableBinaryRaster))
            return false;

        final MutableBinaryRaster other = (MutableBinaryRaster)obj;
        // Reached only after super.equals and the type check pass; cells are then compared element
        // by element.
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
        return String.format("MutableBinaryRaster(%d x %d)", this.width, this.height);
    }

    // Instance of proxy class required for serialization
    private void readObject(ObjectInputStream s) throws InvalidObjectException {
        // A stream that names this class directly instead of the proxy is refused, so deserialized
        // rasters are built only through the proxy.
        throw new InvalidObjectException("proxy required");
    }

    private Object writeReplace() {
        return new SerializationProxy(this);
    }

    private static class SerializationProxy implements Serializable {

        private static final long serialVersionUID = 4154723829195769048L;
        private final int width, height;
        private final boolean[] values;

        public SerializationProxy(MutableBinaryRaster raster) {
            this.width = raster.width;
            this.height = raster.height;
            this.values = raster.values;
        }

        private Object readResolve() {
            // Wraps the array read from the stream without copying it, after the constructor
            // checks its length.
            return new MutableBinaryRaster(this.width, this.height, this.values);
        }
    }
}
