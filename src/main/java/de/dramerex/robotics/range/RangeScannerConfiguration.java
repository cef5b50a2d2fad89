package de.dramerex.robotics.range;

import de.dramerex.robotics.pose.Pose;
import de.dramerex.robotics.util.Angle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Konfiguration eines Sensors.
 */
public interface RangeScannerConfiguration extends Serializable
{

	/**
	 * Erzeugt aus einer Liste von rohen Entfernungen und Fehlercodes einen
	 * Sensorscan.
	 * @param ranges
	 * @param errors
	 * @return
	 */
	RangeScan createRangeScan(List<Double> ranges, List<RangeMeasurement.Error> errors);

	/**
	 * Erzeugt aus einer Liste von rohen Entfernungen und Fehlercodes einen
	 * Sensorscan.
	 * @param ranges
	 * @param errors
	 * @return
	 */
	RangeScan createRangeScan(double[] ranges, List<RangeMeasurement.Error> errors);

	/**
	 * Erstellt eine Liste von Messwerten aus rohen Entfernungen und Fehlercodes.
	 * @param ranges
	 * @param errors
	 * @return
	 */
	ArrayList<? extends RangeMeasurement> createMeasurements(List<Double> ranges, List<RangeMeasurement.Error> errors);

	/**
	 * Erstellt eine Liste von Messwerten aus rohen Entfernungen und Fehlercodes.
	 * @param ranges
	 * @param errors
	 * @return
	 */
	ArrayList<? extends RangeMeasurement> createMeasurements(double[] ranges, List<RangeMeasurement.Error> errors);

	/**
	 * @return Anzahl der Sensorstrahlen
	 */
	int getCount();

	/**
	 * See {@link de.dramerex.robotics.range.laser.LaserConfiguration#getMeasurementPoses()
	 * LaserConfiguration.getMeasurementPoses()}.
	 *
	 * @return the measurement poses
	 */
	List<Pose> getMeasurementPoses();

	/**
	 * Reale Breite der zylindrischen Sensoröffnung; 0 für Strahlen mit
	 * keinem beachtbarem Öffnungsdurchmesser.
	 * @return Durchmesser in Meter
	 */
	double getOpeningDiameter();

	/**
	 * Reale Öffnung des Sensorkegels; Winkel von 0 für Strahlen ohne
	 * Sensorkegel.
	 * @return Öffnungswinkel
	 */
	Angle getCone();

	/**
	 * @return Minimale Messdistanz in Meter
	 */
	double getMinRange();

	/**
	 * Maximale Messdistanz in Meter
	 * @return Maximalentfernung
	 */
	double getMaxRange();

	/**
	 * Standardabweichung bezogen auf eine Standardgegebenheiten.
	 * @return Standardabweichung in Meter
	 */
	double getStandardDeviation();

	/**
	 * Standardabweichung bezogen auf die übergebene Entfernung.
	 * @param range zurückgelegte Entfernung
	 * @return Standardabweichung in Meter
	 */
	double getStandardDeviation(double range);

}
