package de.dramerex.robotics.depth;

import static java.lang.Math.abs;
import static java.lang.Math.atan2;
import static org.apache.commons.math3.geometry.euclidean.threed.RotationConvention.VECTOR_OPERATOR;
import static org.apache.commons.math3.geometry.euclidean.threed.Vector3D.MINUS_J;

import de.dramerex.robotics.pose.Pose3D;
import de.dramerex.robotics.util.Angle;
import de.dramerex.robotics.util.Settings;

import java.util.Locale;

import org.apache.commons.math3.geometry.euclidean.threed.Rotation;
import org.apache.commons.math3.geometry.euclidean.threed.Vector3D;
import org.apache.commons.math3.stat.regression.SimpleRegression;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A depth image pose correction filter that minimizes the distance between the algorithmically
 * computed ground plane (based on a linear regression) and the default ground plane (z = 0). This
 * works in most cases but might fail if the environment is not a plane or if there a lot of
 * outliers.
 */
public class LineRegressionDepthImagePoseCorrector implements DepthImageFilter {

    /**
     * The logger
     */
    private static final Logger log =
            LoggerFactory.getLogger(LineRegressionDepthImagePoseCorrector.class);

    /**
     * The default start x coordinate relative to the image width
     */
    private static final double DEFAULT_RELATIVE_START_X = 0.2;

    /**
     * The default end x coordinate relative to the image width
     */
    private static final double DEFAULT_RELATIVE_END_X = 0.8;

    /**
     * The default start y coordinate relative to the image height
     */
    private static final double DEFAULT_RELATIVE_START_Y = 0.4;

    /**
     * The default end y coordinate relative to the image height
     */
    private static final double DEFAULT_RELATIVE_END_Y = 1;

    /**
     * The default height delta. All depth vectors with a z value outside this range are sorted out.
     */
    private static final double DEFAULT_HEIGHT_DELTA = 0.05;

    /**
     * The default count of depth vectors that are used in the regression.
     */
    private static final int DEFAULT_COUNT = 1000;

    /**
     * The default minimum count of depth vectors that must be retained in order to apply the
     * correction.
     */
    private static final int DEFAULT_MIN_COUNT = 50;

    /**
     * The default maximum valid height correction in meters
     */
    private static final double DEFAULT_MAX_HEIGHT_CORRECTION = 0.05;

    /**
     * The default maximum valid tilt correction in rad
     */
    private static final double DEFAULT_MAX_TILT_CORRECTION = 0.1;

    /**
     * The start x coordinate relative to the image width
     */
    private final double relStartX;

    /**
     * The end x coordinate relative to the image width
     */
    private final double relEndX;

    /**
     * The start y coordinate relative to the image height
     */
    private final double relStartY;

    /**
     * The end y coordinate relative to the image height
     */
    private final double relEndY;

    /**
     * The height delta. All depth vectors with a z value outside this range are sorted out.
     */
    private final double heightDelta;

    /**
     * The count of depth vectors that are used in the regression.
     */
    private final int count;

    /**
     * The minimum count of depth vectors that must be retained in order to apply the correction.
     */
    private final int minCount;

    /**
     * The maximum valid height correction in meters
     */
    private final double maxHeightCorrection;

    /**
     * The maximum valid tilt correction in rad
     */
    private final double maxTiltCorrection;

    /**
     * Creates a new depth image pose correction filter with default values.
     */
    public LineRegressionDepthImagePoseCorrector() {
        this(DEFAULT_RELATIVE_START_X, DEFAULT_RELATIVE_END_X, DEFAULT_RELATIVE_START_Y,
                DEFAULT_RELATIVE_END_Y, DEFAULT_HEIGHT_DELTA, DEFAULT_COUNT, DEFAULT_MIN_COUNT,
                DEFAULT_MAX_HEIGHT_CORRECTION, DEFAULT_MAX_TILT_CORRECTION);
    }

    /**
     * Creates a new depth image pose correction filter with the specified settings.
     *
     * @param settings The settings
     */
    public LineRegressionDepthImagePoseCorrector(Settings settings) {
        this(
                settings.getDouble("depthCamPoseCorrection.lineRegression.startX",
                        DEFAULT_RELATIVE_START_X),
                settings.getDouble("depthCamPoseCorrection.lineRegression.endX",
                        DEFAULT_RELATIVE_END_X),
                settings.getDouble("depthCamPoseCorrection.lineRegression.startY",
                        DEFAULT_RELATIVE_START_Y),
                settings.getDouble("depthCamPoseCorrection.lineRegression.endY",
                        DEFAULT_RELATIVE_END_Y),
                settings.getDouble("depthCamPoseCorrection.lineRegression.heightDelta",
                        DEFAULT_HEIGHT_DELTA),
                settings.getInt("depthCamPoseCorrection.lineRegression.count",
                        DEFAULT_COUNT),
                settings.getInt("depthCamPoseCorrection.lineRegression.minCount",
                        DEFAULT_MIN_COUNT),
                settings.getDouble("depthCamPoseCorrection.lineRegression.maxHeightCorrection",
                        DEFAULT_MAX_HEIGHT_CORRECTION),
                settings.getDouble("depthCamPoseCorrection.lineRegression.maxTiltCorrection",
                        DEFAULT_MAX_TILT_CORRECTION));
    }

    /**
     * Creates a new depth image pose correction filter with specified values.
     *
     * @param relStartX The start x coordinate relative to the image width
     * @param relEndX The end x coordinate relative to the image width
     * @param relStartY The start y coordinate relative to the image height
     * @param relEndY The end y coordinate relative to the image height
     * @param heightDelta The height delta. All depth vectors with a z value outside this range
     *        are sorted out.
     * @param count The count of depth vectors that are used in the regression.
     * @param minCount The minimum count of depth vectors that must be retained in order to apply
     *        the correction.
     * @param maxHeightCorrection The maximum valid height correction in meters
     * @param maxTiltCorrection The maximum valid tilt correction in rad
     */
    public LineRegressionDepthImagePoseCorrector(double relStartX, double relEndX,
            double relStartY, double relEndY, double heightDelta, int count, int minCount,
            double maxHeightCorrection, double maxTiltCorrection) {
        this.relStartX = relStartX;
        this.relEndX = relEndX;
        this.relStartY = relStartY;
        this.relEndY = relEndY;
        this.heightDelta = heightDelta;
        this.count = count;
        this.minCount = minCount;
        this.maxHeightCorrection = maxHeightCorrection;
        this.maxTiltCorrection = maxTiltCorrection;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DepthImage applyTo(DepthImage image) {
        SimpleRegression regression = new SimpleRegression();
        // The sampling window is converted to pixels. With the defaults and a 640x480 image this
        // gives x 128..512 and y 192..480, with the end values exclusive.
        final int startX = (int) Math.round(relStartX * image.getWidth());
        final int startY = (int) Math.round(relStartY * image.getHeight());
        final int endX = (int) Math.round(relEndX * image.getWidth());
        final int endY = (int) Math.round(relEndY * image.getHeight());

        // The count samples are spread evenly over the window. Example: area 384 * 288 = 110592
        // and count 1000 give stepWidth 110591 / 999 = 110 and offset 701 / 2 = 350. This centres
        // the leftover pixels. Whenever area exceeds count, count must be at least 2, because
        // count - 1 is a divisor.
        int area = (endX - startX) * (endY - startY);
        int stepWidth = (area <= count ? 1 : ((area - 1) / (count - 1)));
        int offset = (area <= count ? 0 : ((((area - 1) % (count - 1))) / 2));
        int x = startX;
        int y = startY;

        // The linear start offset is turned into a column and a row inside the window.
        int remainingOffset = offset;
        while (remainingOffset > 0 && remainingOffset >= endX - startX) {
            remainingOffset -= endX - startX;
            y++;
        }
        x += remainingOffset;

        int regressionCount = 0;
        // count pixels are visited (all of the window if it is smaller), but only some of them
        // become regression data.
        for (int i = 0; i < Math.min(count, area); i++) {
            Vector3D vector = image.computeVector(x, y);
            // Only points within heightDelta of z = 0 count as ground. Height z is fitted as a
            // line over the forward coordinate x.
            if (vector != null && Math.abs(vector.getZ()) < heightDelta) {
                regression.addData(vector.getX(), vector.getZ());
                regressionCount++;
            }

            // The step wraps at endX onto the next window row, continuing from startX.
            int reaminingStep = stepWidth;
            while (reaminingStep >= endX - x) {
                reaminingStep -= endX - x;
                x = startX;
                y++;
            }
            x += reaminingStep;
        }

        // With too few ground points the fit is not trusted, and the input image is returned
        // unchanged.
        if (regressionCount < minCount) {
            log.debug("Depth cam pose correction failed, too few vectors were near the default " +
                    "plane: {}", regressionCount);
            return image;
        }

        // The intercept is the ground height below the camera at x = 0. The slope gives the tilt:
        // -atan2(slope, 1) equals -atan(slope), so a slope of 0.05 gives about -0.05 rad.
        // SimpleRegression yields NaN with fewer than two points or when all x values are equal.
        double heightCorrection = regression.getIntercept();
        double tiltCorrection = -atan2(regression.getSlope(), 1);
        // NaN or over-limit corrections leave the image unchanged, so a bad frame cannot move the
        // pose far.
        if (Double.isNaN(heightCorrection) || Double.isNaN(tiltCorrection) ||
                abs(heightCorrection) > maxHeightCorrection ||
                abs(tiltCorrection) > maxTiltCorrection) {
            log.debug(String.format(Locale.US, "Depth cam pose correction failed, correction is " +
                    "above limits: tilt = %.1f °, height = %.3f m", Angle.rad2deg(tiltCorrection),
                    heightCorrection));
            return image;
        }

        // Rotate around an axis that passes through the xy plane of the virtual ground plane (z =
        // 0) and the camera position.
        Rotation halfRotation = new Rotation(MINUS_J, 0.5 * tiltCorrection, VECTOR_OPERATOR);
        Rotation fullRotation = new Rotation(MINUS_J, tiltCorrection, VECTOR_OPERATOR);
        // The camera position is turned by half the tilt about the -y axis through the origin. The
        // plane point is then turned by a further half about that rotated position.
        Vector3D rotatedPosition = halfRotation.applyTo(image.getMeasuringPose().getPosition());
        Vector3D planePoint = new Vector3D(0, 0, heightCorrection);
        Vector3D intermediate = halfRotation.applyTo(planePoint);
        Vector3D rotatedPlanePoint = halfRotation.applyTo(intermediate.subtract(rotatedPosition))
                .add(rotatedPosition);
        // This is the height that the fitted ground point still has after the rotation.
        double planeHeight = rotatedPlanePoint.getZ();
        log.debug(String.format(Locale.US, "Depth cam pose correction: tilt = %.1f °, height = " +
                "%.3f m, real height = %.3f", Angle.rad2deg(tiltCorrection), heightCorrection,
                planeHeight));
        // Lowering the camera by that height brings the fitted ground point down to z = 0.
        Vector3D newPosition = rotatedPosition.add(new Vector3D(0, 0, -planeHeight));
        // The orientation gets the full tilt, while the position was built from two half turns.
        Rotation newOrientation = fullRotation.applyTo(image.getMeasuringPose().getOrientation());
        // A new image is returned with the corrected pose, and the input image is left as it was.
        return image.create(new Pose3D(newPosition, newOrientation));
    }
}
