/*
 * Composite processor that owns sub-processors and containers, both registered only while stopped.
 * Starting clears every container and then starts the sub-processors in the order they were added.
 * Stopping stops them in reverse order and then marks itself stopped.
 */
package de.dramerex.robotics.processor;

import de.dramerex.robotics.Container;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SuperProcessor extends AbstractProcessor {

	private static final Logger log = LoggerFactory
			.getLogger(SuperProcessor.class);

	private Set<Container> containers;
	private List<Processor> processors;

	public SuperProcessor(String name) {
		super(name);

		containers = new HashSet<>();
		processors = new ArrayList<>();
	}

	public <C extends Container> C addContainer(C container) {
		if (isRunning()) {
			throw new IllegalStateException(
					"Container can't be added when the super-processor is running");
		}
		// Set: adding a container equal to one already registered keeps only one entry.
		containers.add(container);
		return container;
	}

	public <P extends Processor> P addProcessor(P processor) {
		if (isRunning()) {
			throw new IllegalStateException(
					"Sub-processor can't be added when the super-processor is running");
		}

		// A processor can belong to only one super-processor; setParent below makes this check
		// fail for any later parent.
		if (processor.getParent() != null) {
			throw new IllegalArgumentException(
					"Sub-processor does already have a parent");
		}

		processor.setParent(this);
		processors.add(processor);
		fireProcessorAdded(processor);

		return processor;
	}

	@Override
	public List<Processor> getProcessors() {
		return Collections.unmodifiableList(processors);
	}

	@Override
	public synchronized void start() {
		if (!isRunning()) {
			super.start();

			for (Container container : containers) {
				container.clear();
			}

			// A sub-processor that fails to start is logged and skipped; the rest still start and
			// this processor stays marked running.
			for (Processor processor : processors) {
				try {
					log.debug("Starting {}...", processor);
					processor.start();
					log.debug("Started {}", processor);
				}
				catch (Exception exc) {
					log.warn("Could not start processor " + processor, exc);
				}
			}
		}
	}

	@Override
	public synchronized void stop() {
		if (isRunning()) {
			// Iterating from the end stops sub-processors in reverse start order, e.g. A, B, C
			// started are stopped as C, B, A.
			ListIterator<Processor> iter = processors
					.listIterator(processors.size());

			while (iter.hasPrevious()) {
				Processor processor = iter.previous();
				try {
					log.debug("Stopping {}...", processor);
					processor.stop();
					log.debug("Stopped {}", processor);
				}
				catch (Exception exc) {
					log.warn("Exception while stopping processor " + processor,
							exc);
				}
			}

			super.stop();
		}
	}

}
