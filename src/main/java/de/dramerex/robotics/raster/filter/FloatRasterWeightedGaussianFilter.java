/*
 * Smooths a raster with a weighted average over a mask neighbourhood. Each neighbour counts by its
 * Gaussian distance factor times the square of the matching cell in a second weight raster. The
 * distance factors are computed once per mask offset in the constructor and are indexed in mask
 * order during filtering. The base class picks either the clamped-border pass or the interior-only
 * pass; in the interior-only case it then copies the uncovered border from the input.
 */
package de.dramerex.robotics.raster.filter;

import de.dramerex.robotics.raster.FloatRaster;
import de.dramerex.robotics.raster.MutableFloatRaster;

/**
 * Gewichteten Gauß Rasterfilter finden den gewichteten Mittelwert aller Werte der Nachbarschaft und wird der
 * Ursprungsposition des Rasters zugeordnet. Jeder Einzelwert wird dabei Abhängig von der Entfernung zum untersuchten
 * Wert bewertet. Die Stärke des Einflusses kann über die Bandbreite definiert werden.
 *
 */
public class FloatRasterWeightedGaussianFilter extends FloatRasterMaskFilter2 {

    /**
     * Holds one Gaussian factor per mask offset, in neighbourhood order.
     */
    private final float[] gaussMask;

    /**
     * Konstruktor der Klasse mit Nachbarschaftsdefinition. Die Randeinschränkung wird nicht erzwungen.
     * 
     * @param mask
     *            Nachbarschaftsdefinition
     * @param bandwidth
     *            Bandbreite
     */
    public FloatRasterWeightedGaussianFilter(FilterMask mask, double bandwidth) {
        this(mask, bandwidth, false);
    }

    /**
     * Konstruktor der Klasse
     * 
     * @param mask
     *            Nachbarschaftsdefinition
     * @param bandwidth
     *            Bandbreite
     * @param borderFiltering
     *            Randeinschränkungsmodus, TRUE = Randeinschränkung erzwingen.
     */
    public FloatRasterWeightedGaussianFilter(FilterMask mask, double bandwidth, boolean borderFiltering) {
        super(mask, borderFiltering);

        gaussMask = new float[mask.getSize()];

        double var = bandwidth * bandwidth;
        for (int i = 0; i < mask.getSize(); i++) {
            FilterMask.Coordinates offset = mask.getNeighborhood().get(i);
            float dist = offset.getX() * offset.getX() + offset.getY() * offset.getY();
            // Gaussian of the squared offset distance. With bandwidth 1, the centre gets 1/(2π) ≈
            // 0.159 and (1, 0) gets exp(-0.5)/(2π) ≈ 0.097. The 1/(2π var) factor cancels in nomi
            // / denomi.
            gaussMask[i] = (float) (Math.exp(-dist / (2 * var)) / (2.0 * Math.PI * var));
        }
    }

    @Override
    protected void applyIncludingBorder(FloatRaster values, FloatRaster weights, MutableFloatRaster result,
            FilterMask mask) {
        int i, x, y, nx, ny;
        float nomi, denomi, val, weight, gauss;

        for (x = 0; x < values.getWidth(); x++) {
            for (y = 0; y < values.getHeight(); y++) {
                nomi = 0;
                denomi = 0;
                for (i = 0; i < mask.getSize(); i++) {
                    FilterMask.Coordinates offset = mask.getNeighborhood().get(i);
                    nx = x + offset.getX();
                    // Neighbours outside the raster reuse the nearest edge cell, so at x = 0 an
                    // offset of -2 reads column 0 again.
                    if (nx < 0) {
                        nx = 0;
                    } else if (nx >= values.getWidth()) {
                        nx = values.getWidth() - 1;
                    }
                    ny = y + offset.getY();
                    if (ny < 0) {
                        ny = 0;
                    } else if (ny >= values.getHeight()) {
                        ny = values.getHeight() - 1;
                    }
                    val = values.get(nx, ny);
                    weight = weights.get(nx, ny);
                    gauss = gaussMask[i];
                    // Weights enter squared, so their sign does not matter and a zero weight drops
                    // the cell from both sums.
                    nomi += val * gauss * weight * weight;
                    denomi += gauss * weight * weight;
                }
                // When every weight in the window is zero, both sums are 0 and the float division
                // yields NaN.
                result.set(x, y, nomi / denomi);
            }
        }
    }

    @Override
    protected void applyExcludingBorder(FloatRaster values, FloatRaster weights, MutableFloatRaster result,
            FilterMask mask) {
        int i, x, y, nx, ny;
        float nomi, denomi, val, weight, gauss;

        // Visits only cells whose whole neighbourhood lies inside the raster, so no clamping is
        // needed here.
        for (x = mask.getLeftExtent(); x < values.getWidth() - mask.getRightExtent(); x++) {
            for (y = mask.getTopExtent(); y < values.getHeight() - mask.getBottomExtent(); y++) {
                nomi = 0;
                denomi = 0;
                for (i = 0; i < mask.getSize(); i++) {
                    FilterMask.Coordinates offset = mask.getNeighborhood().get(i);
                    nx = x + offset.getX();
                    ny = y + offset.getY();
                    val = values.get(nx, ny);
                    weight = weights.get(nx, ny);
                    gauss = gaussMask[i];
                    nomi += val * gauss * weight * weight;
                    denomi += gauss * weight * weight;
                }
                result.set(x, y, nomi / denomi);
            }
        }
    }
}
