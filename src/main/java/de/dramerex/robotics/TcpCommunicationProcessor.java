/*
 * Keeps a list of TCP endpoints, each with its own xSocket handler chain. It opens non-blocking
 * connections to all of them on start and closes them on stop. addConnection only records an
 * endpoint, so nothing connects until the next start, which builds a fresh connection list using
 * the superclass executor. The disconnecting flag is shared with each LoggingHandler so that
 * closes caused by stop are not logged as warnings.
 */
package de.dramerex.robotics;

import de.dramerex.robotics.processor.ExecutingProcessor;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xsocket.connection.HandlerChain;
import org.xsocket.connection.IHandler;
import org.xsocket.connection.INonBlockingConnection;
import org.xsocket.connection.NonBlockingConnection;

/**
 * A processor which establishes TCP connections and closes the connections if the processor stops.
 */
public class TcpCommunicationProcessor extends ExecutingProcessor {

  private static final Logger log = LoggerFactory.getLogger(TcpCommunicationProcessor.class);

  /**
   * Registered endpoints; kept across stop and start, so each start reconnects to all of them.
   */
  private Collection<ConnectionData> connectionData;
  private Collection<INonBlockingConnection> connections;
  private boolean disconnecting;

  public TcpCommunicationProcessor() {
    super("TCP Communication", false);
    connectionData = new LinkedList<ConnectionData>();
  }

  public void addConnection(final String hostname, final int port, final IHandler handler) {
    if (connectionExists(hostname, port)) {
      throw new IllegalArgumentException("The given connection " + hostname + ":" + port
          + " exists already");
    }

    final HandlerChain handlerChain = new HandlerChain();
    handlerChain.addLast(new LoggingHandler(this, hostname, port));
    handlerChain.addLast(handler);

    // ConnectionData does the null and port checks, so a port of 0 throws IllegalArgumentException
    // here, after the duplicate check.
    connectionData.add(new ConnectionData(hostname, port, handlerChain));
  }

  private boolean connectionExists(String hostname, int port) {
    for (ConnectionData data : connectionData) {
      if (data.getHostname().equals(hostname) && data.getPort() == port) {
        return true;
      }
    }

    return false;
  }

  @Override
  public void start() {
    super.start();
    disconnecting = false;
    connections = new LinkedList<INonBlockingConnection>();

    for (final ConnectionData conData : connectionData) {
      try {
        final INonBlockingConnection connection =
            new NonBlockingConnection(conData.getHostname(), conData.getPort(), conData
                .getHandler(), getExecutor());
        connections.add(connection);
      } catch (final IOException exc) {
        log.warn("Could not connect to " + conData.getHostname() + ":" + conData.getPort(), exc);
      }
    }
  }

  @Override
  public void stop() {
    // Set before closing so LoggingHandler.onDisconnect logs these closes at debug level.
    disconnecting = true;

    for (final INonBlockingConnection connection : connections) {
      try {
        connection.close();
      } catch (final IOException exc) {
        log.warn("Could not close connection {}", connection);
      }
    }

    connections.clear();

    super.stop();
  }

  public boolean isDisconnecting() {
    return disconnecting;
  }

  /**
   * Internal class for storing the data of a TCP connection.
   */
  private static final class ConnectionData {
    private final String hostname;
    private final int port;
    private final IHandler handler;

    public ConnectionData(String hostname, int port, IHandler handler) {
      if (hostname == null) {
        throw new NullPointerException("The name of the host must not be null");
      }
      if (handler == null) {
        throw new NullPointerException("The handler must not be null");
      }
      if (port <= 0) {
        throw new IllegalArgumentException("The port number must be greater than zero");
      }

      this.hostname = hostname;
      this.port = port;
      this.handler = handler;
    }

    public String getHostname() {
      return hostname;
    }

    public int getPort() {
      return port;
    }

    public IHandler getHandler() {
      return handler;
    }
  }
}
