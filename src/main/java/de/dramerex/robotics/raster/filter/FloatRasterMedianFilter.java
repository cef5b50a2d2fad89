package de.dramerex.robotics.raster.filter;

import de.dramerex.robotics.raster.FloatRaster;
import de.dramerex.robotics.raster.MutableFloatRaster;

/**
 * Median Rasterfilter findet den Median aller Werte der Nachbarschaft und wird der Ursprungsposition des Rasters
 * zugeordnet. Der Median ist ein Mittelwert, der robust gegen Ausreißer ist: Ein vereinzelter vergleichsweise hoher
 * oder niedriger Wert in der Nachbarschaft beeinflusst das Ergebnis nicht. Der Median Rasterfilter findet den Median
 * durch Ausschalten von Max und Min von n Werten. Der Prozess wird wiederholt, bis nur noch 1 oder 2 Werte übrig
 * bleiben.
 *
 */
public class FloatRasterMedianFilter extends FloatRasterMaskFilter1 {

    /**
     * Konstruktor der Klasse mit Nachbarschaftsdefinition. Die Randeinschränkung wird nicht erzwungen.
     * 
     * @param mask
     *            Nachbarschaftsdefinition
     */
    public FloatRasterMedianFilter(FilterMask mask) {
        // Defaults to interior-only filtering, with the border copied unchanged.
        this(mask, false);
    }

    /**
     * Konstruktor der Klasse
     * 
     * @param mask
     *            Nachbarschaftsdefinition
     * @param borderFiltering
     *            Randeinschränkungsmodus, TRUE = Randeinschränkung erzwingen.
     */
    public FloatRasterMedianFilter(FilterMask mask, boolean borderFiltering) {
        super(mask, borderFiltering);
    }

    @Override
    protected void applyIncludingBorder(FloatRaster values, MutableFloatRaster result, FilterMask mask) {
        int x, y;
        int i;
        int nx, ny;

        // One buffer serves every cell. getMedian reorders it, which does no harm because all
        // mask.getSize() entries are overwritten before each call.
        float[] neighborhood = new float[mask.getSize()];

        for (x = 0; x < values.getWidth(); x++) {
            for (y = 0; y < values.getHeight(); y++) {
                for (i = 0; i < mask.getSize(); i++) {
                    FilterMask.Coordinates offset = mask.getNeighborhood().get(i);
                    // Offsets that leave the raster are clamped to the nearest edge cell.
                    nx = Math.min(Math.max(x + offset.getX(), 0), values.getWidth() - 1);
                    ny = Math.min(Math.max(y + offset.getY(), 0), values.getHeight() - 1);
                    neighborhood[i] = values.get(nx, ny);
                }
                result.set(x, y, getMedian(neighborhood));
            }
        }
    }

    @Override
    protected void applyExcludingBorder(FloatRaster values, MutableFloatRaster result, FilterMask mask) {
        int x, y;
        int i;
        int nx, ny;

        float[] neighborhood = new float[mask.getSize()];

        for (x = mask.getLeftExtent(); x < values.getWidth() - mask.getRightExtent(); x++) {
            for (y = mask.getTopExtent(); y < values.getHeight() - mask.getBottomExtent(); y++) {
                for (i = 0; i < mask.getSize(); i++) {
                    FilterMask.Coordinates offset = mask.getNeighborhood().get(i);
                    nx = x + offset.getX();
                    ny = y + offset.getY();
                    neighborhood[i] = values.get(nx, ny);
                }
                result.set(x, y, getMedian(neighborhood));
            }
        }
    }

    /**
     * Median-Wert für ein Array finden. Es werden große und kleine Werte aussortiert bis nur noch 1 oder 2 übrig
     * bleiben oder alle verbleibenden Werte gleich sind. Zurückgegeben wird der erste verbleibende Wert.
     * 
     * @param values
     *            Daten auf die die Berechnung ausgeführt werden soll.
     * @return Median-Wert
     */
    private float getMedian(float[] values) {
        // Each pass drops the current max and min of the first c entries and shrinks the window by
        // 2. Odd sizes end with one value: {5, 1, 9, 3, 7} becomes {5, 3, 7}, then {5}, and
        // returns 5. Even sizes end with two values and return values[0], one of the middle pair
        // rather than their mean: {4, 1, 3, 2} ends as {3, 2} and returns 3. The mask needs at
        // least one entry, since values[0] is read even when the loop never runs.
        int i;
        int max;
        int min;
        float maxValue;
        float minValue;

        // Median: Window kontrahiert sich solange, bis nur noch 1 oder 2
        // Einträge übrig bleiben.
        for (int c = values.length; c > 2; c = c - 2) {
            max = 0;
            min = 0;
            maxValue = values[0];
            minValue = values[0];

            for (i = 1; i < c; i++) {
                if (values[i] > maxValue) {
                    maxValue = values[i];
                    max = i;
                } else if (values[i] < minValue) {
                    minValue = values[i];
                    min = i;
                }
            }

            // max and min both stay at 0 only when no entry in the window differs from values[0].
            // In that case values[0] already is the result, and the swap below needs two distinct
            // slots.
            if (min == max) {
                break;
            }

            // Ersetze die beiden gefundenen Werte durch die letzten beiden Einträge des Fensters.
            if (max > min) {
                // The higher index is filled first: if it is c - 2 or c - 1 it leaves the window
                // anyway, and the lower slot still receives a kept value. Filling the lower slot
                // first with min = 0 and max = c - 2 would copy the max back into slot 0.
                values[max] = values[c - 1];
                values[min] = values[c - 2];
            } else {
                values[min] = values[c - 1];
                values[max] = values[c - 2];
            }
        }

        return values[0];
    }
}
