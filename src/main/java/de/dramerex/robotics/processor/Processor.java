package de.dramerex.robotics.processor;

import java.util.List;

/**
 * A unit with a start/stop life cycle that can be nested under a SuperProcessor. The
 * implementations here make start and stop idempotent: calling either in the state it would
 * produce does nothing and notifies no observer. SuperProcessor sets the parent when a processor
 * is added and refuses one that already has a parent.
 */
public interface Processor {

	/**
	 * Returns the name of this {@code Processor}.
	 *
	 * @return the processor's name
	 */
	public String getName();

	/**
	 * Sets the given {@code Processor} as the parent of this {@code Processor}.
	 * The parent should be set when this {@code Processor} is added to a super
	 * {@code Processor}.
	 *
	 * @param parent
	 */
	public void setParent(Processor parent);

	/**
	 * Checks if this {@code Processor} is root. A {@code Processor} is root if
	 * it does not have a parent {@code Processor}.
	 *
	 * @return {@code true} if this {@code Processor} has no parent,
	 *         {@code false} otherwise
	 */
	public boolean isRoot();

	/**
	 * Returns the parent {@code Processor} of this {@code Processor}.
	 *
	 * @return the parent {@code Processor} or {@code null} if this is root
	 */
	public Processor getParent();

	/**
	 * Returns the list of this {@code Processor}'s sub-{@code Processor}s. If
	 * this is no super{@code Processor}, an empty list is returned. The list is
	 * unmodifiable.
	 *
	 * @return the list of sub-{@code Processor}s
	 */
	public List<Processor> getProcessors();

	/**
	 * Starts this {@code Processor}. If this is a super{@code Processor}, all
	 * sub-{@code Processor}s are started too.
	 */
	public void start();

	/**
	 * Stops this {@code Processor}. If this is a super{@code Processor}, all
	 * sub-{@code Processor}s are stopped too.
	 */
	public void stop();

	/**
	 * Checks if this {@code Processor} is started.
	 *
	 * @return {@code true} if this processor is running, {@code false}
	 *         otherwise
	 */
	boolean isRunning();

	/**
	 * Adds an <code>ProcessorObserver</code> to this {@code Processor}.
	 *
	 * @param observer
	 *            the observer to be added, must not be <code>null</code>
	 */
	public void addObserver(ProcessorObserver observer);

	/**
	 * Removes an <code>ProcessorObserver</code> from this
	 * {@code Processor}.
	 *
	 * @param observer
	 *            the observer to be removed, must not be <code>null</code>
	 */
	public void removeObserver(ProcessorObserver observer);

}
