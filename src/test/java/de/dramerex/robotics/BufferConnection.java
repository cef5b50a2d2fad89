package de.dramerex.robotics;

import java.lang.reflect.Proxy;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.xsocket.connection.INonBlockingConnection;

/**
 * Stands in for an xSocket connection of the binary image ports: reads come from a byte buffer
 * the test fills (a message is handed out in two parts, as a network may split it), writes are
 * recorded. Reading more than is buffered throws BufferUnderflowException and consumes nothing,
 * as xSocket does.
 */
public final class BufferConnection {

	public final ByteBuffer input;
	public final List<String> written = new ArrayList<>();
	private long idleTimeout;

	public BufferConnection(ByteBuffer input) {
		this.input = input;
		this.input.flip();
	}

	public INonBlockingConnection connection() {
		return (INonBlockingConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { INonBlockingConnection.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "readByteBufferByLength":
						return read((Integer) args[0]);
					case "write":
						written.add((String) args[0]);
						return ((String) args[0]).length();
					case "setIdleTimeoutMillis":
						idleTimeout = (Long) args[0];
						return null;
					case "getIdleTimeoutMillis":
						return idleTimeout;
					case "hashCode":
						return System.identityHashCode(proxy);
					case "equals":
						return proxy == args[0];
					case "toString":
						return "BufferConnection";
					default:
						throw new UnsupportedOperationException(method.getName());
					}
				});
	}

	private ByteBuffer[] read(int length) {
		if (input.remaining() < length) {
			throw new BufferUnderflowException();
		}
		int half = length / 2;
		ByteBuffer first = input.slice();
		first.limit(half);
		input.position(input.position() + half);
		ByteBuffer second = input.slice();
		second.limit(length - half);
		input.position(input.position() + length - half);
		return new ByteBuffer[] { first, second };
	}
}
