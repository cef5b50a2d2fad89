/*
 * Abstract base for rasters of objects of type T that adds iteration to coordinate and index
 * reads; getAll and getNonNull both walk the cells through the subclass's iterator, so they list
 * cells in whatever order it yields.
 */
package de.dramerex.robotics.raster;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;

public abstract class GenericRaster<T> extends Raster implements Iterable<T>, Serializable {

    private static final long serialVersionUID = -4156286502697963720L;

    public GenericRaster(int width, int height) {
        super(width, height);
    }

    public T get(int x, int y) {
        return this.get(this.getIndex(x, y));
    }

    public abstract T get(int index);
    public abstract void copyTo(T[] destination);

    public void copyTo(MutableGenericRaster<T> destination) {
        // Both dimensions must match before the cells are written into the destination's backing
        // array from getValues.
        if (destination.getWidth() != this.width || destination.getHeight() != this.height) {
            throw new IllegalArgumentException("size mismatch between source and destination raster: " + this.width + "x" + this.height + " != " + destination.getWidth() + "x" + destination.getHeight());
        }
        this.copyTo(destination.getValues());
    }

    public abstract ImmutableGenericRaster<T> getImmutableInstance();

    public abstract MutableGenericRaster<T> getMutableInstance();

    public ArrayList<T> getAll() {
        // Presized to getSize(); null cells are kept here, unlike in getNonNull.
        ArrayList<T> list = new ArrayList<T>(this.getSize());
        for(T value : this)
            list.add(value);

        return list;
    }

    public LinkedList<T> getNonNull() {
        LinkedList<T> list = new LinkedList<T>();
        for(T value : this) {
            // Null cells are skipped, so an all-null raster gives an empty list.
            if(value != null)
                list.add(value);
        }

        return list;
    }
}
