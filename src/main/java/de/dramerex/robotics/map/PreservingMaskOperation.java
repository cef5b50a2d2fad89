package de.dramerex.robotics.map;

/**
 * Traversal callback that only reads each cell's masked flag.
 */
public interface PreservingMaskOperation {

    /**
     * Process a state of a masked cell with preserved masked state.
     * 
     * @param row the row of the masked cell
     * @param col the column of the masked cell
     * @param masked the masked state
     */
    void process(int row, int col, boolean masked);
}
