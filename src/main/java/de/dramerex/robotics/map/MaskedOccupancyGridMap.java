/*
 * Pairs a wrapped occupancy grid map with a BinaryGrid mask that marks cells independently of
 * their occupancy. Occupancy queries go to the wrapped map through the decorator base. Mask reads
 * and writes go to the BinaryGrid, and every mask write is followed by an extend call covering the
 * touched cell or rectangle. When a region is copied in from another masked map, its mask bits are
 * copied first and then the occupancy values. Copying duplicates both the wrapped map and the
 * mask.
 */
package de.dramerex.robotics.map;

import de.dramerex.robotics.datagrid.BinaryGrid;
import de.dramerex.robotics.datagrid.ChangingBinaryGridCellOperation;
import de.dramerex.robotics.datagrid.DataGridBuilder;
import de.dramerex.robotics.datagrid.PreservingBinaryGridCellOperation;

public class MaskedOccupancyGridMap<M extends OccupancyGridMap> extends OccupancyGridMapDecorator<M> {
	private BinaryGrid mask;
	
	public MaskedOccupancyGridMap(M wrapped) {
		this(wrapped, false);
	}
	
	public MaskedOccupancyGridMap(M wrapped, boolean dynamic) {
		// The default mask takes the wrapped map's bounds as they are at construction time, and
		// the dynamic flag is passed through to the grid builder unchanged.
		this(
			wrapped, 
			DataGridBuilder
				.bounds(wrapped.getFirstRow(), wrapped.getFirstColumn(), wrapped.getLastRow(), wrapped.getLastColumn())
				.dynamic(dynamic)
				.buildBinary()
		);
	}
	
	public MaskedOccupancyGridMap(M wrapped, BinaryGrid mask) {
		super(wrapped);
		
		// Rejecting null here keeps isMasked and traverse from failing later on a missing mask.
		if (mask == null) throw new NullPointerException("mask must not be null");
		
		this.mask = mask;
	}
	
	@SuppressWarnings("unchecked")
	public MaskedOccupancyGridMap(MaskedOccupancyGridMap<M> map) {
		// copy() is declared to return OccupancyGridMap, so the cast back to M is unchecked; the
		// mask gets its own copy so the two maps do not share mask cells.
		super((M)map.getWrapped().copy());
		
		this.mask = map.mask.copy();
	}
	
	@Override
	public final GridMapRegion changeRegion(OccupancyGridMap map, final GridMapRegion region) {
		// Mask bits from a masked source are copied before the occupancy values, and the returned
		// region always comes from the base class.
		if (map instanceof MaskedOccupancyGridMap<?>) {
			changeMaskedRegion((MaskedOccupancyGridMap<?>)map, region);
		}
		
		return super.changeRegion(map, region);
	}
	
	public final GridMapRegion changeMaskedRegion(final MaskedOccupancyGridMap<?> map, final GridMapRegion region) {
		// Each mask cell in the region is overwritten with the source map's mask value at the same
		// row and column, so cells the source does not mask are cleared here.
		traverse(new ChangingMaskOperation() {
			@Override
			public boolean process(int row, int col, boolean masked) {
				return map.isMasked(row, col);
			}
		}, region.getFirstRow(), region.getFirstColumn(), region.getLastRow(), region.getLastColumn());
		
		return region;
	}

	public final BinaryGrid getMask() {
		return mask;
	}
	
	public boolean isMasked(int row, int col) {
		return mask.get(row, col);
	}

	public boolean isMasked(double x, double y) {
		Coordinates coordinates = getMapCoordinates(x, y);
		return isMasked(coordinates.getRow(), coordinates.getColumn());
	}

	public void setMasked(int row, int col, boolean masked) {
		this.mask.set(row, col, masked);
		// The mask is written first and extend follows with the same cell.
		extend(row, col);
	}
	
	public void setMasked(double x, double y, boolean masked) {
		Coordinates coordinates = getMapCoordinates(x, y);
		setMasked(coordinates.getRow(), coordinates.getColumn(), masked);
	}
	
	public void traverse(final PreservingMaskOperation operation) {
		// The whole-map traversal uses this map's current bounds rather than the mask's own
		// bounds.
		traverse(operation, getFirstRow(), getFirstColumn(), getLastRow(), getLastColumn());
	}
	
	public void traverse(final PreservingMaskOperation operation, int firstRow, int firstCol, int lastRow, int lastCol) {
		mask.traverse(new PreservingBinaryGridCellOperation() {
			@Override
			public void process(int row, int col, boolean value) {
				operation.process(row, col, value);
			}
		}, firstRow, firstCol, lastRow, lastCol);
	}
	
	public void traverse(final ChangingMaskOperation operation) {
		traverse(operation, getFirstRow(), getFirstColumn(), getLastRow(), getLastColumn());
	}

	public void traverse(final ChangingMaskOperation operation, int firstRow, int firstCol, int lastRow, int lastCol) {
		mask.traverse(new ChangingBinaryGridCellOperation() {
			@Override
			public boolean process(int row, int col, boolean value) {
				return operation.process(row, col, value);
			}
		}, firstRow, firstCol, lastRow, lastCol);
		
		// extend is called once with the full requested rectangle after every cell has been
		// processed.
		extend(firstRow, firstCol, lastRow, lastCol);
	}
	
	@Override
	public MaskedOccupancyGridMap<M> copy() {
		return new MaskedOccupancyGridMap<M>(this);
	}
	
	@Override
	public String toString() {
		return String.format("MaskedOccupancyGridMap(%s)", getWrapped());
	}
}
