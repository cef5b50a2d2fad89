package de.dramerex.robotics.raster.filter;

import de.dramerex.robotics.raster.FloatRaster;
import de.dramerex.robotics.raster.MutableFloatRaster;

/**
 * Raster Filter, der auf ein Raster in Bezug auf ein zweites Raster angewendet werden kann. Das zweite Raster wird in
 * dem Filter zu weiteren Berechnungen herangezogen.
 * 
 *
 */
public interface FloatRasterFilter2 {

    /**
     * Führt den Filter auf zwei bestehenden Rastern aus.
     * 
     * @param values
     *            Daten auf die der Filter angewendet werden soll.
     * @param additionalValues
     *            Vergleichsdaten für den Filter.
     * @return Ergebnis der Filteranwendung.
     */
    public MutableFloatRaster applyTo(FloatRaster values, FloatRaster additionalValues);

    /**
     * Führt den Filter auf zwei bestehenden Rastern aus. Das Ergebnis wird in einem bereits bestehenden
     * MutableFloatRaster gespeichert.
     * 
     * @param values
     *            Daten auf die der Filter angewendet werden soll.
     * @param additionalValues
     *            Vergleichsdaten für den Filter.
     * @param result
     *            Speicher für das Ergebnis.
     * @return Ergebnis der Filteranwendung.
     */
    public MutableFloatRaster applyTo(FloatRaster values, FloatRaster additionalValues, MutableFloatRaster result);
}
