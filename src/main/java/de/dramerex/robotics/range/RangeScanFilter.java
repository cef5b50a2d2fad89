package de.dramerex.robotics.range;

/**
 * @param <S> Subklasse von {@link RangeScan}
 */
public interface RangeScanFilter<S extends RangeScan>
{

	/**
	 * Wendet einen Filter auf die übergebenen Eingabedaten an und gibt diese
	 * zurück.
	 * @param rangeScan ungefilterte Daten
	 * @return gefilterte Daten
	 */
	S applyTo(S rangeScan);

}
