package de.dramerex.robotics.raster.filter;

import de.dramerex.robotics.raster.FloatRaster;
import de.dramerex.robotics.raster.MutableFloatRaster;

/**
 * Alle Rasterfilter, die nur ein einziges Eingabeparameter verwenden und diese in neuen Werte per Maske (FilterMask)
 * umsetzen. Es gibt verschiedene Implementationen für die Nutzung von Randberechnungen, welche eine abstrakte Methode
 * voraussetzt. Diese Klasse steuert abhängig von der Einstellung die verschiedenen Filterberechnungen.
 *
 */
public abstract class FloatRasterMaskFilter1 extends FloatRasterMaskFilter implements FloatRasterFilter1 {

    /**
     * Konstruktor der Klasse
     * 
     * @param mask
     *            Nachbarschaftsdefinition
     * @param borderFiltering
     *            Randeinschränkungsmodus, TRUE = Randeinschränkung erzwingen.
     */
    public FloatRasterMaskFilter1(FilterMask mask, boolean borderFiltering) {
        super(mask, borderFiltering);
    }

    @Override
    public MutableFloatRaster applyTo(FloatRaster values) {
        // A fresh raster of the input size, which is returned to the caller.
        return applyTo(values, new MutableFloatRaster(values.getWidth(), values.getHeight()));
    }

    @Override
    public MutableFloatRaster applyTo(FloatRaster values, MutableFloatRaster result) {
        // Checked before either branch writes. values and result must be distinct objects, because
        // neighbors are read from values while result is being written.
        if (values.getWidth() != result.getWidth() || values.getHeight() != result.getHeight()) {
            throw new IllegalArgumentException("the dimensions of the rasters differ from another");
        }

        // In border mode the subclass computes every cell itself. Otherwise it fills only the
        // interior, columns leftExtent to width - rightExtent - 1 and rows topExtent to height -
        // bottomExtent - 1. copyBorderValues then fills exactly the remaining cells. Without the
        // copy, border cells would keep whatever result held before.
        if (isBorderFiltering()) {
            applyIncludingBorder(values, result, getMask());
        } else {
            applyExcludingBorder(values, result, getMask());
            copyBorderValues(values, result, getMask());
        }
        return result;
    }

    /**
     * Nachbarschaftberechnungen, welche auch Randfälle beachtet.
     * 
     * @param values
     *            Daten auf die der Filter angewendet werden soll.
     * @param result
     *            Speicher für das Ergebnis.
     * @param mask
     *            Nachbarschaftsdefinition.
     */
    protected abstract void applyIncludingBorder(FloatRaster values, MutableFloatRaster result, FilterMask mask);

    /**
     * Nachbarschaftsberechnungen, welche Randfälle nicht beachtet.
     * 
     * @param values
     *            Daten auf die der Filter angewendet werden soll.
     * @param result
     *            Speicher für das Ergebnis.
     * @param mask
     *            Nachbarschaftsdefinition.
     */
    protected abstract void applyExcludingBorder(FloatRaster values, MutableFloatRaster result, FilterMask mask);
}
