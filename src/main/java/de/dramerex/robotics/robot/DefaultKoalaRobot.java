/*
 * Builds a KoalaRobot that is wired to DefaultKoalaConnections, merges a properties file into its
 * settings, and adds a target pose container and an occupancy grid map container. The constructors
 * chain down to the three-argument one, which sets the period to 1000 and the file to
 * robot.properties by default. Maps reach the grid container only through the loadOccupancyMap
 * overloads, which subclasses call after construction.
 */
package de.dramerex.robotics.robot;

import de.dramerex.robotics.map.OccupancyGridMap;
import de.dramerex.robotics.map.OccupancyGridMapIO;
import de.dramerex.robotics.map.container.GridMapContainer;
import de.dramerex.robotics.map.container.GridMapContainers;
import de.dramerex.robotics.map.container.GridMapProvider;
import de.dramerex.robotics.pose.RobotPose;
import de.dramerex.robotics.state.container.StateContainer;
import de.dramerex.robotics.state.container.StateContainers;
import de.dramerex.robotics.state.container.StateProvider;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultKoalaRobot extends KoalaRobot {

	private static final Logger log = LoggerFactory.getLogger(DefaultKoalaRobot.class);
	
	// TODO: Define and use a suitable GridMapContainer.
	private GridMapContainer<OccupancyGridMap> occupancyMapContainer;
	
	private StateContainer<RobotPose> targetPoseContainer;

	
	public DefaultKoalaRobot(String hostname) {
		this(hostname, 1000);
	}

	public DefaultKoalaRobot(String hostname, int period) {
		this(hostname, period, "robot.properties");
	}
	
	public DefaultKoalaRobot(String hostname, int period, String propertiesFilename) {
		super(new DefaultKoalaConnections(hostname), period);
		
		// Load properties.
		try {
			// A missing or unreadable file only logs a warning, so construction goes on and the
			// settings keep whatever was merged before the failure.
			loadProperties(propertiesFilename);
		} catch (IOException exc) {
			log.warn("The properties could not be loaded properly", exc);
		}
		
		// Add containers.
		occupancyMapContainer = GridMapContainers.newInstance();
		// Only the target pose container is passed to addContainer; the occupancy map container is
		// held only as a field.
		addContainer(targetPoseContainer = StateContainers.single());
	}
	
	protected void loadOccupancyMap(String filename, double gridSize) throws IOException {
		// Replaces the map as a whole through set; the three overloads differ only in the offset
		// or position arguments they pass to the importer.
		occupancyMapContainer.set(OccupancyGridMapIO.importMaskedFromImage(filename, gridSize));
	}
	
	protected void loadOccupancyMap(String filename, int rowOffset, int colOffset, double gridSize) throws IOException {
		occupancyMapContainer.set(OccupancyGridMapIO.importMaskedFromImage(filename, rowOffset, colOffset, gridSize));
	}

	protected void loadOccupancyMap(String filename, double gridSize, int x, int y) throws IOException {
		occupancyMapContainer.set(OccupancyGridMapIO.importMaskedFromImage(filename, gridSize, x, y));
	}
	
	
	/**
	 * Final and bound to the base getPoseProvider, so it still returns the pose container even if
	 * a subclass overrides getPoseProvider.
	 */
	public final StateProvider<RobotPose> getRawPoseProvider() {
		return super.getPoseProvider();
	}
	
	public StateProvider<RobotPose> getTargetPoseProvider() {
		return targetPoseContainer;
	}

	/**
	 * Returns the same object as getTargetPoseProvider, typed as the container rather than the
	 * provider.
	 */
	public StateContainer<RobotPose> getTargetPoseContainer() {
		return targetPoseContainer;
	}

	public GridMapProvider<OccupancyGridMap> getOccupancyMapProvider() {
		return occupancyMapContainer;
	}
	
	public GridMapContainer<OccupancyGridMap> getOccupancyMapContainer() {
		return occupancyMapContainer;
	}
}
