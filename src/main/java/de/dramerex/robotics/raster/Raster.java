package de.dramerex.robotics.raster;

/**
 * Base of all rasters: a width x height grid of cells stored row by row. A cell (x, y) lies at the
 * flat index y * width + x, so x counts columns and y counts rows.
 */
public abstract class Raster {

    protected final int width;
    protected final int height;

    public Raster(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    /**
     * The number of cells, width * height.
     */
    public int getSize() {
        return this.width * this.height;
    }

    /**
     * Returns the flat index of cell (x, y), row by row: in a 4 x 3 raster, (1, 2) lies at 9. The
     * coordinates are not checked.
     */
    public int getIndex(int x, int y) {
        return y * this.width + x;
    }

    /**
     * Compares width and height only. Subclasses add their type and cells.
     */
    @Override
    public boolean equals(Object obj) {
        if(this == obj)
            return true;
        if(!(obj instanceof Raster))
            return false;

        final Raster other = (Raster)obj;
        return this.width == other.width && this.height == other.height;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + this.width;
        result = prime * result + this.height;
        return result;
    }
}
