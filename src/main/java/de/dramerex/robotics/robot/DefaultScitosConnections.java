/*
 * Supplies ScitosConnections with a hostname chosen by the caller and a fixed port for each
 * channel. The velocity, front laser scan and pose ports use the same numbers as
 * DefaultKoalaConnections.
 */
package de.dramerex.robotics.robot;

public class DefaultScitosConnections implements ScitosConnections {

	private final String hostname;
	
	public DefaultScitosConnections(String hostname) {
		this.hostname = hostname;
	}
	
	@Override
	public String getHostname() {
		return hostname;
	}

	/**
	 * All fifteen ports, from 15000 through 15014, are distinct, so no two channels share a port
	 * on the host.
	 */
	@Override
	public int getServicePort() {
		return 15000;
	}

	@Override
	public int getBatteryStatePort() {
		return 15001;
	}

	@Override
	public int getVelocityPort() {
		return 15002;
	}

	@Override
	public int getBumperStatePort() {
		return 15003;
	}

	@Override
	public int getBumperResetPort() {
		return 15004;
	}

	@Override
	public int getFrontLaserScanPort() {
		return 15005;
	}
	
	@Override
	public int getBackLaserScanPort() {
		return 15014;
	}

	@Override
	public int getSonarScanPort() {
		return 15013;
	}

	@Override
	public int getPosePort() {
		return 15006;
	}

	@Override
	public int getPtuDeflectionPort() {
		return 15007;
	}
	
	@Override
	public int getPtuResetPort() {
		return 15008;
	}

	@Override
	public int getCamCubeImagePort() {
		return 15009;
	}

	@Override
	public int getOmniImagePort() {
		return 15010;
	}
	
	@Override
	public int getHeadLightPort() {
		return 15011;
	}
	
	@Override
	public int getHeadStatePort() {
		return 15012;
	}
}
