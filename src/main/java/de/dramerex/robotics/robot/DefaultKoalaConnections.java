/*
 * Supplies KoalaConnections with a hostname chosen by the caller and fixed port numbers, so only
 * the hostname differs between instances.
 */
package de.dramerex.robotics.robot;

public class DefaultKoalaConnections implements KoalaConnections {

	private final String hostname;
	
	public DefaultKoalaConnections(String hostname) {
		this.hostname = hostname;
	}
	
	@Override
	public String getHostname() {
		return hostname;
	}

	@Override
	public int getVelocityPort() {
		return 15002;
	}

	@Override
	public int getLaserScanPort() {
		return 15005;
	}

	@Override
	public int getPosePort() {
		return 15006;
	}
}
