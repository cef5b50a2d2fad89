/*
 * Describes a filter neighbourhood as a list of (x, y) offsets around a centre cell at (0, 0), and
 * works out how far the mask reaches in each direction. The constructor scans the offsets once and
 * keeps four extents. Filters such as the median and Gaussian ones use these extents to limit the
 * cells they can process without leaving the raster. Ready-made masks cover lines, a plus,
 * squares, a diamond and a circle-like shape.
 */
package de.dramerex.robotics.raster.filter;

import java.util.Arrays;
import java.util.List;

/**
 * Erstellt eine Nachbarschaft für verschiedene Filterobjekte.
 *
 */
public class FilterMask {

    /**
     * Offsets run only along x, so the left and right extents are 1 and the top and bottom extents
     * stay 0.
     */
    public static final FilterMask LINE_HORIZONTAL_3 = new FilterMask(Arrays.asList(
            new Coordinates(-1, 0),
            new Coordinates(+0, 0),
            new Coordinates(+1, 0)));

    public static final FilterMask LINE_VERTICAL_3 = new FilterMask(Arrays.asList(
            new Coordinates(0, -1),
            new Coordinates(0, +0),
            new Coordinates(0, +1)));

    public static final FilterMask PLUS_3 = new FilterMask(Arrays.asList(
            new Coordinates(-1, 0),
            new Coordinates(0, -1),
            new Coordinates(+0, 0),
            new Coordinates(0, +1),
            new Coordinates(+1, 0)));

    public static final FilterMask SQUARE_3 = new FilterMask(Arrays.asList(
            new Coordinates(-1, -1),
            new Coordinates(-1, +0),
            new Coordinates(-1, +1),
            new Coordinates(0, -1),
            new Coordinates(+0, +0),
            new Coordinates(0, +1),
            new Coordinates(+1, -1),
            new Coordinates(+1, +0),
            new Coordinates(+1, +1)));

    /**
     * The 13 offsets with |x| + |y| at most 2; each extent is 2.
     */
    public static final FilterMask DIAMOND_5 = new FilterMask(Arrays.asList(
            new Coordinates(-2, 0),
            new Coordinates(-1, -1),
            new Coordinates(-1, 0),
            new Coordinates(-1, 1),
            new Coordinates(0, -2),
            new Coordinates(0, -1),
            new Coordinates(+0, 0),
            new Coordinates(0, +1),
            new Coordinates(0, +2),
            new Coordinates(+1, -1),
            new Coordinates(+1, +0),
            new Coordinates(+1, +1),
            new Coordinates(+2, +0)));

    /**
     * The 5 by 5 square without its four corners, giving 21 offsets; each extent is 2.
     */
    public static final FilterMask CIRCLE_5 = new FilterMask(Arrays.asList(
            new Coordinates(-2, -1),
            new Coordinates(-2, +0),
            new Coordinates(-2, +1),
            new Coordinates(-1, -2),
            new Coordinates(-1, -1),
            new Coordinates(-1, +0),
            new Coordinates(-1, +1),
            new Coordinates(-1, +2),
            new Coordinates(0, -2),
            new Coordinates(0, -1),
            new Coordinates(+0, +0),
            new Coordinates(0, +1),
            new Coordinates(0, +2),
            new Coordinates(+1, -2),
            new Coordinates(+1, -1),
            new Coordinates(+1, +0),
            new Coordinates(+1, +1),
            new Coordinates(+1, +2),
            new Coordinates(+2, -1),
            new Coordinates(+2, +0),
            new Coordinates(+2, +1)));

    public static final FilterMask SQUARE_5 = new FilterMask(Arrays.asList(
            new Coordinates(-2, -2),
            new Coordinates(-2, -1),
            new Coordinates(-2, +0),
            new Coordinates(-2, +1),
            new Coordinates(-2, +2),
            new Coordinates(-1, -2),
            new Coordinates(-1, -1),
            new Coordinates(-1, +0),
            new Coordinates(-1, +1),
            new Coordinates(-1, +2),
            new Coordinates(0, -2),
            new Coordinates(0, -1),
            new Coordinates(+0, +0),
            new Coordinates(0, +1),
            new Coordinates(0, +2),
            new Coordinates(+1, -2),
            new Coordinates(+1, -1),
            new Coordinates(+1, +0),
            new Coordinates(+1, +1),
            new Coordinates(+1, +2),
            new Coordinates(+2, -2),
            new Coordinates(+2, -1),
            new Coordinates(+2, +0),
            new Coordinates(+2, +1),
            new Coordinates(+2, +2)));

    /**
     * Kept as passed in and indexed by position, so its order fixes the order of neighbour values
     * and of the Gaussian filter's per-offset weights.
     */
    private List<Coordinates> neighborhood;

    /**
     * Extents count the cells reached beyond the centre. They start at 0 and only grow, so they
     * are never negative, and an empty neighbourhood leaves all four at 0.
     */
    private int leftExtent;
    private int rightExtent;
    private int topExtent;
    private int bottomExtent;

    /**
     * Left comes from the most negative x and top from the most negative y. For SQUARE_3 every
     * offset lies in -1..+1, so each extent becomes 1. A lone offset (3, 0) would give right 3 and
     * left 0, because -3 never beats the initial 0.
     */
    public FilterMask(List<Coordinates> neighborhood) {
        this.neighborhood = neighborhood;
        for (Coordinates offset : neighborhood) {
            leftExtent = Math.max(leftExtent, -offset.getX());
            rightExtent = Math.max(rightExtent, offset.getX());
            topExtent = Math.max(topExtent, -offset.getY());
            bottomExtent = Math.max(bottomExtent, offset.getY());
        }
    }

    public List<Coordinates> getNeighborhood() {
        return neighborhood;
    }

    /**
     * Counts list entries, duplicates included.
     */
    public int getSize() {
        return neighborhood.size();
    }

    public int getLeftExtent() {
        return leftExtent;
    }

    public int getRightExtent() {
        return rightExtent;
    }

    public int getTopExtent() {
        return topExtent;
    }

    public int getBottomExtent() {
        return bottomExtent;
    }

    /**
     * Repräsentiert einen Punkt relativ zum Punkt (0, 0).
     *
     */
    public static final class Coordinates {

        private final int x;
        private final int y;

        public Coordinates(int x, int y) {
            this.x = x;
            this.y = y;
        }
        
        /**
         * @return Gibt die x-Koordinate zurück.
         */
        public int getX() {
            return x;
        }

        /**
         * @return Gibt die y-Koordinate zurück.
         */
        public int getY() {
            return y;
        }

        /**
         * Two coordinates are equal exactly when both x and y match; null or any other type gives
         * false.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof Coordinates)) {
                return false;
            }
            Coordinates other = (Coordinates) obj;
            if (x != other.x || y != other.y) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Combines the components as 31 * (31 + x) + y, so (1, 0) gives 992 and (0, 1) gives
            // 962; this agrees with equals, so equal offsets hash alike.
            final int prime = 31;
            int result = 1;
            result = prime * result + x;
            result = prime * result + y;
            return result;
        }

        @Override
        public String toString() {
            // For example "(-1, 0)".
            return String.format("(%d, %d)", x, y);
        }
    }
}
