package de.dramerex.robotics.processor;

import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.container.StateContainers;
import de.dramerex.robotics.state.container.StateProvider;

import org.jetlang.core.Callback;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * A processor, which follows the Jetlang model and synchronizes up to four types of states.
 * </p>
 * <p>
 * This processor can be used to process the data of at most four different states, which are provided by instances of
 * {@link StateProvider}. These states - called primary, secondary, tertiary and quaternary state - are requested by the processor
 * itself.
 * </p>
 * <p>
 * A request of a quaternary state is only issued after the requested primary, secondary and tertiary states have been received.
 * </p>
 * <p>
 * The burden of deciding, which of the currently published or earlier states of the providers belong to the same event, is put off
 * onto the execution of the request. This design pattern has the advantage that the core logic of processing the data of the states is as
 * clear and transparent as possible.
 * </p>
 *
 * @param <A>
 *            the data type of the primary state.
 * @param <B>
 *            the data type of the secondary state.
 * @param <C>
 *            the data type of the tertiary state.
 * @param <D>
 *            the data type of the quaternary state.
 */

public abstract class SyncProcessor4<A, B, C, D> extends SyncProcessor3<A, B, C> {
    private static final Logger log = LoggerFactory.getLogger(SyncProcessor4.class);

    /**
     * Never null: it starts as an empty container and can only be replaced through
     * setQuaternaryProvider, which rejects null.
     */
    private StateProvider<D> quaternaryProvider;

    /**
     * <p>
     * Constructs a new {@link SyncProcessor4} with the <code>name</code>. The provider of quaternary states is initially empty and
     * needs to be set by using the method {@link #setQuaternaryProvider(StateProvider)}.
     * </p>
     * <p>
     * Alternatively, an instance of this class can be constructed with the method
     * {@link #SyncProcessor4(String, StateProvider, StateProvider, StateProvider, StateProvider)}.
     * </p>
     *
     * @param name
     *            the name of the processor.
     */

    public SyncProcessor4(String name) {
        super(name);
        // A placeholder so that a request issued before a real provider is set does not hit a null
        // field.
        this.quaternaryProvider = StateContainers.<D>empty();
    }

    /**
     * <p>
     * Constructs a new {@link SyncProcessor4} with the <code>name</code> and the <code>primaryProvider</code>,
     * <code>secondaryProvider</code>, <code>tertiaryProvider</code> and <code>quaternaryProvider</code>.
     * </p>
     * <p>
     * Alternatively, an instance of this class can be constructed with the method {@link #SyncProcessor4(String)} and the method
     * {@link #setQuaternaryProvider(StateProvider)}.
     * </p>
     *
     * @param name
     *            the name of the processor.
     * @param primaryProvider
     *            the provider to which requests for primary states are sent.
     * @param secondaryProvider
     *            the provider to which requests for secondary states are sent.
     * @param tertiaryProvider
     *            the provider to which requests for tertiary states are sent.
     * @param quaternaryProvider
     *            the provider to which requests for quaternary states are sent.
     * @throws NullPointerException
     *             if <code>quaternaryProvider == null</code>.
     */

    public SyncProcessor4(
            String name,
            StateProvider<A> primaryProvider,
            StateProvider<B> secondaryProvider,
            StateProvider<C> tertiaryProvider,
            StateProvider<D> quaternaryProvider
    ) {
        super(name, primaryProvider, secondaryProvider, tertiaryProvider);
        // Routed through the setter so that its null check applies to this constructor as well.
        setQuaternaryProvider(quaternaryProvider);
    }

    /**
     * <p>
     * Sets the <code>stateProvider</code>, to which requests for quaternary states are sent.
     * </p>
     *
     * @param stateProvider
     *            the provider to which requests for quaternary states are sent.
     * @throws NullPointerException
     *             if <code>stateProvider == null</code>.
     */

    protected final void setQuaternaryProvider(StateProvider<D> stateProvider) {
        if (stateProvider == null)
            throw new NullPointerException();
        this.quaternaryProvider = stateProvider;
    }

    /**
     * <p>
     * Requests the quaternary state and passes all four states to {@link #onData(State, State, State, State)} once it has been received.
     * </p>
     */

    @Override
    protected final void onData(State<A> primary, State<B> secondary, State<C> tertiary) {
        // Set before the request is issued and cleared on both the reply and the timeout path, so
        // the flag does not stay set whichever way the request ends.
        setAwaitingReply(true);
        // Fixed once per request and captured by both callbacks, so the log lines name the time
        // that was actually requested.
        final long requestTime = getQuaternaryTime(primary, secondary, tertiary);
        // The reply is delivered through the fiber that never rejects operations, so the queuing
        // behavior of the main fiber cannot drop it.
        quaternaryProvider.request(getNonRejectingFiber(), requestTime, new Callback<State<D>>() {
            /**
             * {@inheritDoc}
             */
            @Override
            public void onMessage(State<D> quaternary) {
                // Cleared before the stop check, so a reply that arrives during shutdown still
                // ends the wait.
                setAwaitingReply(false);
                if (isStopping())
                    return;
                // A null reply means no matching quaternary state exists; the four-state onData is
                // skipped and the event is dropped without stopping the processor.
                if (quaternary == null)
                    log.debug("{}: The requested quaternary state at time {} is not available.", getName(), requestTime);
                else {
                    try {
                        onData(primary, secondary, tertiary, quaternary);
                    }
                    catch (Exception exc) {
                        // Any exception from the subclass stops the processor, as documented for
                        // the four-state onData.
                        log.error("{}: onData(State, State, State, State) threw an exception", getName(), exc);
                        immediateStop();
                    }
                }
            }
        }, getTimeout(), new Runnable() {
            /**
             * {@inheritDoc}
             */
            @Override
            public void run() {
                // No stop check is needed here, because this path only clears the flag and logs.
                setAwaitingReply(false);
                log.debug("{}: The request of a quaternary state at time {} timed out.", getName(), requestTime);
            }
        });
    }

    /**
     * <p>
     * Returns the time to which the request for a quaternary state should be issued. By default the time of the <code>primary</code> is
     * used.
     * </p>
     *
     * @param primary
     *            the published primary state, whose data need to be processed.
     * @param secondary
     *            the published secondary state, whose data need to be processed.
     * @param tertiary
     *            the published tertiary state, whose data need to be processed.
     * @return the time to which the request for the quaternary state should be issued.
     */

    protected long getQuaternaryTime(State<A> primary, State<B> secondary, State<C> tertiary) {
        // Override to request the quaternary state at another time, for example the latest of the
        // three received times.
        return primary.getTime();
    }

    /**
     * <p>
     * Processes the data of the <code>primary</code>, <code>secondary</code>, <code>tertiary</code> and <code>quaternary</code> state.
     * </p>
     * <p>
     * The processing time of the primary state should be equal to the processing times of the secondary, tertiary and quaternary state,
     * however, this is neither checked, nor guaranteed.
     * </p>
     * <p>
     * If this method throws an exception, the processor is stopped immediately.
     * </p>
     *
     * @param primary
     *            the published primary state, whose data need to be processed.
     * @param secondary
     *            the published secondary state, whose data need to be processed.
     * @param tertiary
     *            the published tertiary state, whose data need to be processed.
     * @param quaternary
     *            the published quaternary state, whose data need to be processed.
     */

    protected abstract void onData(State<A> primary, State<B> secondary, State<C> tertiary, State<D> quaternary);
}
