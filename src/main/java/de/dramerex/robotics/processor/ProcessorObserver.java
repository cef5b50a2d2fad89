/*
 * Callback interface for a processor's start and stop transitions and its sub-processor additions
 * and removals.
 */
package de.dramerex.robotics.processor;

public interface ProcessorObserver {

	public void processorStarted(Processor processor);
	public void processorStopped(Processor processor);
	public void subProcessorAdded(Processor superProcessor, Processor subProcessor);
	public void subProcessorRemoved(Processor superProcessor, Processor subProcessor);
}
