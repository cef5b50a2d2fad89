/*
 * Holds a width by height grid of double cells in a flat array that set writes in place. The
 * three-argument constructor and getValues both share the backing array with the caller instead of
 * copying it, so writes through either side show in the other. getMutableInstance clones the
 * array, and copyTo copies every cell into a caller's array. Serialization goes through a proxy of
 * width, height and values that rebuilds the raster with the three-argument constructor.
 */
package de.dramerex.robotics.raster;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;

public class MutableDoubleRaster extends DoubleRaster implements Serializable {

    private static final long serialVersionUID = -1998614471306235718L;
    private final double[] values;

    public MutableDoubleRaster(int width, int height) {
        // Java zero-fills the new array, so every cell starts at 0.0.
        this(width, height, new double[width * height]);
    }

    public MutableDoubleRaster(int width, int height, double[] values) {
        super(width, height);

        if(values.length != (width * height)) {
            // One entry per cell is required: a 5 by 2 raster needs exactly 10 values.
            throw new IllegalArgumentException("amount of values mismatches width and height: " + values.length);
        }

        // Stored as given, so the caller still shares it.
        this.values = values;
    }

    @Override
    public double get(int index) {
        return this.values[index];
    }

    public void set(int index, double value) {
        this.values[index] = value;
    }

    public void set(int x, int y, double value) {
        this.set(this.getIndex(x, y), value);
    }

    @Override
    public void copyTo(double[] destination) {
        // Copies the cells in index order; the destination must hold at least width times height
        // entries, or System.arraycopy throws IndexOutOfBoundsException.
        System.arraycopy(this.values, 0, destination, 0, this.values.length);
    }

    /**
     * Returns the backing array itself. Writes through it change the raster, and
     * DoubleRaster.copyTo relies on that.
     */
    public double[] getValues() {
        return this.values;
    }

    @Override
    public ImmutableDoubleRaster getImmutableInstance() {
        // Passes the backing array itself to the new raster.
        return new ImmutableDoubleRaster(this.width, this.height, this.values);
    }

    @Override
    public MutableDoubleRaster getMutableInstance() {
        // Clones, so writes to the returned raster leave this one unchanged.
        return new MutableDoubleRaster(this.width, this.height, this.values.clone());
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj)
            return true;
        if(!super.equals(obj))
            return false;
        // The exact type is required, so an ImmutableDoubleRaster with the same cells is never
        // equal.
        if(!(obj instanceof MutableDoubleRaster))
            return false;

        final MutableDoubleRaster other = (MutableDoubleRaster)obj;
        // Arrays.equals compares the bits of each double, so two NaN cells count as equal while
        // 0.0 and -0.0 differ.
        return Arrays.equals(this.values, other.values);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Arrays.hashCode hashes the same bits, which keeps equal rasters at equal hash codes, NaN
        // cells included.
        result = prime * result + Arrays.hashCode(this.values);
        return result;
    }

    @Override
    public String toString() {
        return String.format("MutableDoubleRaster(%d x %d)", this.width, this.height);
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

        private static final long serialVersionUID = 2240948900077772528L;
        private final int width, height;
        private final double[] values;

        public SerializationProxy(MutableDoubleRaster raster) {
            this.width = raster.width;
            this.height = raster.height;
            this.values = raster.values;
        }

        private Object readResolve() {
            // Wraps the array read from the stream without copying it, after the constructor
            // checks its length.
            return new MutableDoubleRaster(this.width, this.height, this.values);
        }
    }
}
