package de.dramerex.robotics.range;

import de.dramerex.robotics.pose.Pose;

import java.io.Serializable;
import java.util.List;

/**
 * Sensorscan.
 */
public interface RangeScan extends Serializable
{

	/**
	 * Konfiguration des Sensors.
	 * @return
	 */
	RangeScannerConfiguration getConfiguration();

	/**
	 * Liste der Messwerte.
	 * @return
	 */
	List<? extends RangeMeasurement> getMeasurements();

	/**
	 * Transformierte Mittel-Posen der einzelnen Sensor-Messwerte in
	 * Bezug auf den Roboter (<code>getRobotPose()</code>). Unter anderem
	 * zum Transformieren der Strahlen in die Roboterkoordinaten.
	 * @return liste der Posen
	 */
	List<Pose> getMeasurementPoses();

	/**
	 * Standardabweichung bezogen auf die übergebene Entfernung.
	 * @param range zurückgelegte Entfernung
	 * @return Standardabweichung in Meter
	 */
	double getStandardDeviation(double range);

}
