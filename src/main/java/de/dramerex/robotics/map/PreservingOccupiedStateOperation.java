package de.dramerex.robotics.map;

/**
 * The occupancy parameter is a boolean, not a ratio, here.
 */
public interface PreservingOccupiedStateOperation {

    /**
     * Processes an occupied state of a map with preserved occupancy ratio.
     *
     * @param row the row of the occupancy
     * @param col the column of the occupancy
     * @param occupied the occupied state
     * @param occupancy the occupancy
     */
    void process(int row, int col, boolean occupied, boolean occupancy);
}
