package de.dramerex.robotics.map;

/**
 * The read-only occupied state operation; the cell's occupancy ratio is not passed, only whether
 * it is occupied or free.
 */
public interface PreservingOccupiedStateOperation {

    /**
     * Processes an occupied state of a map, leaving the cell's occupancy unchanged.
     *
     * @param row the row of the occupancy
     * @param col the column of the occupancy
     * @param occupied true if the grid cell is occupied
     * @param free true if the grid cell is free
     */
    void process(int row, int col, boolean occupied, boolean free);
}
