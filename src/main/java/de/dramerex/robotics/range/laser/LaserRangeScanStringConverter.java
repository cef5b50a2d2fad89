/*
 * Turns semicolon-separated text into timestamped laser range scans. A configuration message must
 * be parsed first. It builds the LaserConfiguration and sizes the distance array and error-code
 * list. Each later parseMessage call refills that same array and list for a new scan. Assembling
 * messages is not supported.
 */
package de.dramerex.robotics.range.laser;

import de.dramerex.robotics.pose.Pose;
import de.dramerex.robotics.range.RangeMeasurement;
import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.StateStringConverter;
import de.dramerex.robotics.util.Angle;
import de.dramerex.robotics.util.AngleInterval;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class LaserRangeScanStringConverter implements StateStringConverter<LaserRangeScan> {
	
	private static final Pattern splitPattern = Pattern.compile(";");
	/**
	 * Maps the numeric error codes in scan messages to error values.
	 */
	private static final Map<Integer, RangeMeasurement.Error> intToErrorCode = new HashMap<Integer, RangeMeasurement.Error>();
	
	static {
		intToErrorCode.put(0, RangeMeasurement.Error.OKAY);
		intToErrorCode.put(1, RangeMeasurement.Error.NO_OBJECT_WITHIN_RANGE);
		intToErrorCode.put(2, RangeMeasurement.Error.OBJECT_SOMEWHERE_IN_RANGE);
		intToErrorCode.put(3, RangeMeasurement.Error.INVALID_MEASUREMENT);
		intToErrorCode.put(16, RangeMeasurement.Error.PROBABLY_OKAY);
		intToErrorCode.put(17, RangeMeasurement.Error.PROBABLY_NO_OBJECT_WITHIN_RANGE);
		intToErrorCode.put(18, RangeMeasurement.Error.PROBABLY_OBJECT_SOMEWHERE_IN_RANGE);
		intToErrorCode.put(254, RangeMeasurement.Error.SENSOR_BROKEN);
		intToErrorCode.put(255, RangeMeasurement.Error.MASKED);
	}

	private LaserConfiguration configuration;
	private double[] distances;
	private List<RangeMeasurement.Error> errorCodes;
	
	@Override
	public boolean needsConfiguration() {
		return true;
	}

	@Override
	public void parseConfigurationMessage(String message) {
		String[] parts = splitPattern.split(message);
		
		// Fields 7 and 8 are counted here but never read.
		if( parts.length != 12 ) {
			throw new IllegalArgumentException("invalid configuration message: "+message);
		}
		
		// (0,1,2) = position of the sensor
		double x = Double.parseDouble(parts[0]);
		double y = Double.parseDouble(parts[1]);
		double phi = Double.parseDouble(parts[2]);
		Pose sensorPose = new Pose(x, y, phi);
		
		// (3) = number of distances (= number of directions)
		int count = Integer.parseInt(parts[3]);
		
		// (4,5) = first angle, angle distance, (6) = cone
		double firstAngle = Double.parseDouble(parts[4]);
		double angleDistance = Double.parseDouble(parts[5]);
		Angle cone = Angle.ofRadians(Double.parseDouble(parts[6]));
		// The interval runs from the first beam to the last. For example, first angle -1.5, step
		// 0.01 and 301 beams give -1.5 + 300 * 0.01 = 1.5.
		AngleInterval sensorInteval = AngleInterval.ofRadians(firstAngle, firstAngle + (count-1) * angleDistance);
		
		// (9,10,11) = minrange, maxrange, std. dev
		double minRange = Double.parseDouble(parts[9]);
		double maxRange = Double.parseDouble(parts[10]);
		double sigma = Double.parseDouble(parts[11]);
		
		configuration = new LaserConfiguration(sensorPose, sensorInteval, count, cone, minRange, maxRange, sigma);
		// These buffers are sized once per configuration and reused by every parseMessage call.
		distances = new double[configuration.getCount()];
		errorCodes = new ArrayList<RangeMeasurement.Error>(configuration.getCount());
	}

	@Override
	public State<LaserRangeScan> parseMessage(String message) {
		String[] parts = splitPattern.split(message);
		
		// A message holds a timestamp plus one error-code and distance pair per beam, so 3 beams
		// need 7 fields.
		if( parts.length != (2 * configuration.getCount()) + 1 )  {
			throw new IllegalArgumentException("invalid message: "+message);
		}
		
		long time = Long.parseLong(parts[0]);
		
		// Clearing first keeps the reused list at exactly one entry per beam.
		errorCodes.clear();
		for(int i = 0; i < distances.length; i++) {
			// Beam i reads its code at 2i+1 and its distance at 2i+2, so beam 0 uses fields 1 and
			// 2.
			errorCodes.add(parseErrorCode(parts[(i*2)+1]));
			distances[i] = Double.parseDouble(parts[(i*2)+2]);
		}
		
		LaserRangeScan laserScan = configuration.createRangeScan(distances, errorCodes);
		
		return State.of(time, laserScan);
	}
	
	/**
	 * A code missing from the map yields null, since HashMap.get returns null for an absent key.
	 */
	protected RangeMeasurement.Error parseErrorCode(String code) {
		return intToErrorCode.get(Integer.parseInt(code));
	}

	@Override
	public String assembleMessage(State<LaserRangeScan> state) {
		throw new UnsupportedOperationException();
	}

}
