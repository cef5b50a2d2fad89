/*
 * Immutable raster of T objects backed by a private flat array whose length must equal width times
 * height; the array slots are copied in, so the raster's cell references never change, though the
 * objects they point to are shared with the caller. Reads and iteration go straight to that array,
 * getMutableInstance hands a clone to a new mutable raster, and serialization swaps in a nested
 * proxy that rebuilds through the checking constructor.
 */
package de.dramerex.robotics.raster;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public final class ImmutableGenericRaster<T> extends GenericRaster<T> implements Serializable {

    private static final long serialVersionUID = 2420459011963221611L;
    private final T[] values;

    public ImmutableGenericRaster(int width, int height, List<T> values) {
        super(width, height);

        if(values.size() != (width * height)) {
            throw new IllegalArgumentException("amount of values mismatches width and height: " + values.size());
        }

        // List.toArray returns a new array, so later changes to the list do not reach this raster.
        this.values = (T[])values.toArray();
    }

    public ImmutableGenericRaster(int width, int height, T[] values) {
        super(width, height);

        // A 2x3 raster needs exactly 6 elements, null slots included.
        if(values.length != (width * height)) {
            throw new IllegalArgumentException("amount of values mismatches width and height: " + values.length);
        }

        this.values = values.clone();
    }

    @Override
    public T get(int index) {
        return this.values[index];
    }

    @Override
    public void copyTo(T[] destination) {
        // arraycopy throws IndexOutOfBoundsException for a shorter destination and
        // ArrayStoreException if a cell does not fit the destination's component type.
        System.arraycopy(this.values, 0, destination, 0, this.values.length);
    }

    @Override
    public Iterator<T> iterator() {
        return new RasterIterator();
    }

    @Override
    public ImmutableGenericRaster<T> getImmutableInstance() {
        return this;
    }

    @Override
    public MutableGenericRaster<T> getMutableInstance() {
        return new MutableGenericRaster<T>(this.width, this.height, this.values.clone());
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj)
            return true;
        if(!super.equals(obj))
            return false;
        if(!(obj instanceof ImmutableGenericRaster<?>))
            return false;

        final ImmutableGenericRaster<?> other = (ImmutableGenericRaster<?>)obj;
        // Cells are compared pairwise with equals, with null matching only null.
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
        return String.format("ImmutableGenericRaster(%d x %d)", this.width, this.height);
    }

    private class RasterIterator implements Iterator<T> {

        /**
         * Starts at 0 and walks the whole array in index order; each iterator keeps its own
         * position.
         */
        private int index;

        @Override
        public boolean hasNext() {
            if(this.index < values.length)
                return true;
            
            return false;
        }

        @Override
        public T next() {
            if(!this.hasNext())
                throw new NoSuchElementException();

            return values[index++];
        }

        @Override
        public void remove() {
            // Removal is refused, keeping the cell count fixed.
            throw new UnsupportedOperationException();
        }
    }

    // Instance of proxy class required for serialization
    private void readObject(ObjectInputStream s) throws InvalidObjectException {
        throw new InvalidObjectException("proxy required");
    }

    private Object writeReplace() {
        return new SerializationProxy<T>(this);
    }

    private static class SerializationProxy<T> implements Serializable {

        private static final long serialVersionUID = -4914765090475816202L;
        private final int width, height;
        private final T[] values;

        public SerializationProxy(ImmutableGenericRaster<T> raster) {
            this.width = raster.width;
            this.height = raster.height;
            this.values = raster.values;
        }

        private Object readResolve() {
            // Rebuilding through the constructor reruns the length check and clones the array
            // again.
            return new ImmutableGenericRaster<T>(this.width, this.height, this.values);
        }
    }
}
