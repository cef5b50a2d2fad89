/*
 * Draws a robot as a circle with a heading line at poses that subclasses pass to show, and moves
 * the view focus along with it. The circle and line are built in the robot's own frame and cached
 * per RobotPoseConfiguration. paint translates and rotates the graphics to the pose before drawing
 * them. currentSize holds the drawn bounds so that show can repaint both the old and the new area.
 */
package de.dramerex.robotics.gui.environment;

import de.dramerex.robotics.pose.Pose;
import de.dramerex.robotics.pose.RobotPose;
import de.dramerex.robotics.pose.RobotPoseConfiguration;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public abstract class RobotPosePlugin extends EnvironmentPlugin {

    /**
     * Null hides the robot.
     */
    private RobotPose currentRobotPose;

    /**
     * Compared by identity in show to decide whether the cached shape can be reused.
     */
    private RobotPoseConfiguration configuration;
    private double radius;
    private Rectangle2D currentSize;

    private Area robotShape;
    private Line2D orientationMarker;

    private Color color;

    public RobotPosePlugin(String name, Color color) {
        super(name);
        this.color = color;

        this.currentSize = new Rectangle2D.Double();

        this.robotShape = new Area(new Ellipse2D.Double());
        this.orientationMarker = new Line2D.Double();

        registerFocus();
    }

    public void setColor(Color color) {
        this.color = color;
    }

    protected void show(RobotPose robotPose) {
        if (robotPose != null) {
            Rectangle2D.Double newSize = new Rectangle2D.Double();
            // Identity check: the same configuration object reuses the shape and size, while a
            // different object, even an equal one, rebuilds them.
            if (configuration == robotPose.getConfiguration()) {
                newSize.width = currentSize.getWidth();
                newSize.height = newSize.width;
            } else {
                configuration = robotPose.getConfiguration();
                radius = configuration.getRadius();
                newSize.width = 2 * radius;
                newSize.height = newSize.width;

                Pose centerOffset = configuration.getCenterOffset();
                // A circle of the configured radius, centred on the configuration's centre offset
                // in the robot frame.
                robotShape = new Area(new Ellipse2D.Double(centerOffset.getX() - radius,
                        centerOffset.getY() - radius, radius + radius, radius + radius));
                // Heading line from the pose origin along +x to x = offset x + radius; for
                // example, offset 0.1 and radius 0.3 give a line ending at x 0.4.
                orientationMarker = new Line2D.Double(0, 0, centerOffset.getX() + radius, 0);
            }
            Pose robotCenter = robotPose.getCenterPose();
            // The bounds are a square of side 2·radius around the centre pose, not around the pose
            // itself.
            newSize.x = robotCenter.getX() - radius;
            newSize.y = robotCenter.getY() - radius;
            Rectangle2D oldSize = currentSize;
            currentSize = newSize;
            currentRobotPose = robotPose;

            repaint(oldSize);
            repaint(newSize);

            // The focus follows the pose position, and a null pose clears it.
            changeFocus(new Point2D.Double(robotPose.getX(), robotPose.getY()));
        } else {
            currentRobotPose = null;
            repaint(currentSize);
            changeFocus(null);
        }
    }

    @Override
    protected void paint(Graphics2D g) {
        RobotPose robotPose = currentRobotPose;
        Rectangle2D size = currentSize;

        if (robotPose == null || !needsToPaint(g, size)) return;

        // The transform is restored afterwards so that later painting is not affected by the
        // translate and rotate.
        AffineTransform backup = g.getTransform();

        g.translate(robotPose.getX(), robotPose.getY());
        g.rotate(robotPose.getPhiRadians());

        g.setColor(color);
        g.draw(orientationMarker);
        g.draw(robotShape);

        g.setTransform(backup);
    }
}
