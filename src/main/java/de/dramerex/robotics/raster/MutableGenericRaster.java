/*
 * Mutable raster of T objects whose T[] constructor adopts the given array without copying and
 * whose getValues exposes it live, so writes through set, through the returned array or through
 * the caller's original array all show in reads and iteration. getImmutableInstance passes that
 * array to the immutable constructor, which copies it, and getMutableInstance passes a clone.
 * Serialization swaps in a nested proxy whose readResolve rebuilds through the checking array
 * constructor.
 */
package de.dramerex.robotics.raster;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class MutableGenericRaster<T> extends GenericRaster<T> implements Serializable {

    private static final long serialVersionUID = 5048227672874208334L;

    private final T[] values;

    @SuppressWarnings("unchecked")
    public MutableGenericRaster(int width, int height) {
        // Every cell starts as null.
        this(width, height, (T[])(new Object[width * height]));
    }

    public MutableGenericRaster(int width, int height, List<T> values) {
        super(width, height);

        if(values.size() != (width * height)) {
            // A 2x3 raster needs exactly 6 elements.
            throw new IllegalArgumentException("amount of values mismatches width and height: " + values.size());
        }

        // List.toArray gives a new array, so the list and the raster do not share storage
        // afterwards.
        this.values = (T[]) values.toArray();
    }

    public MutableGenericRaster(int width, int height, T[] values) {
        super(width, height);

        if(values.length != (width * height)) {
            throw new IllegalArgumentException("amount of values mismatches width and height: " + values.length);
        }

        // The caller's array is kept as is, so it and this raster see each other's writes.
        this.values = values;
    }

    @Override
    public T get(int index) {
        return this.values[index];
    }

    public void set(int index, T value) {
        // An index outside 0 to width*height-1 throws ArrayIndexOutOfBoundsException from the
        // array access.
        this.values[index] = value;
    }

    public void set(int x, int y, T value) {
        this.set(this.getIndex(x, y), value);
    }

    public T[] getValues() {
        // Returns the backing array itself, which copyTo(MutableGenericRaster) on a source writes
        // into.
        return this.values;
    }

    @Override
    public void copyTo(T[] destination) {
        System.arraycopy(this.values, 0, destination, 0, this.values.length);
    }

    @Override
    public Iterator<T> iterator() {
        return new RasterIterator();
    }

    @Override
    public ImmutableGenericRaster<T> getImmutableInstance() {
        // The immutable constructor clones this array, so later set calls do not change the
        // snapshot.
        return new ImmutableGenericRaster<T>(this.width, this.height, this.values);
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
        if(!(obj instanceof MutableGenericRaster<?>))
            return false;

        final MutableGenericRaster<?> other = (MutableGenericRaster<?>)obj;
        // Compared on current cell contents, so the result can change after set calls; hashCode
        // follows the same contents.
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
        return String.format("MutableGenericRaster(%d x %d)", this.width, this.height);
    }

    private class RasterIterator implements Iterator<T> {

        private int index;

        @Override
        public boolean hasNext() {
            // Reads the live array, so cells set ahead of the current position during iteration
            // are seen.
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

        private static final long serialVersionUID = 4508040600950951930L;
        private final int width, height;
        private final T[] values;

        public SerializationProxy(MutableGenericRaster<T> raster) {
            this.width = raster.width;
            this.height = raster.height;
            this.values = raster.values;
        }

        private Object readResolve() {
            // The deserialized array is adopted directly by the array constructor after its length
            // is checked.
            return new MutableGenericRaster<T>(this.width, this.height, this.values);
        }
    }
}
