package de.dramerex.robotics.raster.filter;

import de.dramerex.robotics.raster.FloatRaster;
import de.dramerex.robotics.raster.MutableFloatRaster;

/**
 * Diese abstrakte Klasse speichert eine Nachbarschaftsmaske (FilterMask) und fasst gemeinsame Berechnungen für
 * Rasterfilter zusammen, die auf eine Nachbarschaftsmaske operieren. Einige Implementationen der
 * Nachbarschaftsoperationen wenden eine Einschränkung auf den Ergebnisbereich (Grenzen) an und andere beachten diesen
 * nicht.
 *
 */
public abstract class FloatRasterMaskFilter {

    private final FilterMask mask;
    private final boolean borderFiltering;

    /**
     * Konstruktor der Klasse
     * 
     * @param mask
     *            Nachbarschaftsdefinition
     * @param borderFiltering
     *            Randeinschränkungsmodus, TRUE = Randeinschränkung erzwingen.
     */
    public FloatRasterMaskFilter(FilterMask mask, boolean borderFiltering) {
        this.mask = mask;
        this.borderFiltering = borderFiltering;
    }

    /**
     * Gibt die Nachbarschaftsdefinition zurück.
     * 
     * @return Nachbarschaftsdefinition
     */
    protected FilterMask getMask() {
        return mask;
    }

    /**
     * Gibt zurück, ob Randberechnungen vorhanden sind.
     * 
     * @return TRUE = Randeinschränkung erzwingen.
     */
    protected boolean isBorderFiltering() {
        return borderFiltering;
    }

    /**
     * Diese Hilfsmethode kopiert die Randwerte, die bei einer Berechnung ohne Randbehandlung nicht gefiltert werden,
     * unverändert von der Eingabe in die Ausgabe. Die Breite der Bereiche „left“, „right“, „top“ und „bottom“ ergibt
     * sich aus der Ausdehnung der Maske.
     * 
     * @param values
     *            Daten auf die der Filter angewendet werden soll bzw. die Vergleichsdaten für den Filter.
     * @param result
     *            Speicher für das Ergebnis.
     * @param mask
     *            Nachbarschaftsdefinition.
     */
    protected void copyBorderValues(FloatRaster values, MutableFloatRaster result, FilterMask mask) {
        // Kopiere linken Rand
        for (int x = 0; x < mask.getLeftExtent(); x++) {
            // The left and right strips cover the full height, corners included. An extent of 0
            // makes the matching loop run zero times.
            for (int y = 0; y < values.getHeight(); y++) {
                result.set(x, y, values.get(x, y));
            }
        }

        // Kopiere rechten Rand
        for (int x = values.getWidth() - 1; x >= values.getWidth() - mask.getRightExtent(); x--) {
            // Runs from the last column down to width - rightExtent; with width 10 and rightExtent
            // 2 that is columns 9 and 8.
            for (int y = 0; y < values.getHeight(); y++) {
                result.set(x, y, values.get(x, y));
            }
        }

        // Kopiere oberen Rand
        for (int y = 0; y < mask.getTopExtent(); y++) {
            // The top and bottom rows skip the columns the first two loops already wrote, so each
            // border cell is written once. For a 10 x 8 raster with SQUARE_5, columns 0-1 and 8-9
            // are copied full height, then rows 0-1 and 6-7 for columns 2-7.
            for (int x = mask.getLeftExtent(); x < values.getWidth() - mask.getRightExtent(); x++) {
                result.set(x, y, values.get(x, y));
            }
        }

        // Kopiere unteren Rand
        for (int y = values.getHeight() - 1; y >= values.getHeight() - mask.getBottomExtent(); y--) {
            for (int x = mask.getLeftExtent(); x < values.getWidth() - mask.getRightExtent(); x++) {
                result.set(x, y, values.get(x, y));
            }
        }
    }
}
