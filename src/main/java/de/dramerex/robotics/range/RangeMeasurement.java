package de.dramerex.robotics.range;

import java.io.Serializable;

/**
 * Einzelnes Sensorwert.
 */
public interface RangeMeasurement extends Serializable
{

	/** Sensorfehlercode */
	public enum Error
	{
		/** Objekt wurde innerhalb von min- und max-Bereich gemessen. */
		OKAY,

		/**
		 * Es befindet sich an dieser Richtung kein Objekt innerhalb von
		 * min- und max-Bereich. Die Entfernung wurde auf max-Bereich gesetzt.
		 */
		NO_OBJECT_WITHIN_RANGE,

		/**
		 * Es befindet sich an dieser Richtung ein Objekt innerhalb von min-
		 * und max-Bereich, dessen Entfernung nicht gemessen bzw. exakt
		 * bestimmt werden konnte. Die Entfernung wurde auf min-Bereich
		 * gesetzt.
		 */
		OBJECT_SOMEWHERE_IN_RANGE,

		/**
		 * Die Messung an dieser Richtung war aufgrund anderer Einflüsse
		 * (z.B. Spiegelungen) ungültig.
		 */
		INVALID_MEASUREMENT,

		/** Objekt wurde innerhalb von min- und max-Bereich gemessen. */
		PROBABLY_OKAY,

		/** Wie <code>NO_OBJECT_WITHIN_RANGE</code>. */
		PROBABLY_NO_OBJECT_WITHIN_RANGE,

		/** Wie <code>OBJECT_SOMEWHERE_IN_RANGE</code>. */
		PROBABLY_OBJECT_SOMEWHERE_IN_RANGE,

		/** Sensor scheint defekt zu sein. */
		SENSOR_BROKEN,

		/**
		 * Die Messung an dieser Richtung wurde maskiert und sollte
		 * versteckt werden.
		 */
		MASKED
	}

	/**
	 * @return gemessene Entfernung
	 */
	double getRange();

	/**
	 * @return Sensorfehlercode
	 */
	Error getError();

	/**
	 * Gibt an, ob ein opake Objekt innerhalb der Bereichsgrenzen
	 * erkannt wurde.
	 * 
	 * @return
	 */
	boolean hasMeasuredObstacle();

}
