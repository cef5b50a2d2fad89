package de.dramerex.robotics.raster.filter;

import de.dramerex.robotics.raster.FloatRaster;
import de.dramerex.robotics.raster.MutableFloatRaster;

/**
 * Raster Filter, der auf ein Raster angewendet werden kann.
 * 
 *
 */
public interface FloatRasterFilter1 {

    /**
     * Führt den Filter auf ein bestehendes Raster aus.
     * 
     * @param values
     *            Daten auf die der Filter angewendet werden soll.
     * @return Ergebnis der Filteranwendung.
     */
    public MutableFloatRaster applyTo(FloatRaster values);

    /**
     * Führt den Filter auf ein bestehendes Raster aus. Das Ergebnis wird in einem bereits bestehenden MutableFloatRaster
     * gespeichert.
     * 
     * @param values
     *            Daten auf die der Filter angewendet werden soll.
     * @param result
     *            Speicher für das Ergebnis.
     * @return Ergebnis der Filteranwendung.
     */
    public MutableFloatRaster applyTo(FloatRaster values, MutableFloatRaster result);
}
