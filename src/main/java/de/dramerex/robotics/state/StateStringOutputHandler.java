package de.dramerex.robotics.state;

import de.dramerex.robotics.state.container.StateProvider;

import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xsocket.MaxReadSizeExceededException;
import org.xsocket.connection.ConnectionUtils;
import org.xsocket.connection.IConnectHandler;
import org.xsocket.connection.IDisconnectHandler;
import org.xsocket.connection.INonBlockingConnection;

/**
 * The XIO handler that sends new states to the currently connected client.
 */
public class StateStringOutputHandler<T>
		implements IConnectHandler, IDisconnectHandler, StateObserver<T> {

	private static final Logger log =
			LoggerFactory.getLogger(StateStringOutputHandler.class);


	/** The connected connection to send the messages to. */
	private INonBlockingConnection connection;

	/** The converter object to assemble messages. */
	private final StateStringConverter<T> converter;

	/** The state provider whose changes are recorded. */
	private final StateProvider<T> stateProvider;



	/**
	 * Constructor.
	 * @param stateProvider The state provider to get the new states from.
	 * @param converter The converter that assembles the messages.
	 */
	public StateStringOutputHandler(StateProvider<T> stateProvider,
			StateStringConverter<T> converter) {
		this.stateProvider = stateProvider;
		this.converter = converter;
	}



	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onConnect(INonBlockingConnection connection)
			throws IOException, BufferUnderflowException,
			MaxReadSizeExceededException {
		// stateChanged is called by whatever thread adds states to the provider, concurrently with
		// xSocket's own use of the connection. Hence the synchronized wrapper.
		this.connection = ConnectionUtils.synchronizedConnection(connection);
		// Registered only after the connection is stored, so the first callback already has
		// somewhere to write.
		stateProvider.addObserver(this);

		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onDisconnect(INonBlockingConnection connection)
			throws IOException {
		// Stops further callbacks. The field still refers to the closed connection afterwards.
		stateProvider.removeObserver(this);

		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void stateChanged(State<T> newState) {
		String message = converter.assembleMessage(newState);

		// Only write failures are caught and logged, so one failing client does not throw into the
		// thread that added the state. Other runtime exceptions propagate.
		try {
			connection.write(message);
		} catch (BufferOverflowException exc) {
			log.error("Could not write state", exc);
		} catch (IOException exc) {
			log.error("Could not write state", exc);
		}
	}
}
