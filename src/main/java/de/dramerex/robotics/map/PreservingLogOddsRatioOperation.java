package de.dramerex.robotics.map;

/**
 * Traversal callback that returns nothing, so each log odds ratio is only read.
 */
public interface PreservingLogOddsRatioOperation {

    /**
     * Processes a log odds ratio in an {@link OccupancyGridMap} occupancy grid.
     * 
     * @param row the row of the log odds ratio
     * @param col the column of the log odds ratio
     * @param logOddsRatio the log odds ratio
     */
    void process(int row, int col, double logOddsRatio);
}
