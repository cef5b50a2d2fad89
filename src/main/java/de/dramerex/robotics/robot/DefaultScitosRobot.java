package de.dramerex.robotics.robot;

import de.dramerex.robotics.depth.DepthImage;
import de.dramerex.robotics.depth.DepthImageFilterProcessor;
import de.dramerex.robotics.depth.DepthImagePoseConverter;
import de.dramerex.robotics.depth.DepthImageWeightedGaussianFilter;
import de.dramerex.robotics.depth.LineRegressionDepthImagePoseCorrector;
import de.dramerex.robotics.map.OccupancyGridMap;
import de.dramerex.robotics.map.OccupancyGridMapIO;
import de.dramerex.robotics.map.container.GridMapContainer;
import de.dramerex.robotics.map.container.GridMapContainers;
import de.dramerex.robotics.map.container.GridMapProvider;
import de.dramerex.robotics.pose.RobotPose;
import de.dramerex.robotics.range.RangeScanFilterProcessor;
import de.dramerex.robotics.range.laser.LaserRangeScan;
import de.dramerex.robotics.range.laser.LaserScanRangeFilter;
import de.dramerex.robotics.state.container.StateContainer;
import de.dramerex.robotics.state.container.StateContainers;
import de.dramerex.robotics.state.container.StateProvider;

import java.io.IOException;
import java.nio.ByteOrder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default SCITOS robot with filter processors for laser scans and depth images.
 */
public class DefaultScitosRobot extends ScitosRobot {
	
	private static final Logger log = LoggerFactory.getLogger(DefaultScitosRobot.class);
	
	private RangeScanFilterProcessor<LaserRangeScan> laserScanRangeFilter;

	private DepthImageFilterProcessor camCubeImageGaussFilter;
	private DepthImagePoseConverter camCubeImagePoseConverter;
	private DepthImageFilterProcessor camCubeImagePoseCorrector;
	
	// TODO: Define and use a suitable GridMapContainer.
	private GridMapContainer<OccupancyGridMap> occupancyMapContainer;
	
	private StateContainer<RobotPose> targetPoseContainer;

	
	/**
	 * Initializes a new default SCITOS robot with a cycle time of 1000 milliseconds.
	 *  
	 * @param hostname										The hostname of the robot
	 * @param byteOrder										The byteOrder of the robot, depends on the model (Little or Big Endian)
	 * @param head											Whether the robot has a head for processing visual information
	 * @param omniCam										Whether the robot has an omni-cam to receive omni-images
	 * @param depthCam										Whether the robot has a depth camera to receive depth-images
	 */
	@Deprecated
	public DefaultScitosRobot(String hostname, ByteOrder byteOrder, boolean head, boolean omniCam, boolean depthCam) {
		// Deprecated variants always pass false for backLaserScanner.
		this(hostname, byteOrder, false, head, omniCam, depthCam);
	}

	public DefaultScitosRobot(String hostname, ByteOrder byteOrder, boolean backLaserScanner, boolean head, boolean omniCam, boolean depthCam) {
		this(hostname, byteOrder, backLaserScanner, head, omniCam, depthCam, 1000);
	}
	
	/**
	 * Initializes a new default SCITOS robot.
	 * 
	 * @param hostname										The hostname of the robot
	 * @param byteOrder										The byteOrder of the robot, depends on the model (Little or Big Endian)
	 * @param head											Whether the robot has a head for processing visual information
	 * @param omniCam										Whether the robot has an omni-cam to receive omni-images
	 * @param depthCam										Whether the robot has a depth camera to receive depth-images
	 * @param period										The cycle time of the robot in milliseconds
	 */
	@Deprecated
	public DefaultScitosRobot(String hostname, ByteOrder byteOrder, boolean head, boolean omniCam, boolean depthCam, int period) {
		this(hostname, byteOrder, false, head, omniCam, depthCam, period);
	}
		
	public DefaultScitosRobot(String hostname, ByteOrder byteOrder, boolean backLaserScanner, boolean head, boolean omniCam, boolean depthCam, int period) {
		this(hostname, byteOrder, backLaserScanner, head, omniCam, depthCam, period, "robot.properties");
	}
	
	@Deprecated
	public DefaultScitosRobot(String hostname, ByteOrder byteOrder, boolean head, boolean omniCam, boolean depthCam, int period, String propertiesFilename) {
		this(hostname, byteOrder, false, head, omniCam, depthCam, period, propertiesFilename);
	}
	
	public DefaultScitosRobot(String hostname, ByteOrder byteOrder, boolean backLaserScanner, boolean head, boolean omniCam, boolean depthCam, int period, String propertiesFilename) {
		// Properties are loaded after the superclass is built but before the filters below, so the
		// Settings handed to the filters already hold the loaded values.
		super(new DefaultScitosConnections(hostname), byteOrder, backLaserScanner, head, omniCam, depthCam, period);
		
		// Load properties.
		try {
			loadProperties(propertiesFilename);
		} catch (IOException exc) {
			log.warn("The properties could not be loaded properly", exc);
		}
		
		/*
		 * Add some more containers and processors.
		 */
		
		occupancyMapContainer = GridMapContainers.newInstance();
		// Only the target pose container is registered. The occupancy map container is reached
		// through its getters.
		addContainer(targetPoseContainer = StateContainers.single());
		
		// Reads from getRawFrontLaserScanProvider, not getFrontLaserScanProvider. The latter is
		// overridden to return this filter's output, and laserScanRangeFilter is still null at
		// this point.
		laserScanRangeFilter = new RangeScanFilterProcessor<LaserRangeScan>("FrontLaserScanRangeFilter", new LaserScanRangeFilter(getSettings()), getRawFrontLaserScanProvider());
		// Filtered scans are kept with the same period as the robot cycle.
		laserScanRangeFilter.setFilteredScanContainer(StateContainers.fixedPeriod(period));
		addProcessor(laserScanRangeFilter);
		
		// Depth chain: raw CamCube images, then Gaussian filter, then conversion using the PTU
		// deflection, then line regression pose correction.
		camCubeImageGaussFilter = new DepthImageFilterProcessor("CamCubeImageGaussFilter", new DepthImageWeightedGaussianFilter(getSettings()), getRawCamCubeImageProvider());
		camCubeImageGaussFilter.setFilteredImageContainer(StateContainers.fixedPeriod(period));
		
		camCubeImagePoseConverter = new DepthImagePoseConverter("CamCubeImagePoseConverter", camCubeImageGaussFilter.getFilteredImageProvider(), getPtuDeflectionProvider());
		camCubeImagePoseConverter.setConvertedImageContainer(StateContainers.fixedPeriod(period));
		
		// The corrector filters the converted images and also gets them as its original images, so
		// both inputs come from the same stage.
		camCubeImagePoseCorrector = new DepthImageFilterProcessor("CamCubeImagePoseCorrector", new LineRegressionDepthImagePoseCorrector(getSettings()), camCubeImagePoseConverter.getConvertedImageProvider());
		camCubeImagePoseCorrector.setOriginalImageProvider(camCubeImagePoseConverter.getConvertedImageProvider());
		camCubeImagePoseCorrector.setFilteredImageContainer(StateContainers.fixedPeriod(period));
		
		// The chain objects are always built, so the getters never return null. They are
		// registered as processors only when the robot has a depth camera.
		if (depthCam) {
			addProcessor(camCubeImagePoseConverter);
			addProcessor(camCubeImageGaussFilter);
			addProcessor(camCubeImagePoseCorrector);
		}
	}
	
	
	/**
	 * If the import throws, the IOException propagates before set, so the container keeps its
	 * previous map.
	 */
	protected void loadOccupancyMap(String filename, double gridSize) throws IOException {
		occupancyMapContainer.set(OccupancyGridMapIO.importMaskedFromImage(filename, gridSize));
	}
	
	protected void loadOccupancyMap(String filename, int rowOffset, int colOffset, double gridSize) throws IOException {
		occupancyMapContainer.set(OccupancyGridMapIO.importMaskedFromImage(filename, rowOffset, colOffset, gridSize));
	}

	protected void loadOccupancyMap(String filename, double gridSize, int x, int y) throws IOException {
		occupancyMapContainer.set(OccupancyGridMapIO.importMaskedFromImage(filename, gridSize, x, y));
	}
	
	
	public final StateProvider<RobotPose> getRawPoseProvider() {
		return super.getPoseProvider();
	}
	
	/**
	 * Final, so it keeps returning the unfiltered scans while getFrontLaserScanProvider is
	 * overridden below.
	 */
	public final StateProvider<LaserRangeScan> getRawFrontLaserScanProvider() {
		return super.getFrontLaserScanProvider();
	}
	
	@Override
	public StateProvider<LaserRangeScan> getFrontLaserScanProvider() {
		// Return the range filtered scans instead of the raw ones.
		return laserScanRangeFilter.getFilteredScanProvider();
	}
	
	/**
	 * Final, so it keeps returning unprocessed images while getCamCubeImageProvider is overridden
	 * below.
	 */
	public final StateProvider<DepthImage> getRawCamCubeImageProvider() {
		return super.getCamCubeImageProvider();
	}
	
	public final StateProvider<DepthImage> getGaussFilteredCamCubeImageProvider() {
		return camCubeImageGaussFilter.getFilteredImageProvider();
	}
	
	public final StateProvider<DepthImage> getPoseConvertedCamCubeImageProvider() {
		return camCubeImagePoseConverter.getConvertedImageProvider();
	}

	public final StateProvider<DepthImage> getPoseCorrectedCamCubeImageProvider() {
		return camCubeImagePoseCorrector.getFilteredImageProvider();
	}
	
	@Override
	public StateProvider<DepthImage> getCamCubeImageProvider() {
		// Return the images of the last stage of the processing chain.
		return getPoseCorrectedCamCubeImageProvider();
	}

	public StateProvider<RobotPose> getTargetPoseProvider() {
		return targetPoseContainer;
	}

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
