/*
 * Base processor that holds a name, an optional parent link, a running flag and a set of
 * observers. start and stop flip the flag under the object's lock and notify every observer only
 * on a real transition, so repeated calls do nothing. Subclasses extend start and stop and call
 * the protected fire methods to report sub-processor changes.
 */
package de.dramerex.robotics.processor;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class AbstractProcessor implements Processor {

	private final String name;
	private Processor parent;
	/**
	 * Volatile so isRunning can read it without taking the lock that start and stop hold.
	 */
	private volatile boolean running;
	/**
	 * Copy-on-write set: notifications iterate a snapshot, so an observer may add or remove
	 * observers while being notified, and adding the same observer twice has no effect.
	 */
	private Set<ProcessorObserver> observers;

	public AbstractProcessor() {
		// anonymous classes have no simple name that could be used as the name
		if (this.getClass().getSimpleName().isEmpty()) {
			throw new IllegalStateException(
					"Anonymous processors must be given a name explicitly");
		}
		name = this.getClass().getSimpleName();
		observers = new CopyOnWriteArraySet<>();
	}

	public AbstractProcessor(String name) {
		if (name == null) {
			throw new NullPointerException("The name must not be null");
		}
		this.name = name;
		observers = new CopyOnWriteArraySet<>();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setParent(Processor parent) {
		this.parent = parent;
	}

	@Override
	public boolean isRoot() {
		return (parent == null) ? true : false;
	}

	@Override
	public Processor getParent() {
		return parent;
	}

	@Override
	public List<Processor> getProcessors() {
		return Collections.emptyList();
	}

	@Override
	public synchronized void start() {
		if (!running) {
			running = true;
			for (ProcessorObserver observer : observers) {
				observer.processorStarted(this);
			}
		}
	}

	@Override
	public synchronized void stop() {
		if (running) {
			running = false;
			for (ProcessorObserver observer : observers) {
				observer.processorStopped(this);
			}
		}
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public void addObserver(ProcessorObserver observer) {
		observers.add(observer);
	}

	@Override
	public void removeObserver(ProcessorObserver observer) {
		observers.remove(observer);
	}

	protected void fireProcessorAdded(Processor processor) {
		for (ProcessorObserver observer : observers) {
			observer.subProcessorAdded(this, processor);
		}
	}

	protected void fireProcessorRemoved(Processor processor) {
		for (ProcessorObserver observer : observers) {
			observer.subProcessorRemoved(this, processor);
		}
	}

	@Override
	public String toString() {
		return getName();
	}

}
