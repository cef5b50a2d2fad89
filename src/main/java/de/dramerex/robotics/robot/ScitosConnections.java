/*
 * Gives the hostname and one port for each channel of a SCITOS robot; DefaultScitosConnections
 * fixes every port and sets only the hostname for each instance.
 */
package de.dramerex.robotics.robot;

public interface ScitosConnections {
	
	String getHostname();
	
	int getServicePort();
	
	int getBatteryStatePort();
	
	int getVelocityPort();
	
	int getBumperStatePort();
	int getBumperResetPort();
	
	int getFrontLaserScanPort();
	int getBackLaserScanPort();
	int getSonarScanPort();
	int getPosePort();
	
	int getPtuDeflectionPort();
	int getPtuResetPort();
	
	int getCamCubeImagePort();
	int getOmniImagePort();
	int getHeadLightPort();
	int getHeadStatePort();
}
