package de.dramerex.robotics.raster.filter;

import de.dramerex.robotics.raster.FloatRaster;
import de.dramerex.robotics.raster.MutableFloatRaster;

/**
 * Alle Rasterfilter, die zwei Eingabeparameter verwenden und diese in neuen Werte per Maske (FilterMask) umsetzen. Es
 * gibt verschiedene Implementationen für die Nutzung von Randberechnungen, welche eine abstrakte Methode voraussetzt.
 * Diese Klasse steuert abhängig von der Einstellung die verschiedenen Filterberechnungen.
 *
 */
public abstract class FloatRasterMaskFilter2 extends FloatRasterMaskFilter implements FloatRasterFilter2 {

    /**
     * Konstruktor der Klasse
     * 
     * @param mask
     *            Nachbarschaftsdefinition
     * @param borderFiltering
     *            Randeinschränkungsmodus, TRUE = Randeinschränkung erzwingen.
     */
    public FloatRasterMaskFilter2(FilterMask mask, boolean borderFiltering) {
        super(mask, borderFiltering);
    }

    @Override
    public MutableFloatRaster applyTo(FloatRaster values, FloatRaster additionalValues) {
        // The result is sized from values, and additional must match it or the check below throws.
        return applyTo(values, additionalValues, new MutableFloatRaster(values.getWidth(), values.getHeight()));
    }

    @Override
    public MutableFloatRaster applyTo(FloatRaster values, FloatRaster additional, MutableFloatRaster result) {
        // All three rasters must share width and height. Nothing is written on a mismatch.
        if (values.getWidth() != additional.getWidth() || values.getHeight() != additional.getHeight()
                || values.getWidth() != result.getWidth() || values.getHeight() != result.getHeight()) {
            throw new IllegalArgumentException("the dimensions of the rasters differ from another");
        }

        // Both hooks receive getMask(), the constructor's mask, so per-entry data a subclass built
        // from it stays aligned. In the excluding branch the border is copied from values only,
        // and additional is not read for border cells.
        if (isBorderFiltering()) {
            applyIncludingBorder(values, additional, result, getMask());
        } else {
            applyExcludingBorder(values, additional, result, getMask());
            copyBorderValues(values, result, getMask());
        }
        return result;
    }

    /**
     * Nachbarschaftberechnungen, welche auch Randfälle beachtet.
     * 
     * @param values
     *            Daten auf die der Filter angewendet werden soll.
     * @param additional
     *            Vergleichsdaten für den Filter.
     * @param result
     *            Speicher für das Ergebnis.
     * @param mask
     *            Nachbarschaftsdefinition.
     */
    protected abstract void applyIncludingBorder(FloatRaster values, FloatRaster additional, MutableFloatRaster result,
            FilterMask mask);

    /**
     * Nachbarschaftberechnungen, welche Randfälle nicht beachtet.
     * 
     * @param values
     *            Daten auf die der Filter angewendet werden soll.
     * @param additional
     *            Vergleichsdaten für den Filter.
     * @param result
     *            Speicher für das Ergebnis.
     * @param mask
     *            Nachbarschaftsdefinition.
     */
    protected abstract void applyExcludingBorder(FloatRaster values, FloatRaster additional, MutableFloatRaster result,
            FilterMask mask);
}
