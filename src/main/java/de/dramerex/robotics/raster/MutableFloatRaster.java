/*
 * Holds a width x height grid of float cells in one flat, row-by-row array that reads and writes
 * go to directly. The constructor keeps the array it is given, so the caller and the raster see
 * each other's writes. getMutableInstance clones the array, while getImmutableInstance passes the
 * same array on. Serialization writes a proxy instead of the raster, and the proxy rebuilds the
 * raster through the constructor.
 */
package de.dramerex.robotics.raster;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;

public class MutableFloatRaster extends FloatRaster implements Serializable {

    private static final long serialVersionUID = -2091560443733289311L;
    /**
     * Kept as passed in, not copied; its length is always width * height, which the constructor
     * checks.
     */
    private final float[] values;

    public MutableFloatRaster(int width, int height) {
        // Java zero-fills the new array, so every cell starts at 0.0f.
        this(width, height, new float[width * height]);
    }

    public MutableFloatRaster(int width, int height, float[] values) {
        super(width, height);

        // A 4 x 3 raster needs exactly 12 values, so passing 11 or 13 throws.
        if(values.length != (width * height)) {
            throw new IllegalArgumentException("amount of values mismatches width and height: " + values.length);
        }

        this.values = values;
    }

    @Override
    public float get(int index) {
        return this.values[index];
    }

    public void set(int index, float value) {
        this.values[index] = value;
    }

    /**
     * The index is y * width + x with no bounds check, so in a 4 x 3 raster (4, 0) writes index 4,
     * the cell (0, 1); only indexes past the array throw.
     */
    public void set(int x, int y, float value) {
        this.set(this.getIndex(x, y), value);
    }

    @Override
    public void copyTo(float[] destination) {
        // The destination needs at least getSize() cells, or arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(this.values, 0, destination, 0, this.values.length);
    }

    /**
     * Returns the backing array itself. Writes through it change the raster, and
     * FloatRaster.copyTo relies on that.
     */
    public float[] getValues() {
        return this.values;
    }

    @Override
    public ImmutableFloatRaster getImmutableInstance() {
        return new ImmutableFloatRaster(this.width, this.height, this.values);
    }

    @Override
    public MutableFloatRaster getMutableInstance() {
        // The clone decouples the copy, so writes to either raster leave the other unchanged.
        return new MutableFloatRaster(this.width, this.height, this.values.clone());
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj)
            return true;
        if(!super.equals(obj))
            return false;
        // The exact type is required, so an ImmutableFloatRaster with the same cells is never
        // equal.
        if(!(obj instanceof MutableFloatRaster))
            return false;

        final MutableFloatRaster other = (MutableFloatRaster)obj;
        return Arrays.equals(this.values, other.values);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Mixes the dimensions with the cell contents, matching what equals compares.
        result = prime * result + Arrays.hashCode(this.values);
        return result;
    }

    @Override
    public String toString() {
        return String.format("MutableFloatRaster(%d x %d)", this.width, this.height);
    }

    // Instance of proxy class required for serialization
    private void readObject(ObjectInputStream s) throws InvalidObjectException {
        // Rejects a stream that holds the raster itself, so deserialized instances only come
        // through the proxy.
        throw new InvalidObjectException("proxy required");
    }

    private Object writeReplace() {
        return new SerializationProxy(this);
    }

    private static class SerializationProxy implements Serializable {

        private static final long serialVersionUID = -5476589768152544758L;
        private final int width, height;
        private final float[] values;

        public SerializationProxy(MutableFloatRaster raster) {
            this.width = raster.width;
            this.height = raster.height;
            this.values = raster.values;
        }

        private Object readResolve() {
            // Going through the constructor reruns the length check, so a stream whose values do
            // not fit its dimensions throws IllegalArgumentException.
            return new MutableFloatRaster(this.width, this.height, this.values);
        }
    }
}
