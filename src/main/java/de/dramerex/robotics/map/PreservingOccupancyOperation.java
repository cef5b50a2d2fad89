package de.dramerex.robotics.map;

/**
 * Traversal callback that only reads each cell's occupancy value.
 */
public interface PreservingOccupancyOperation {

    /**
     * Processes an occupancy in an {@link OccupancyGridMap} occupancy grid.
     * 
     * @param row the row of the occupancy
     * @param col the column of the occupancy
     * @param occupancy the occupancy
     */
    void process(int row, int col, double occupancy);
}
