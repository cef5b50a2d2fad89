/*
 * Wraps another occupancy grid map and hands each occupancy query, update, region copy and
 * traversal straight to the map returned by getWrapped(), returning its result unchanged.
 * Subclasses override only the calls whose behaviour they alter. Each forward is independent: the
 * row/column and x/y overloads do not route through each other, so overriding one overload leaves
 * its sibling still going directly to the wrapped map.
 */
package de.dramerex.robotics.map;

/**
 * M fixes the wrapped map's type, so subclasses can reach its own methods through getWrapped()
 * without casting.
 */
public abstract class OccupancyGridMapDecorator<M extends OccupancyGridMap>
    extends GridMapDecorator<M>
    implements OccupancyGridMap {

    /**
     * The wrapped map is held by GridMapDecorator; every method below reads it back through
     * getWrapped() on each call.
     */
    public OccupancyGridMapDecorator(M wrapped) {
        super(wrapped);
    }

    @Override
    public boolean isOccupied(int row, int col) {
        return getWrapped().isOccupied(row, col);
    }

    @Override
    public boolean isOccupied(double x, double y) {
        // The x/y overload goes to the wrapped map's x/y method, not to isOccupied(int, int) here,
        // so a subclass overriding only the row/column version is bypassed for x/y calls.
        return getWrapped().isOccupied(x, y);
    }

    @Override
    public boolean isFree(int row, int col) {
        return getWrapped().isFree(row, col);
    }

    @Override
    public boolean isFree(double x, double y) {
        return getWrapped().isFree(x, y);
    }

    @Override
    public boolean isUnknown(int row, int col) {
        return getWrapped().isUnknown(row, col);
    }

    @Override
    public boolean isUnknown(double x, double y) {
        return getWrapped().isUnknown(x, y);
    }

    @Override
    public double getOccupancy(int row, int col) {
        return getWrapped().getOccupancy(row, col);
    }

    @Override
    public double getOccupancy(double x, double y) {
        return getWrapped().getOccupancy(x, y);
    }

    @Override
    public double getLogOddsRatio(int row, int col) {
        return getWrapped().getLogOddsRatio(row, col);
    }

    @Override
    public double getLogOddsRatio(double x, double y) {
        return getWrapped().getLogOddsRatio(x, y);
    }

    @Override
    public void setOccupied(int row, int col, boolean occupied) {
        // Writes reach the wrapped map directly; a subclass that must block or record writes has
        // to override both overloads of each setter.
        getWrapped().setOccupied(row, col, occupied);

    }

    @Override
    public void setOccupied(double x, double y, boolean occupied) {
        getWrapped().setOccupied(x, y, occupied);
    }

    @Override
    public void setOccupancy(int row, int col, double occupancy) {
        getWrapped().setOccupancy(row, col, occupancy);
    }

    @Override
    public void setOccupancy(double x, double y, double occupancy) {
        getWrapped().setOccupancy(x, y, occupancy);
    }

    @Override
    public void setLogOddsRatio(int row, int col, double logOddsRatio) {
        getWrapped().setLogOddsRatio(row, col, logOddsRatio);
    }

    @Override
    public void setLogOddsRatio(double x, double y, double logOddsRatio) {
        getWrapped().setLogOddsRatio(x, y, logOddsRatio);
    }

    @Override
    public GridMapRegion changeRegion(OccupancyGridMap map, GridMapRegion region) {
        // The cells of region are copied from map into the wrapped map, and the wrapped map's
        // returned region is passed back as is.
        return getWrapped().changeRegion(map, region);
    }

    @Override
    public void traverseOccupiedStates(
            PreservingOccupiedStateOperation operation) {
        // The operation is called by the wrapped map's own traversal, so none of this decorator's
        // getters are consulted for the values it receives.
        getWrapped().traverseOccupiedStates(operation);
    }

    @Override
    public void traverseOccupiedStates(
            PreservingOccupiedStateOperation operation, int firstRow,
            int firstCol, int lastRow, int lastCol) {
        // The bounds are passed on without clipping; how out-of-range bounds are handled depends
        // on the wrapped map.
        getWrapped().traverseOccupiedStates(operation, firstRow, firstCol, lastRow, lastCol);
    }

    @Override
    public void traverseOccupiedStates(
            ChangingOccupiedStateOperation operation) {
        // Values changed by a changing operation are stored in the wrapped map without passing
        // through this decorator's setters.
        getWrapped().traverseOccupiedStates(operation);
    }

    @Override
    public void traverseOccupiedStates(
            ChangingOccupiedStateOperation operation, int firstRow,
            int firstCol, int lastRow, int lastCol) {
        getWrapped().traverseOccupiedStates(operation, firstRow, firstCol, lastRow, lastCol);
    }

    @Override
    public void traverseOccupancies(
            PreservingOccupancyOperation operation) {
        getWrapped().traverseOccupancies(operation);
    }

    @Override
    public void traverseOccupancies(
            PreservingOccupancyOperation operation, int firstRow,
            int firstCol, int lastRow, int lastCol) {
        getWrapped().traverseOccupancies(operation, firstRow, firstCol, lastRow, lastCol);
    }

    @Override
    public void traverseOccupancies(
            ChangingOccupancyOperation operation) {
        getWrapped().traverseOccupancies(operation);
    }

    @Override
    public void traverseOccupancies(
            ChangingOccupancyOperation operation, int firstRow,
            int firstCol, int lastRow, int lastCol) {
        getWrapped().traverseOccupancies(operation, firstRow, firstCol, lastRow, lastCol);
    }

    @Override
    public void traverseLogOddsRatios(
            PreservingLogOddsRatioOperation operation) {
        getWrapped().traverseLogOddsRatios(operation);
    }

    @Override
    public void traverseLogOddsRatios(
            PreservingLogOddsRatioOperation operation, int firstRow,
            int firstCol, int lastRow, int lastCol) {
        getWrapped().traverseLogOddsRatios(operation, firstRow, firstCol, lastRow, lastCol);
    }

    @Override
    public void traverseLogOddsRatios(
            ChangingLogOddsRatioOperation operation) {
        getWrapped().traverseLogOddsRatios(operation);
    }

    @Override
    public void traverseLogOddsRatios(
            ChangingLogOddsRatioOperation operation, int firstRow,
            int firstCol, int lastRow, int lastCol) {
        // Log odds ratio traversals follow the same pattern: the operation sees the wrapped map's
        // stored values, and changes bypass any setter overrides.
        getWrapped().traverseLogOddsRatios(operation, firstRow, firstCol, lastRow, lastCol);
    }
}
