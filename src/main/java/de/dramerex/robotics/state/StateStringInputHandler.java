package de.dramerex.robotics.state;

import de.dramerex.robotics.state.container.StateChanger;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.channels.ClosedChannelException;

import org.xsocket.MaxReadSizeExceededException;
import org.xsocket.connection.IConnectHandler;
import org.xsocket.connection.IDataHandler;
import org.xsocket.connection.INonBlockingConnection;

/**
 * This class handles and inserts data states into a state container change
 * recorder.
 * The incoming messages are newline-delimited strings. If the converter needs
 * a configuration, the first message is a configuration message.
 */
public class StateStringInputHandler<T>
		implements IConnectHandler, IDataHandler {

	/** The state container to insert the new states in. */
	private final StateChanger<T> stateContainer;

	/** The parsing strategy object to parse messages. */
	private final StateStringConverter<T> converter;

	/** The idle time in milliseconds, before the connection is closed. */
	private final long timeout;


	/** The strategy to process a message. */
	private MessageProcessingStrategy processingStrategy;


	/**
	 * The timeout is the idle time in milliseconds set on every accepted connection.
	 */
	public StateStringInputHandler(StateChanger<T> stateContainer,
			StateStringConverter<T> converter, long timeout) {
		this.stateContainer = stateContainer;
		this.converter = converter;
		this.timeout = timeout;
	}

	public StateStringInputHandler(StateChanger<T> stateContainer,
			StateStringConverter<T> converter) {
		// The default idle timeout is 10 * 1000 = 10 000 ms, i.e. ten seconds.
		this(stateContainer, converter, 10 * 1000);
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onConnect(INonBlockingConnection connection)
			throws IOException, BufferUnderflowException,
			MaxReadSizeExceededException {

		// Every new connection starts with an empty container, so states received over an earlier
		// connection are dropped.
		stateContainer.clear();
		connection.setIdleTimeoutMillis(timeout);
		// The strategy is chosen again for each connection. It is held per handler, not per
		// connection, so it reflects the connection that connected last.
		if (converter.needsConfiguration()) {
			processingStrategy = new ConfigurationMessageProcessingStrategy();
		} else {
			processingStrategy = new StateMessageProcessingStrategy();
		}
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onData(INonBlockingConnection connection) throws IOException,
			BufferUnderflowException, ClosedChannelException,
			MaxReadSizeExceededException {

		// One call handles one line, without the delimiter. If no complete line is buffered yet,
		// readStringByDelimiter throws BufferUnderflowException and the line is read on a later
		// onData.
		processingStrategy.processMessage(connection.readStringByDelimiter("\n"));
		return true;
	}



	// -- Inner Classes --


	/**
	 * The strategy to process a message string. There are two implementations
	 * used, depending if the connection is just opened or data is available for
	 * putting into the the state receiver.
	 */
	private interface MessageProcessingStrategy {

		/**
		 * Processes one message.
		 * @param message The message string.
		 */
		public void processMessage(String message);
	}

	/**
	 * The strategy to process a state message, which is read and inserted into
	 * the state receiver.
	 * @see ConfigurationMessageProcessingStrategy
	 */
	private class StateMessageProcessingStrategy
			implements MessageProcessingStrategy {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void processMessage(String message) {
			// Put the message into the receiver.
			State<T> state = converter.parseMessage(message);
			// Whatever the converter returns is added unchanged.
			stateContainer.add(state);
		}
	}

	/**
	 * The strategy to process a configuration message, which is read as first
	 * message after the opening of the connection. After that, the current
	 * message handler object is replaced with a simple state message handler.
	 * @see StateStringInputHandler.StateMessageProcessingStrategy
	 */
	private class ConfigurationMessageProcessingStrategy
			implements MessageProcessingStrategy {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void processMessage(String message) {
			// Parse the message and change the message processing strategy when done.
			converter.parseConfigurationMessage(message);
			// Only the first line after connecting is treated as configuration. Every following
			// line is parsed as a state.
			processingStrategy = new StateMessageProcessingStrategy();
		}
	}
}
