package de.dramerex.robotics.range;

import de.dramerex.robotics.processor.SyncProcessor1;
import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.container.StateContainer;
import de.dramerex.robotics.state.container.StateContainers;
import de.dramerex.robotics.state.container.StateProvider;

/**
 * Filtert Scandaten mit einem {@link RangeScanFilter RangeScanFilter} und
 * stellt sie als {@link RangeScan RangeScan} bereit.
 *
 * @param <S> Subklasse von {@link RangeScan}
 */
public class RangeScanFilterProcessor<S extends RangeScan> extends SyncProcessor1<S>
{

	private final RangeScanFilter<S> filter;
	/**
	 * A single-slot container by default. The constructor that takes a container replaces it after
	 * delegating.
	 */
	private StateContainer<S> filteredScanContainer = StateContainers.single();

	public RangeScanFilterProcessor(String name,
			RangeScanFilter<S> filter)
	{
		super(name);
		this.filter = filter;
	}

	public RangeScanFilterProcessor(String name,
			RangeScanFilter<S> filter,
			StateProvider<S> originalScanProvider)
	{
		super(name, originalScanProvider);
		this.filter = filter;
	}

	public RangeScanFilterProcessor(String name,
			RangeScanFilter<S> filter,
			StateProvider<S> originalScanProvider,
			StateContainer<S> filteredScanContainer)
	{
		this(name, filter, originalScanProvider);
		this.filteredScanContainer = filteredScanContainer;
	}

	public void setOriginalScanProvider(StateProvider<S> originalScanProvider)
	{
		setPrimaryProvider(originalScanProvider);
	}

	/**
	 * Providers returned earlier by getFilteredScanProvider keep pointing at the old container.
	 */
	public void setFilteredScanContainer(StateContainer<S> filteredScanContainer)
	{
		this.filteredScanContainer = filteredScanContainer;
	}

	/**
	 * Gibt die gegenwärtige Quelle der gefilterten Scans des Prozessors zurück.
	 * @return Quelle der Scans im Prozessor
	 * @deprecated use {@link #getFilteredScanProvider()}
	 */
	@Deprecated
	public StateProvider<S> getScanProvider() { return this.filteredScanContainer; }

	/**
	 * Gibt die gegenwärtige Quelle der gefilterten Scans des Prozessors zurück.
	 * @return Quelle der Scans im Prozessor
	 */
	public StateProvider<S> getFilteredScanProvider() {
		return this.filteredScanContainer;
	}

	/**
	 * Empties the output on start so that no filtered scan from a previous run is served.
	 */
	@Override
	protected void onStart() {
		this.filteredScanContainer.clear();
	}

	/**
	 * The filtered scan keeps the original scan's timestamp.
	 */
	@Override
	protected void onData(State<S> scanState) {
		this.filteredScanContainer.add(State.of(scanState.getTime(), this.filter.applyTo(scanState.getData())));
	}
}
