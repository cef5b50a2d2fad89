/*
 * Logs the connection life cycle of one TCP endpoint (connect, failed connect, disconnect and idle
 * timeout), tagged with the host and port it was built for. Every callback returns false after
 * logging, so it only observes. TcpCommunicationProcessor puts it first in each connection's
 * handler chain, ahead of the caller's handler, and is asked on disconnect whether a close was
 * requested.
 */
package de.dramerex.robotics;

import java.io.IOException;
import java.nio.BufferUnderflowException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xsocket.MaxReadSizeExceededException;
import org.xsocket.connection.IConnectExceptionHandler;
import org.xsocket.connection.IConnectHandler;
import org.xsocket.connection.IDisconnectHandler;
import org.xsocket.connection.IIdleTimeoutHandler;
import org.xsocket.connection.INonBlockingConnection;

/**
 * Handler which logs events like a successfully established connection or exceptions in the
 * estabishment of the connection.
 * 
 */
public class LoggingHandler implements IConnectHandler, IConnectExceptionHandler,
    IDisconnectHandler, IIdleTimeoutHandler {

  private static final Logger log = LoggerFactory.getLogger(LoggingHandler.class);

  /**
   * Consulted on disconnect to tell a close requested by stop from an unexpected one.
   */
  private final TcpCommunicationProcessor processor;
  private final String host;
  private final int port;

  public LoggingHandler(TcpCommunicationProcessor processor, String host, int port) {
    this.processor = processor;
    this.host = host;
    this.port = port;
  }

  @Override
  public boolean onConnect(INonBlockingConnection connection) throws IOException,
      BufferUnderflowException, MaxReadSizeExceededException {
    log.debug("Connected to {}:{}", host, port);
    // False reports the event as not handled, so the handler chained after this one still receives
    // it.
    return false;
  }

  @Override
  public boolean onConnectException(INonBlockingConnection connection, IOException ioe)
      throws IOException {
    log.warn("Exception while connecting to " + host + ":" + port, ioe);
    return false;
  }

  @Override
  public boolean onDisconnect(INonBlockingConnection connection) throws IOException {
    // True only once the processor's stop has begun; start resets it, so a drop after a restart is
    // warned about again.
    if (processor.isDisconnecting()) {
      log.debug("Disconnected from {}:{}", host, port);
    } else {
      log.warn("Disconnected from {}:{}", host, port);
    }

    return false;
  }

  @Override
  public boolean onIdleTimeout(INonBlockingConnection connection) throws IOException {
    log.warn("Timeout (set to {} ms) occurred at {}:{}", connection.getIdleTimeoutMillis(), host,
        port);

    return false;
  }
}
