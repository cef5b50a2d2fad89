package de.dramerex.robotics.gui.environment;

import de.dramerex.robotics.pose.Pose;
import de.dramerex.robotics.pose.RobotPose;
import de.dramerex.robotics.range.RangeMeasurement;
import de.dramerex.robotics.range.laser.LaserRangeMeasurement;
import de.dramerex.robotics.range.laser.LaserRangeScan;
import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.StateObserver;
import de.dramerex.robotics.state.StateUnavailableException;
import de.dramerex.robotics.state.container.StateProvider;
import de.dramerex.robotics.util.Angle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A laser scan plugin is used to display a laser scan with the
 * configured color via {@link #setColor(Color)}.
 * <p>
 * This class connects all points for which no error value is set to provide
 * a filled representation of the laser scan in the map.
 * The outline is computed in a background thread.
 * <p>
 * When the plugin is activated the current laser scan is displayed.
 * 
 */
public class LaserScanPlugin extends EnvironmentPlugin implements StateObserver<LaserRangeScan>
{
    private static final Logger log = LoggerFactory.getLogger(LaserScanPlugin.class);

    // Composition
    private StateProvider<RobotPose> robotPoseProvider;
    private StateProvider<LaserRangeScan> laserScanProvider;

    // Properties
    private Color color;
    private Color outlineColor;
    private Stroke outlineStroke;
    private boolean drawOutline;

    // Local state
    private Path2D currentScanOutline;
    private Rectangle2D currentSize;


    /**
     * Constructs a new laser scan plugin without an outline.
     * 
     * @param robotPoseProvider
     *            a state provider that supplies the robot pose at the time of
     *            the laser scans
     * @param laserScanProvider
     *            the state provider supplying the laser scans for drawing
     * @param color
     *            the color for drawing the points of the laser
     */
    public LaserScanPlugin(StateProvider<RobotPose> robotPoseProvider,
                           StateProvider<LaserRangeScan> laserScanProvider,
                           Color color)
    {
        this(robotPoseProvider, laserScanProvider, color, null);
    }


    /**
     * Constructs a new laser scan plugin.
     * 
     * @param robotPoseProvider
     *            a state provider that supplies the robot pose at the time of
     *            the laser scans
     * @param laserScanProvider
     *            the state provider supplying the laser scans for drawing
     * @param color
     *            the color for drawing the points of the laser
     * @param outlineColor
     *            the color for drawing the outline of the laser scan,
     *            use null to disable the outline
     */
    public LaserScanPlugin(StateProvider<RobotPose> robotPoseProvider,
                           StateProvider<LaserRangeScan> laserScanProvider,
                           Color color,
                           Color outlineColor)
    {
        this("Laser Scan", robotPoseProvider, laserScanProvider, color, outlineColor);
    }


    /**
     * Constructs a new laser scan plugin with the given name.
     * 
     * @param name
     *            the name of the laser scan
     * @param robotPoseProvider
     *            a state provider that supplies the robot pose at the time of
     *            the laser scans
     * @param laserScanProvider
     *            the state provider supplying the laser scans for drawing
     * @param color
     *            the color for drawing the points of the laser
     * @param outlineColor
     *            the color for drawing the outline of the laser scan,
     *            use null to disable the outline
     */
    public LaserScanPlugin(String name,
                           StateProvider<RobotPose> robotPoseProvider,
                           StateProvider<LaserRangeScan> laserScanProvider,
                           Color color,
                           Color outlineColor)
    {
        super(name);
        this.robotPoseProvider = robotPoseProvider;
        this.laserScanProvider = laserScanProvider;
        this.color = color;
        // A zero-width BasicStroke draws the thinnest line the device supports at any zoom.
        this.outlineStroke = new BasicStroke(0);
        this.outlineColor = outlineColor;
        this.drawOutline = outlineColor != null;
        this.currentSize = new Rectangle2D.Double();
    }


    /**
     * Sets the color used for filling the laser scan.
     * Colors with an alpha channel allow transparent drawing.
     * 
     * @param color
     *            the future paint color for the laser scan
     */
    public void setColor(Color color)
    {
        this.color = color;
    }


    /**
     * Sets the color used for painting the outline of the laser scan.
     * If both colors are equal, the outline will not be visible.
     * 
     * @param outlineColor
     *            the future outline color, null to disable the outline
     */
    public void setOutlineColor(Color outlineColor)
    {
        this.outlineColor = outlineColor;
        this.drawOutline = outlineColor != null;
    }


    /**
     * Asks the laser scan for its current scan and displays it.
     */
    @Override
    protected void onActivate()
    {
        // The current scan is drawn first, then the observer is added, so later scans arrive
        // through stateChanged().
        if (this.laserScanProvider.has())
        {
            stateChanged(this.laserScanProvider.get());
        }
        this.laserScanProvider.addObserver(this);
    }


    /**
     * Removes this observer from the states of the laser.
     */
    @Override
    protected void onDeactivate()
    {
        this.laserScanProvider.removeObserver(this);
    }


    /**
     * Fetches the robot pose for the time stamp of the scan and displays
     * the scan.
     */
    @Override
    public void stateChanged(final State<LaserRangeScan> newState)
    {
        // The pose lookup may wait, so the pose lookup and conversion run off the notifying
        // thread.
        this.runInBackground(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Get the fitting sensor position
                    RobotPose robotPose = getProperPose(newState);

                    LaserRangeScan laserScan = newState.getData();

                    // Convert polar format into Cartesian format
                    Path2D newScanOutline = createScanOutline(robotPose, laserScan);
                    Rectangle2D newSize = newScanOutline.getBounds2D();

                    // Change the paint information
                    Rectangle2D oldSize = currentSize;
                    currentScanOutline = newScanOutline;
                    currentSize = newSize;

                    repaint(oldSize);
                    repaint(newSize);
                }
                catch (InterruptedException exc)
                {
                    log.debug("Interrupted while waiting for pose", exc);
                }
                catch (StateUnavailableException exc)
                {
                    log.debug("Requested pose is not available", exc);
                }
            }
        });
    }


    private RobotPose getProperPose(State<?> state) throws InterruptedException, StateUnavailableException
    {
        try
        {
            // The pose stored nearest the scan's time stamp is preferred over the latest one, so
            // the scan lines up with where the robot was.
            State<RobotPose> closestState = robotPoseProvider.get(state.getTime(), 1000);
            return closestState.getData();
        }
        catch (StateUnavailableException exc)
        {
            // Without a pose near that time, the latest pose is used. If no pose exists at all,
            // the exception propagates.
            if (robotPoseProvider.has())
            {
                log.debug("Requested pose is not available, falling back to current one", exc);
                return robotPoseProvider.get().getData();
            }
            else
            {
                throw exc;
            }
        }
    }


    private Path2D createScanOutline(RobotPose robotPose, LaserRangeScan laserScan)
    {
        // The mounting pose of the sensor is composed with the robot pose to get the scan origin
        // in the world.
        Pose sensorPose = robotPose.add(laserScan.getConfiguration().getPose());
        Path2D scanOutline = new Path2D.Double();
        scanOutline.moveTo(sensorPose.getX(), sensorPose.getY());
        for (LaserRangeMeasurement measurement : laserScan.getMeasurements())
        {
            // An invalid measurement returns the path to the sensor, so gaps split the fill into
            // separate wedges instead of bridging them. OBJECT_SOMEWHERE_IN_RANGE is drawn like a
            // valid reading.
            if (measurement.getError() != RangeMeasurement.Error.OKAY &&
                measurement.getError() != RangeMeasurement.Error.OBJECT_SOMEWHERE_IN_RANGE)
            {
                //
                // Anchor point to connect disconnected parts of the laser scan
                //
                scanOutline.lineTo(sensorPose.getX(), sensorPose.getY());
            }
            else
            {
                //
                // Actual scan points
                //
                Angle direction = sensorPose.getPhi().add(measurement.getDirection());
                // With the sensor at (1, 2) facing 90 degrees, a reading at direction 0 and range
                // 3 gives the point (1, 5).
                double range = measurement.getRange();
                scanOutline.lineTo(
                        sensorPose.getX() + range * direction.getCosine(),
                        sensorPose.getY() + range * direction.getSine());
            }
        }
        // Closing returns to the last point's start, the sensor. An empty scan leaves only a
        // single point with empty bounds.
        scanOutline.closePath();
        return scanOutline;
    }


    /**
     * Paints the current scan outline and, if enabled, its border.
     * 
     * @param g
     *            the graphics context for this plugin
     */
    @Override
    protected void paint(Graphics2D g)
    {
        // Each field is read once, so a concurrent swap cannot pair a new outline with old bounds.
        Rectangle2D size = currentSize;
        Path2D scanOutline = currentScanOutline;

        if (scanOutline != null && needsToPaint(g, size))
        {
            g.setColor(color);
            g.fill(scanOutline);

            if (drawOutline)
            {
                // The previous stroke is restored so later drawing is not affected by the
                // zero-width stroke.
                Stroke defaultStroke = g.getStroke();
                g.setStroke(outlineStroke);
                g.setColor(outlineColor);
                g.draw(scanOutline);
                g.setStroke(defaultStroke);
            }
        }
    }
}
