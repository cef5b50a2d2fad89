/*
 * Parses laser and sonar scan lines with their string converters and checks ranges, error codes,
 * beam directions and poses. It then runs range, median, local minimum and local maximum filters
 * over the parsed scans. A converter must get a configuration message before any scan message, and
 * the third test shows that a scan sent first throws NullPointerException. A filter that has
 * nothing to change returns the same scan instance. A scan from a sensor whose other settings
 * differ gets a filtered configuration that keeps those settings.
 */
package de.dramerex.robotics.range;

import static de.dramerex.robotics.range.RangeMeasurement.Error.NO_OBJECT_WITHIN_RANGE;
import static de.dramerex.robotics.range.RangeMeasurement.Error.OKAY;
import static de.dramerex.robotics.range.RangeMeasurement.Error.PROBABLY_NO_OBJECT_WITHIN_RANGE;
import static de.dramerex.robotics.range.RangeMeasurement.Error.PROBABLY_OKAY;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.dramerex.robotics.pose.Pose;
import de.dramerex.robotics.range.laser.LaserRangeScan;
import de.dramerex.robotics.range.laser.LaserRangeScanStringConverter;
import de.dramerex.robotics.range.laser.LaserScanLocalMaximizationFilter;
import de.dramerex.robotics.range.laser.LaserScanLocalMinimizationFilter;
import de.dramerex.robotics.range.laser.LaserScanMedianFilter;
import de.dramerex.robotics.range.laser.LaserScanRangeFilter;
import de.dramerex.robotics.range.sonar.SonarRangeScan;
import de.dramerex.robotics.range.sonar.SonarRangeScanStringConverter;
import de.dramerex.robotics.range.sonar.SonarScanRangeFilter;
import de.dramerex.robotics.state.State;
import de.dramerex.robotics.util.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class RangeScanTest {

	/**
	 * Semicolon-separated sensor configuration with twelve fields. The checks below show five
	 * beams from -90° in 45° steps, seen from the pose (0.2, 0), and a minimum range field of 0.05
	 * that a later replace swaps for 0.1.
	 */
	private static final String LASER_CONFIG = "0.2;0.0;0.0;5;-1.5707963;0.7853982;0.0;0;0;0.05;10.0;0.01";
	/**
	 * A time of 1000 followed by one error code and range pair per beam. In the first test codes
	 * 0, 1 and 16 give OKAY, NO_OBJECT_WITHIN_RANGE and PROBABLY_OKAY, and the third test shows
	 * code 4 is rejected.
	 */
	private static final String LASER_SCAN = "1000;0;1.5;0;2.0;1;10.0;0;3.25;16;4.0";

	/** Range and error of each measurement, or the ranges alone. */
	private static List<Object> values(RangeScan scan, boolean errors) {
		List<Object> values = new ArrayList<>();
		for (RangeMeasurement measurement : scan.getMeasurements()) {
			values.add(measurement.getRange());
			// Ranges and errors are interleaved in one list in beam order, so a single
			// assertEquals against Arrays.asList compares both at once.
			if (errors) {
				values.add(measurement.getError());
			}
		}
		return values;
	}

	@Test
	void laserScansAreParsedAndFilteredAsConfigured() {
		LaserRangeScanStringConverter converter = new LaserRangeScanStringConverter();
		converter.parseConfigurationMessage(LASER_CONFIG);
		State<LaserRangeScan> state = converter.parseMessage(LASER_SCAN);
		LaserRangeScan scan = state.getData();

		// The state's time is the first field of the scan line.
		assertEquals(1000, state.getTime());
		assertEquals(Arrays.asList(1.5, OKAY, 2.0, OKAY, 10.0, NO_OBJECT_WITHIN_RANGE, 3.25, OKAY, 4.0, PROBABLY_OKAY),
				values(scan, true));
		// The standard deviation is asked for by beam index, and beam 4 is the 4.0 m reading with
		// PROBABLY_OKAY.
		assertEquals(0.04, scan.getStandardDeviation(4), 1e-12);
		// Five beams from -90° to +90°, seen from the sensor pose (0.2, 0).
		assertEquals(-90, scan.getMeasurements().get(0).getDirection().getDegrees(), 1e-5);
		assertEquals(90, scan.getMeasurements().get(4).getDirection().getDegrees(), 1e-5);
		// Beam 1 points 45° to the right; its pose keeps the sensor's x of 0.2 and reports the
		// heading as 315°, not -45°.
		Pose beam = scan.getMeasurementPoses().get(1);
		assertEquals(0.2, beam.getX(), 1e-12);
		assertEquals(315, beam.getPhiDegrees(), 1e-5);

		Properties properties = new Properties();
		// The same properties feed both filters: the range filter cuts at 3.0 m and the median
		// filter uses a window of 3 beams.
		properties.setProperty("laserscan.filter.range.maxrange", "3.0");
		properties.setProperty("laserscan.filter.median.window", "3");
		LaserScanRangeFilter rangeFilter = new LaserScanRangeFilter(new Settings(properties));
		LaserRangeScan capped = rangeFilter.applyTo(scan);
		// Readings above 3.0 (10.0, 3.25 and 4.0) become 3.0 with NO_OBJECT_WITHIN_RANGE, except
		// the PROBABLY_OKAY beam, which becomes PROBABLY_NO_OBJECT_WITHIN_RANGE; 1.5 and 2.0 are
		// below the cut and unchanged.
		assertEquals(Arrays.asList(1.5, OKAY, 2.0, OKAY, 3.0, NO_OBJECT_WITHIN_RANGE, 3.0, NO_OBJECT_WITHIN_RANGE, 3.0,
				PROBABLY_NO_OBJECT_WITHIN_RANGE), values(capped, true));
		assertEquals(3.0, capped.getConfiguration().getMaxRange());
		assertSame(capped, rangeFilter.applyTo(capped), "a sensor within the limit is not filtered");
		// a sensor that differs only in its minimum range gets a filtered configuration of its own
		converter.parseConfigurationMessage(LASER_CONFIG.replace(";0.05;", ";0.1;"));
		assertEquals(0.1, rangeFilter.applyTo(converter.parseMessage(LASER_SCAN).getData()).getConfiguration().getMinRange());

		// Inner beams take range and error of the window's median, minimum or maximum.
		LaserRangeScan median = new LaserScanMedianFilter(new Settings(properties)).applyTo(scan);
		// Window of 3 over 1.5, 2.0, 10.0, 3.25, 4.0: beam 1 sees 1.5, 2.0, 10.0 and takes 2.0;
		// beam 2 takes 3.25 with OKAY; beam 3 sees 10.0, 3.25, 4.0 and takes 4.0 with
		// PROBABLY_OKAY. The end beams have no full window and keep their own values.
		assertEquals(Arrays.asList(1.5, OKAY, 2.0, OKAY, 3.25, OKAY, 4.0, PROBABLY_OKAY, 4.0, PROBABLY_OKAY),
				values(median, true));
		// Radius 1 gives the same three-beam windows, so the minima are 1.5, 2.0 and 3.25.
		assertEquals(Arrays.asList(1.5, 1.5, 2.0, 3.25, 4.0),
				values(new LaserScanLocalMinimizationFilter(1).applyTo(scan), false));
		// Every inner window holds the 10.0 reading, so every inner beam becomes 10.0.
		assertEquals(Arrays.asList(1.5, 10.0, 10.0, 10.0, 4.0),
				values(new LaserScanLocalMaximizationFilter(1).applyTo(scan), false));
		assertSame(scan, new LaserScanMedianFilter(7).applyTo(scan), "fewer beams than the window");
		// A window of 4 is rejected, while the odd sizes 3 and 7 are accepted.
		assertThrows(IllegalArgumentException.class, () -> new LaserScanMedianFilter(4));
	}

	@Test
	void sonarScansAreParsedAroundTheCentreAndCapped() {
		SonarRangeScanStringConverter converter = new SonarRangeScanStringConverter();
		// Four sensors, the first turned -0.75 rad and each next one 0.5 rad further, 0.25 m from
		// the centre. The tenth field, 0.1, is the minimum range that a later configuration
		// changes to 0.2.
		converter.parseConfigurationMessage("0;0;0;4;-0.75;0.5;0.26;0.25;0.05;0.1;3.0;0.05");
		SonarRangeScan scan = converter.parseMessage("1000;0;1.0;1;3.0;0;2.5;0;0.8").getData();

		assertEquals(Arrays.asList(1.0, OKAY, 3.0, NO_OBJECT_WITHIN_RANGE, 2.5, OKAY, 0.8, OKAY), values(scan, true));
		// Sensor i is turned by -0.75 + 0.5 i rad and then moved 0.25 m outwards.
		Pose first = scan.getMeasurements().get(0).getPose();
		// Sensor 0 at -0.75 rad: x = 0.25·cos(-0.75) = 0.25·cos 0.75 and y = 0.25·sin(-0.75) =
		// -0.25·sin 0.75.
		assertEquals(0.25 * Math.cos(0.75), first.getX(), 1e-9);
		assertEquals(-0.25 * Math.sin(0.75), first.getY(), 1e-9);
		// Sensor 3 is turned -0.75 + 3·0.5 = 0.75 rad.
		assertEquals(0.75, scan.getMeasurementPoses().get(3).getPhiRadians(), 1e-9);

		SonarScanRangeFilter rangeFilter = new SonarScanRangeFilter(2.0);
		SonarRangeScan capped = rangeFilter.applyTo(scan);
		// With a cut at 2.0 the 3.0 and 2.5 readings become 2.0 with NO_OBJECT_WITHIN_RANGE, even
		// the 2.5 that was OKAY; 1.0 and 0.8 stay.
		assertEquals(Arrays.asList(1.0, OKAY, 2.0, NO_OBJECT_WITHIN_RANGE, 2.0, NO_OBJECT_WITHIN_RANGE, 0.8, OKAY),
				values(capped, true));
		assertEquals(2.0, capped.getConfiguration().getMaxRange());
		// Capping changes ranges and errors only, not where each sensor sits.
		assertEquals(scan.getMeasurementPoses(), capped.getMeasurementPoses());
		// a sensor that differs only in its minimum range gets a filtered configuration of its own
		converter.parseConfigurationMessage("0;0;0;4;-0.75;0.5;0.26;0.25;0.05;0.2;3.0;0.05");
		assertEquals(0.2, rangeFilter.applyTo(converter.parseMessage("1000;0;1.0;1;3.0;0;2.5;0;0.8").getData())
				.getConfiguration().getMinRange());
	}

	@Test
	void wrongFieldCountsAndUnknownErrorCodesAreRejected() {
		LaserRangeScanStringConverter laser = new LaserRangeScanStringConverter();
		assertThrows(NullPointerException.class, () -> laser.parseMessage(LASER_SCAN), "scan before configuration");
		// Eleven fields, one fewer than the twelve of LASER_CONFIG.
		assertThrows(IllegalArgumentException.class, () -> laser.parseConfigurationMessage("0.2;0;0;5;-1.5;0.7;0;0;0;0.05;10"));
		laser.parseConfigurationMessage(LASER_CONFIG);
		// Five beams need 1 + 2·5 = 11 fields; this line drops the last range and has 10.
		assertThrows(IllegalArgumentException.class, () -> laser.parseMessage("1000;0;1.5;0;2.0;1;10.0;0;3.25;16"));
		// Error code 4 has no matching error and fails with NullPointerException, not
		// IllegalArgumentException.
		assertThrows(NullPointerException.class, () -> laser.parseMessage("1000;0;1.5;0;2.0;4;10.0;0;3.25;16;4.0"));
		// The parser stays usable after a rejected line.
		assertEquals(4.0, laser.parseMessage(LASER_SCAN).getData().getMeasurements().get(4).getRange());

		SonarRangeScanStringConverter sonar = new SonarRangeScanStringConverter();
		// Six fields where a sonar configuration has twelve.
		assertThrows(IllegalArgumentException.class, () -> sonar.parseConfigurationMessage("0;0;0;2;0;0.5"));
		sonar.parseConfigurationMessage("0;0;0;2;0;0.5;0.26;0.25;0.05;0.1;3.0;0.05");
		// The configuration now has two sensors, so a scan has 1 + 2·2 = 5 fields; this line has
		// 6.
		assertThrows(IllegalArgumentException.class, () -> sonar.parseMessage("1000;0;1.0;0;2.0;0"));
		// Field count is right, but error code 5 is unknown.
		assertThrows(NullPointerException.class, () -> sonar.parseMessage("1000;0;1.0;5;2.0"));
	}
}
