/*
 * Gives the hostname and the port numbers that KoalaRobot opens its TCP connections to.
 */
package de.dramerex.robotics.robot;

public interface KoalaConnections {
	
	String getHostname();
	
	int getVelocityPort();
	int getLaserScanPort();
	
	int getPosePort();
}
