package de.dramerex.robotics.processor;

import de.dramerex.robotics.time.TimeProvider;

import org.jetlang.core.Callback;
import org.jetlang.core.Disposable;
import org.jetlang.fibers.Fiber;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * A processor, which executes operations periodically.
 * </p>
 * <p>
 * The operations are triggered by a subscription to a {@link TimeProvider}. Using an instance of this class can be useful when a task
 * needs to be executed periodically.
 * </p>
 *
 */

public abstract class TimedProcessor extends FiberProcessor {
    /**
     * <p>
     * Defines how new operations should be queued, if the processing time of a previous scheduled operation is smaller than the current
     * time minus the scheduled period.
     * </p>
     *
     */

    public enum QueuingBehavior {
        /**
         * Adds every new operation to the operation queue of the processor and executes it. This setting makes sure that a previous
         * scheduled operation is not discarded. Using this setting might be harmful in case of a slow execution of the operations.
         */

        ADD_AND_EXECUTE,

        /**
         * Drops new operations before adding them to the operation queue of the processor. This value is the default.
         */

        DISCARD_BEFORE_QUEUING,

        /**
         * Drops operations, that are not executed in due time, immediately before their execution.
         */

        DISCARD_BEFORE_EXECUTION
    }

    private static final Logger log = LoggerFactory.getLogger(TimedProcessor.class);

    private TimeProvider timeProvider;
    private int period;
    private QueuingBehavior queuingBehavior = QueuingBehavior.DISCARD_BEFORE_QUEUING;
    private NonRejectingFiber nonRejectingFiber;
    private volatile Disposable subscription;

    /**
     * <p>
     * Constructs a new {@link TimedProcessor} with the <code>name</code>, which executes {@link #onTime(long)} at the intervals of the
     * length <code>period</code> in the times provided by <code>timeProvider</code>. When the processor is started without an existing
     * subscription, a new subscription to <code>timeProvider</code> is created.
     * </p>
     * <p>
     * An instance of {@link TimedProcessor} can also override the methods {@link #onStart(long)} and {@link #onStop(long)}.
     * </p>
     *
     * @param name
     *            the name of the processor.
     * @param timeProvider
     *            the provider of times, in which {@link #onTime(long)} is executed.
     * @param period
     *            the length of the time interval, in which the logic of the processor is executed.
     * @throws NullPointerException
     *             if <code>timeProvider == null</code>.
     * @throws IllegalArgumentException
     *             if <code>period</code> is smaller than <code>0</code>.
     */

    public TimedProcessor(String name, TimeProvider timeProvider, int period) {
        super(name);
        if (timeProvider == null)
            throw new NullPointerException();
        // A period of 0 passes this check.
        if (period < 0)
            throw new IllegalArgumentException("The period must not be negative");
        this.timeProvider = timeProvider;
        this.period = period;
    }

    /**
     * <p>
     * Sets the queuing behavior of this processor to <code>behavior</code>. The queuing behavior defines how new operations should
     * be queued, if the processing time of a previous scheduled operation is older than the current time minus the scheduled period.
     * </p>
     *
     * @param behavior
     *            the queuing behavior of this processor.
     */

    public final void setQueuingBehavior(QueuingBehavior behavior) {
        this.queuingBehavior = behavior;
    }

    /**
     * <p>
     * Returns the <code>timeProvider</code>, which is used by this processor.
     * </p>
     *
     * @return the <code>timeProvider</code>, which is used by this processor.
     */

    public final TimeProvider getTimeProvider() {
        return timeProvider;
    }

    /**
     * <p>
     * Returns the current time.
     * </p>
     * <p>
     * It is equivalent to <code>timeProvider.getTime()</code>, where <code>timeProvider</code> is the value that has been set in the
     * constructor.
     * </p>
     *
     * @return the current time.
     */

    public final long getTime() {
        return timeProvider.getTime();
    }

    /**
     * <p>
     * Returns whether this processor is stopping, which is the case while no subscription to <code>timeProvider</code> exists.
     * </p>
     * <p>
     * Subclasses should check whether this method returns <code>false</code> before every modification of the processor state and return
     * in the times, in which this method returns <code>true</code>.
     * </p>
     *
     * @return whether this processor is stopping.
     */

    protected final boolean isStopping() {
        // Also true before the first start, since the subscription only exists between start and
        // stop.
        return this.subscription == null;
    }

    @Override
    protected final Fiber createFiber() {
        // Evaluated once when the fiber is created; a later setQueuingBehavior call does not
        // change this fiber, only the check in the timer callback.
        boolean preventQueuing = this.queuingBehavior == QueuingBehavior.DISCARD_BEFORE_QUEUING;
        RejectingFiber fiber = new RejectingFiber(super.createFiber(), preventQueuing);
        // Wraps the fiber just created, so both refer to the same underlying fiber; it is replaced
        // whenever a new fiber is created.
        nonRejectingFiber = new NonRejectingFiber(fiber);
        return fiber;
    }

    @Override
    protected RejectingFiber getFiber() {
        // The cast holds because createFiber is final and always returns a RejectingFiber.
        return (RejectingFiber)super.getFiber();
    }

    /**
     * <p>
     * Returns a fiber, which will never reject operations.
     * </p>
     * <p>
     * It wraps the fiber created by {@link #createFiber()}.
     * </p>
     *
     * @return a fiber, which will never reject operations.
     */

    protected final Fiber getNonRejectingFiber() {
        return nonRejectingFiber;
    }

    /**
     * {@inheritDoc}
     */

    @Override
    protected void execute(Runnable command) {
        getFiber().execute(command, true);
    }

    /**
     * <p>
     * Starts the processor by subscribing to <code>timeProvider</code> at the intervals of the length <code>period</code>.
     * </p>
     */

    @Override
    public synchronized void start() {
        super.start();
        // Only one subscription exists at a time; calling start again while subscribed does not
        // add a second one.
        if (subscription == null) {
            subscription = timeProvider.subscribe(getFiber(), new Callback<Long>() {
                /**
                 * {@inheritDoc}
                 */
                @Override
                public void onMessage(Long time) {
                    // Ticks that were already queued when stop disposed the subscription still
                    // arrive here and are ignored.
                    if (isStopping())
                        return;
                    try {
                        // With DISCARD_BEFORE_EXECUTION a tick runs only if it is at most one
                        // period old: with period 100, a tick for time 1000 runs while the current
                        // time is at most 1100 and is skipped after that.
                        if (queuingBehavior != QueuingBehavior.DISCARD_BEFORE_EXECUTION || time + period >= timeProvider.getTime())
                            onTime(time);
                    }
                    catch (Exception exc) {
                        log.error("{}: onTime(long) threw an exception", getName(), exc);
                        // An exception from onTime ends the processor instead of being retried on
                        // the next tick.
                        immediateStop();
                    }
                }
            }, period);
        }
    }

    /**
     * <p>
     * Stops the processor by unsubscribing from <code>timeProvider</code>.
     * </p>
     */

    @Override
    public final synchronized void stop() {
        // The subscription is cleared before super.stop, so isStopping() already returns true
        // for anything that runs during the rest of the shutdown.
        endSubscription();
        super.stop();
    }

    /**
     * Also ends the subscription, so a processor stopped by its own error subscribes again on the
     * next start.
     */
    @Override
    protected synchronized void immediateStop() {
        endSubscription();
        super.immediateStop();
    }

    private void endSubscription() {
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }
    }

    /**
     * {@inheritDoc}
     */

    @Override
    protected final void onStart() {
        onStart(timeProvider.getTime());
    }

    /**
     * {@inheritDoc}
     */

    @Override
    protected final void onStop() {
        onStop(timeProvider.getTime());
    }

    /**
     * <p>
     * Executes startup operations for the start time <code>time</code>.
     * </p>
     * <p>
     * The function does nothing by default.
     * </p>
     *
     * @param time
     *            the time, at which the processor has been started.
     */

    protected void onStart(long time) {

    }

    /**
     * <p>
     * Executes shutdown operations for the stop time <code>time</code>.
     * </p>
     * <p>
     * The function does nothing by default.
     * </p>
     *
     * @param time
     *            the time, at which the processor has been stopped.
     */

    protected void onStop(long time) {

    }

    /**
     * <p>
     * Executes logic of the processor for the time <code>time</code>.
     * </p>
     *
     * @param time
     *            the execution time of this method.
     */

    protected abstract void onTime(long time);
}
