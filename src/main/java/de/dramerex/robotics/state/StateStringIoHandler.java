package de.dramerex.robotics.state;

import de.dramerex.robotics.state.container.StateChanger;
import de.dramerex.robotics.state.container.StateProvider;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.channels.ClosedChannelException;

import org.xsocket.MaxReadSizeExceededException;
import org.xsocket.connection.IConnectHandler;
import org.xsocket.connection.IDataHandler;
import org.xsocket.connection.IDisconnectHandler;
import org.xsocket.connection.INonBlockingConnection;

/**
 * A XIO handler that handles state messages as single-line strings.
 * <p>
 * The timeout before connections are closed, when no new state comes can be
 * configured. It is set to 10 seconds by default.
 * <p>
 * When a new connection is established, this handler clears the associated
 * state container and assembles state messages to send out from the states of
 * the associated state proider.
 */
public class StateStringIoHandler<T> implements IConnectHandler,
		IDisconnectHandler, IDataHandler {

	/** The input handler that reads states and inserts them into a change recorder. */
	private final StateStringInputHandler<T> inputHandler;

	/** The state output handler that assembles state messages. */
	private final StateStringOutputHandler<T> outputHandler;


	public StateStringIoHandler(StateProvider<T> stateProvider,
			StateChanger<T> stateContainer, StateStringConverter<T> converter) {
		// 10000 ms is ten seconds, the same default as StateStringInputHandler.
		this(stateProvider, stateContainer, converter, 10000l);
	}

	/**
	 * Constructs a new state I/O handler from a state container and a state provider.
	 * @param stateProvider The state provider.
	 * @param stateContainer The state container to insert new states into.
	 * @param converter The converter between states and message strings.
	 * @param timeout The idle timeout in milliseconds.
	 */
	public StateStringIoHandler(StateProvider<T> stateProvider,
			StateChanger<T> stateContainer, StateStringConverter<T> converter,
			long timeout) {

		// The idle timeout applies only to the input side. Both sides share the same converter.
		this(new StateStringInputHandler<T>(stateContainer, converter, timeout),
			new StateStringOutputHandler<T>(stateProvider, converter));
	}

	/**
	 * Constructor.
	 * @param inputHandler The state container I/O handler.
	 * @param outputHandler The state emitter I/O handler.
	 */
	protected StateStringIoHandler(StateStringInputHandler<T> inputHandler,
			StateStringOutputHandler<T> outputHandler) {
		this.inputHandler = inputHandler;
		this.outputHandler = outputHandler;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onConnect(INonBlockingConnection connection)
			throws IOException, BufferUnderflowException,
			MaxReadSizeExceededException {
		// The input side connects first: it clears the container, sets the timeout and picks the
		// strategy. The output side is registered as observer only if that succeeded, because &&
		// short-circuits.
		if (inputHandler.onConnect(connection) &&
				outputHandler.onConnect(connection)) {
			return true;
		} else
			return false;
	}

	/**
	 * {@inheritDoc}
	 */
	 @Override
	public boolean onDisconnect(INonBlockingConnection connection)
			throws IOException {
		 // Only the output side holds a per-connection registration that must be undone. The input
		 // side resets its state on the next connect.
		 return outputHandler.onDisconnect(connection);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onData(INonBlockingConnection connection)
			throws IOException, BufferUnderflowException,
			ClosedChannelException, MaxReadSizeExceededException {
		// Incoming data goes to the input side only. Outgoing states are pushed through observer
		// callbacks, not from here.
		return inputHandler.onData(connection);
	}
}
