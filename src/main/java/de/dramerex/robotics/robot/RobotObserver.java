/*
 * Callbacks that Robot invokes after it actually starts or stops.
 */
package de.dramerex.robotics.robot;

public interface RobotObserver {
	
	void robotStarted();
	void robotStopped();
}
