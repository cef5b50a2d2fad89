/*
 * Connects a robot to one host through a TcpCommunicationProcessor. Laser scans and poses arrive
 * as strings on their own ports and are converted into containers. The velocity port gets a
 * handler tied to both the repeated target velocity container and the measured velocity container.
 * Callers write target velocities into one container, and a RepeatingStateProcessor with an
 * argument of 100 links it to the container that the velocity handler is given. All containers and
 * processors are registered in the constructor, and the fixed-period containers take the
 * constructor's period.
 */
package de.dramerex.robotics.robot;

import de.dramerex.robotics.TcpCommunicationProcessor;
import de.dramerex.robotics.pose.RobotPose;
import de.dramerex.robotics.pose.RobotPoseStringConverter;
import de.dramerex.robotics.range.laser.LaserRangeScan;
import de.dramerex.robotics.range.laser.LaserRangeScanStringConverter;
import de.dramerex.robotics.state.RepeatingStateProcessor;
import de.dramerex.robotics.state.StateStringInputHandler;
import de.dramerex.robotics.state.StateStringIoHandler;
import de.dramerex.robotics.state.container.StateContainer;
import de.dramerex.robotics.state.container.StateContainers;
import de.dramerex.robotics.state.container.StateProvider;
import de.dramerex.robotics.time.LocalTimeProvider;
import de.dramerex.robotics.time.TimeProvider;
import de.dramerex.robotics.velocity.Velocity;
import de.dramerex.robotics.velocity.VelocityStringConverter;

public class KoalaRobot extends Robot {
	
	private final TimeProvider timeProvider;
	
	private final StateContainer<RobotPose> poseContainer;
	private final StateContainer<Velocity> velocityContainer;
	private final StateContainer<Velocity> targetVelocityContainer;
	private final StateContainer<Velocity> repeatedTargetVelocityContainer;
	private final StateContainer<LaserRangeScan> laserScanContainer;
	
	private final KoalaConnections connections;
	private final TcpCommunicationProcessor communicationProcessor;

	
	/**
	 * Uses a period of 1000 by default, the same default DefaultKoalaRobot uses.
	 */
	public KoalaRobot(KoalaConnections connections) {
		this(connections, 1000);
	}

	public KoalaRobot(KoalaConnections connections, int period) {
		super("KoalaRobot");
		
		this.connections = connections;
		
		/*
		 * Add containers.
		 */
		
		addContainer(poseContainer = StateContainers.fixedPeriod(period, true));
		addContainer(velocityContainer = StateContainers.fixedPeriod(period));
		// Target velocities go into single-state containers rather than period-based ones.
		addContainer(targetVelocityContainer = StateContainers.single());
		addContainer(repeatedTargetVelocityContainer = StateContainers.single());
		addContainer(laserScanContainer = StateContainers.fixedPeriod(period));
		
		
		/*
		 * Add processors.
		 */
		
		// Add a processor to handle time and time spans.
		timeProvider = addProcessor(new LocalTimeProvider());
		
		String hostname = connections.getHostname();
		
		communicationProcessor = new TcpCommunicationProcessor();
		addProcessor(communicationProcessor);
		
		communicationProcessor.addConnection(hostname, connections.getLaserScanPort(), new StateStringInputHandler<LaserRangeScan>(laserScanContainer, new LaserRangeScanStringConverter()));
		communicationProcessor.addConnection(hostname, connections.getPosePort(), new StateStringInputHandler<RobotPose>(poseContainer, new RobotPoseStringConverter()));
		
		// The velocity port gets a StateStringIoHandler bound to two containers, while the scan
		// and pose ports only get input handlers bound to one.
		communicationProcessor.addConnection(hostname, connections.getVelocityPort(), new StateStringIoHandler<Velocity>(repeatedTargetVelocityContainer, velocityContainer, new VelocityStringConverter()));
		// Only this processor and the handler above refer to repeatedTargetVelocityContainer, and
		// no getter exposes it, so target velocities reach the handler only through this
		// processor.
		addProcessor(new RepeatingStateProcessor<Velocity>("RepeatingVelocityCommand", 100, targetVelocityContainer, repeatedTargetVelocityContainer));
	}
	
	
	public KoalaConnections getConnections() {
		return connections;
	}
	
	public TcpCommunicationProcessor getCommunicationProcessor() {
		return communicationProcessor;
	}
	
	
	public TimeProvider getTimeProvider() {
		return timeProvider;
	}

	
	public StateProvider<RobotPose> getPoseProvider() {
		return poseContainer;
	}
	
	public StateProvider<Velocity> getVelocityProvider() {
		return velocityContainer;
	}
	
	/**
	 * Only the target velocity is exposed as a container; every other getter returns a provider,
	 * and the repeated target is not exposed at all.
	 */
	public StateContainer<Velocity> getTargetVelocityContainer() {
		return targetVelocityContainer;
	}
	
	public StateProvider<LaserRangeScan> getLaserScanProvider() {
		return laserScanContainer;
	}
}
