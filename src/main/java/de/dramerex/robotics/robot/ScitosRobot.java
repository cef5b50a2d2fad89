/*
 * Builds a robot whose sensor readings and commands are held in state containers, each tied to its
 * own TCP port on a single host through one shared communication processor. Read-only data such as
 * battery, bumper, pose, laser, sonar and images enters through input handlers that turn strings
 * or image bytes into container states. Reset commands leave through output handlers. Velocity,
 * PTU deflection, head and head light use IO handlers that send a target container and fill a
 * measured one. Containers for optional devices are always created, but they only get a connection
 * when their constructor flag is set.
 */
package de.dramerex.robotics.robot;

import de.dramerex.robotics.TcpCommunicationProcessor;
import de.dramerex.robotics.battery.BatteryState;
import de.dramerex.robotics.battery.BatteryStateStringConverter;
import de.dramerex.robotics.bumper.BumperReset;
import de.dramerex.robotics.bumper.BumperResetStringConverter;
import de.dramerex.robotics.bumper.BumperState;
import de.dramerex.robotics.bumper.BumperStateStringConverter;
import de.dramerex.robotics.depth.CamCubeImageInputHandler;
import de.dramerex.robotics.depth.DepthImage;
import de.dramerex.robotics.head.HeadLightState;
import de.dramerex.robotics.head.HeadLightStateStringConverter;
import de.dramerex.robotics.head.HeadState;
import de.dramerex.robotics.head.HeadStateStringConverter;
import de.dramerex.robotics.image.ColorImage;
import de.dramerex.robotics.image.OmniImageInputHandler;
import de.dramerex.robotics.pose.RobotPose;
import de.dramerex.robotics.pose.RobotPoseStringConverter;
import de.dramerex.robotics.ptu.PtuDeflection;
import de.dramerex.robotics.ptu.PtuDeflectionStringConverter;
import de.dramerex.robotics.ptu.PtuReset;
import de.dramerex.robotics.ptu.PtuResetStringConverter;
import de.dramerex.robotics.range.laser.LaserRangeScan;
import de.dramerex.robotics.range.laser.LaserRangeScanStringConverter;
import de.dramerex.robotics.range.sonar.SonarRangeScan;
import de.dramerex.robotics.range.sonar.SonarRangeScanStringConverter;
import de.dramerex.robotics.state.RepeatingStateProcessor;
import de.dramerex.robotics.state.StateStringInputHandler;
import de.dramerex.robotics.state.StateStringIoHandler;
import de.dramerex.robotics.state.StateStringOutputHandler;
import de.dramerex.robotics.state.container.StateContainer;
import de.dramerex.robotics.state.container.StateContainers;
import de.dramerex.robotics.state.container.StateProvider;
import de.dramerex.robotics.time.LocalTimeProvider;
import de.dramerex.robotics.time.TimeProvider;
import de.dramerex.robotics.velocity.Velocity;
import de.dramerex.robotics.velocity.VelocityStringConverter;

import java.nio.ByteOrder;

public abstract class ScitosRobot extends Robot {

    /**
     * Local clock registered as a processor in the constructor and exposed by getTimeProvider.
     */
    private final TimeProvider timeProvider;

    private final StateContainer<BatteryState> batteryStateContainer;
    private final StateContainer<BumperState> bumperStateContainer;
    private final StateContainer<BumperReset> bumperResetContainer;
    private final StateContainer<RobotPose> poseContainer;
    private final StateContainer<Velocity> velocityContainer;
    /**
     * Callers write velocity commands here, but no connection reads this container directly. The
     * repeating processor copies its contents into repeatedTargetVelocityContainer.
     */
    private final StateContainer<Velocity> targetVelocityContainer;
    /**
     * This is the only velocity container sent over the velocity port. Its sole writer in this
     * class is the repeating processor, and no getter exposes it.
     */
    private final StateContainer<Velocity> repeatedTargetVelocityContainer;
    private final StateContainer<LaserRangeScan> frontLaserScanContainer;
    private final StateContainer<LaserRangeScan> backLaserScanContainer;
    private final StateContainer<SonarRangeScan> sonarScanContainer;
    private final StateContainer<PtuDeflection> ptuDeflectionContainer;
    private final StateContainer<PtuDeflection> targetPtuDeflectionContainer;
    private final StateContainer<PtuReset> ptuResetContainer;
    private final StateContainer<DepthImage> camCubeImageContainer;
    private final StateContainer<ColorImage> omniImageContainer;
    private final StateContainer<HeadState> headStateContainer;
    private final StateContainer<HeadState> targetHeadStateContainer;
    private final StateContainer<HeadLightState> headLightStateContainer;
    private final StateContainer<HeadLightState> targetHeadLightStateContainer;

    /**
     * Kept for getConnections; the constructor reads the hostname and every port number from it.
     */
    private final ScitosConnections connections;
    /**
     * Registered as a processor, it owns every TCP connection the constructor adds.
     */
    private final TcpCommunicationProcessor communicationProcessor;

    /**
     * @deprecated use {@link #ScitosRobot(ScitosConnections connections, ByteOrder byteOrder, boolean
     * backLaserScanner, boolean head, boolean omniCam, boolean depthCam)} instead
     */
    @Deprecated
    public ScitosRobot(ScitosConnections connections, ByteOrder byteOrder, boolean head, boolean omniCam, boolean depthCam) {
        // Passing false for backLaserScanner means robots built this way never get a back laser
        // connection.
        this(connections, byteOrder, false, head, omniCam, depthCam);
    }

    public ScitosRobot(ScitosConnections connections, ByteOrder byteOrder, boolean backLaserScanner, boolean head, boolean omniCam, boolean depthCam) {
        // Uses 1000 as the period handed to every fixedPeriod container.
        this(connections, byteOrder, backLaserScanner, head, omniCam, depthCam, 1000);
    }

    /**
     * @deprecated use {@link #ScitosRobot(ScitosConnections connections, ByteOrder byteOrder, boolean backLaserScanner, boolean
     * head, boolean omniCam, boolean depthCam, int period)} instead
     */
    @Deprecated
    public ScitosRobot(ScitosConnections connections, ByteOrder byteOrder, boolean head, boolean omniCam, boolean depthCam, int period) {
        // Like the other deprecated constructor, it keeps the back laser scanner off while letting
        // the caller choose the period.
        this(connections, byteOrder, false, head, omniCam, depthCam, period);
    }

    public ScitosRobot(ScitosConnections connections, ByteOrder byteOrder, boolean backLaserScanner, boolean head, boolean omniCam, boolean depthCam,
                       int period) {
        super("ScitosRobot");

        // Assigned before any connection is added, because the hostname and ports below are read
        // from it.
        this.connections = connections;

        // Measured states use fixedPeriod containers with the caller's period, and commands use
        // single containers. Pose, PTU deflection and head state pass an extra true argument. All
        // containers are registered whatever the device flags say.
        addContainer(batteryStateContainer = StateContainers.fixedPeriod(period));
        addContainer(poseContainer = StateContainers.fixedPeriod(period, true));
        addContainer(bumperStateContainer = StateContainers.fixedPeriod(period));
        addContainer(bumperResetContainer = StateContainers.single());
        addContainer(velocityContainer = StateContainers.fixedPeriod(period));
        addContainer(targetVelocityContainer = StateContainers.single());
        addContainer(repeatedTargetVelocityContainer = StateContainers.single());
        addContainer(frontLaserScanContainer = StateContainers.fixedPeriod(period));
        addContainer(backLaserScanContainer = StateContainers.fixedPeriod(period));
        addContainer(sonarScanContainer = StateContainers.fixedPeriod(period));
        addContainer(ptuDeflectionContainer = StateContainers.fixedPeriod(period, true));
        addContainer(targetPtuDeflectionContainer = StateContainers.single());
        addContainer(ptuResetContainer = StateContainers.single());
        addContainer(camCubeImageContainer = StateContainers.fixedPeriod(period));
        addContainer(omniImageContainer = StateContainers.fixedPeriod(period));
        addContainer(headStateContainer = StateContainers.fixedPeriod(period, true));
        addContainer(targetHeadStateContainer = StateContainers.single());
        addContainer(headLightStateContainer = StateContainers.fixedPeriod(period));
        addContainer(targetHeadLightStateContainer = StateContainers.single());
        // addProcessor returns the processor it registers, so the field holds the same
        // LocalTimeProvider instance.
        timeProvider = addProcessor(new LocalTimeProvider());

        // Every connection below goes to this one host; only the port differs per stream.
        String hostname = connections.getHostname();
        communicationProcessor = new TcpCommunicationProcessor();
        addProcessor(communicationProcessor);

        communicationProcessor.addConnection(hostname, connections.getBatteryStatePort(), new StateStringInputHandler<>(batteryStateContainer,
                                                                                                                       new BatteryStateStringConverter()));
        // Sends repeatedTargetVelocityContainer rather than targetVelocityContainer, and writes
        // received velocities into velocityContainer.
        communicationProcessor.addConnection(hostname, connections.getVelocityPort(),
                                             new StateStringIoHandler<>(repeatedTargetVelocityContainer, velocityContainer, new VelocityStringConverter()));
        communicationProcessor
                .addConnection(hostname, connections.getBumperStatePort(), new StateStringInputHandler<>(bumperStateContainer,
                                                                                                         new BumperStateStringConverter()));
        // Output only: the bumper reset command written into bumperResetContainer is sent, and
        // nothing is read back into a container.
        communicationProcessor.addConnection(hostname, connections.getBumperResetPort(), new StateStringOutputHandler<>(bumperResetContainer,
                                                                                                                        new BumperResetStringConverter()));
        communicationProcessor.addConnection(hostname, connections.getPosePort(), new StateStringInputHandler<>(poseContainer, new RobotPoseStringConverter
                ()));
        communicationProcessor.addConnection(hostname, connections.getFrontLaserScanPort(),
                                             new StateStringInputHandler<>(frontLaserScanContainer, new LaserRangeScanStringConverter()));
        communicationProcessor.addConnection(hostname, connections.getSonarScanPort(),
                                             new StateStringInputHandler<>(sonarScanContainer, new SonarRangeScanStringConverter()));

        // When this flag is false, backLaserScanContainer is still registered but never receives
        // data through this class.
        if (backLaserScanner) {
            communicationProcessor.addConnection(hostname, connections.getBackLaserScanPort(),
                                                 new StateStringInputHandler<>(backLaserScanContainer, new LaserRangeScanStringConverter()));
        }

        // The depthCam flag also gates the PTU deflection and PTU reset connections, not just the
        // depth image. Only the PTU deflection handler gets the extra 60000L argument.
        if (depthCam) {
            communicationProcessor
                    .addConnection(hostname, connections.getPtuDeflectionPort(),
                                   new StateStringIoHandler<>(targetPtuDeflectionContainer, ptuDeflectionContainer, new PtuDeflectionStringConverter(), 60000L));
            communicationProcessor.addConnection(hostname, connections.getPtuResetPort(),
                                                 new StateStringOutputHandler<>(ptuResetContainer, new PtuResetStringConverter()));
            // The caller's byteOrder is used only by the two image handlers; every other stream
            // goes through a string converter.
            communicationProcessor.addConnection(hostname, connections.getCamCubeImagePort(),
                                                 new CamCubeImageInputHandler(camCubeImageContainer, byteOrder));
        }

        if (omniCam) {
            communicationProcessor
                    .addConnection(hostname, connections.getOmniImagePort(), new OmniImageInputHandler(omniImageContainer, byteOrder));
        }

        // Both head connections are IO handlers that send target states and fill the measured head
        // and head light containers.
        if (head) {
            communicationProcessor
                    .addConnection(hostname, connections.getHeadLightPort(), new StateStringIoHandler<>(targetHeadLightStateContainer, headLightStateContainer, new HeadLightStateStringConverter()));
            communicationProcessor
                    .addConnection(hostname, connections.getHeadStatePort(),
                                   new StateStringIoHandler<>(targetHeadStateContainer, headStateContainer, new HeadStateStringConverter()));
        }

        // Registered last, after the communication processor. It reads targetVelocityContainer and
        // writes repeatedTargetVelocityContainer, with 100 as its numeric argument. Without it,
        // velocities set through getTargetVelocityContainer would never reach the velocity
        // connection.
        addProcessor(
                new RepeatingStateProcessor<>("RepeatingVelocityCommand", 100, targetVelocityContainer,
                                              repeatedTargetVelocityContainer));
    }

    public ScitosConnections getConnections() {
        return connections;
    }

    public TcpCommunicationProcessor getCommunicationProcessor() {
        return communicationProcessor;
    }

    public TimeProvider getTimeProvider() {
        return timeProvider;
    }

    public StateProvider<BatteryState> getBatteryStateProvider() {
        return batteryStateContainer;
    }

    public StateProvider<BumperState> getBumperStateProvider() {
        return bumperStateContainer;
    }

    /**
     * Returned as a full container so callers can write reset commands, which go out on the bumper
     * reset port.
     */
    public StateContainer<BumperReset> getBumperResetContainer() {
        return bumperResetContainer;
    }

    public StateProvider<RobotPose> getPoseProvider() {
        return poseContainer;
    }

    public StateProvider<Velocity> getVelocityProvider() {
        return velocityContainer;
    }

    /**
     * Writable target velocity; values reach the robot only through the repeating processor's
     * copy.
     */
    public StateContainer<Velocity> getTargetVelocityContainer() {
        return targetVelocityContainer;
    }

    /**
     * Final, so subclasses cannot redirect it; it always returns the front laser scan provider.
     */
    public final StateProvider<LaserRangeScan> getLaserScanProvider() {
        return getFrontLaserScanProvider();
    }

    public StateProvider<LaserRangeScan> getFrontLaserScanProvider() {
        return frontLaserScanContainer;
    }

    /**
     * Stays unfed unless the constructor was given backLaserScanner set to true.
     */
    public StateProvider<LaserRangeScan> getBackLaserScanProvider() {
        return backLaserScanContainer;
    }

    public StateProvider<SonarRangeScan> getSonarScanProvider() {
        return sonarScanContainer;
    }

    public StateProvider<PtuDeflection> getPtuDeflectionProvider() {
        return ptuDeflectionContainer;
    }

    /**
     * Writable target for the pan-tilt unit; it is only sent when depthCam was true.
     */
    public StateContainer<PtuDeflection> getTargetPtuDeflectionContainer() {
        return targetPtuDeflectionContainer;
    }

    /**
     * Reset commands written here are only sent when depthCam was true.
     */
    public StateContainer<PtuReset> getPtuResetContainer() {
        return ptuResetContainer;
    }

    /**
     * @deprecated Use {@link #getCamCubeImageProvider()} instead.
     */
    @Deprecated
    public StateProvider<DepthImage> getDepthImageProvider() {
        // Deprecated alias that returns the same container as getCamCubeImageProvider.
        return getCamCubeImageProvider();
    }

    public StateProvider<DepthImage> getCamCubeImageProvider() {
        return camCubeImageContainer;
    }

    /**
     * Fed only when omniCam was true; otherwise no handler writes to this container.
     */
    public StateProvider<ColorImage> getOmniImageProvider() {
        return omniImageContainer;
    }

    public StateProvider<HeadState> getHeadStateProvider() {
        return headStateContainer;
    }

    /**
     * Writable head target, sent only when head was true.
     */
    public StateContainer<HeadState> getTargetHeadStateContainer() {
        return targetHeadStateContainer;
    }

    public StateProvider<HeadLightState> getHeadLightStateProvider() {
        return headLightStateContainer;
    }

    /**
     * Writable head light target, also sent only when head was true.
     */
    public StateContainer<HeadLightState> getTargetHeadLightStateContainer() {
        return targetHeadLightStateContainer;
    }

}
