package de.dramerex.robotics.raster.filter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import de.dramerex.robotics.raster.ImmutableFloatRaster;

import org.junit.jupiter.api.Test;

class FloatRasterFilterTest {

    @Test
    void medianRemovesSpikesAtTheBorderOnlyInBorderMode() {
        // 3 x 3 ones with spikes in the corner (0, 0) and on the right edge (2, 1).
        ImmutableFloatRaster values = new ImmutableFloatRaster(3, 3, new float[] {
                9, 1, 1,
                1, 1, 9,
                1, 1, 1});

        // Clamped neighbours repeat the edge cells, but the spike is still outvoted.
        assertArrayEquals(new float[] {1, 1, 1, 1, 1, 1, 1, 1, 1},
                new FloatRasterMedianFilter(FilterMask.SQUARE_3, true).applyTo(values).getValues());
        // Without border mode only the centre is filtered and the border is copied.
        assertArrayEquals(new float[] {9, 1, 1, 1, 1, 9, 1, 1, 1},
                new FloatRasterMedianFilter(FilterMask.SQUARE_3).applyTo(values).getValues());
    }

    @Test
    void weightedGaussianIgnoresZeroWeightsAndClampsAtTheBorder() {
        ImmutableFloatRaster values = new ImmutableFloatRaster(3, 1, new float[] {1, 4, 100});
        ImmutableFloatRaster weights = new ImmutableFloatRaster(3, 1, new float[] {1, 1, 0});

        // With bandwidth 1 a direct neighbour weighs g = exp(-1/2) against 1 for the centre: cell 0
        // sees 1 twice (clamped) and 4 once, cell 1 sees 1 and 4, cell 2 sees only the 4.
        double g = Math.exp(-0.5);
        float[] result = new FloatRasterWeightedGaussianFilter(FilterMask.LINE_HORIZONTAL_3, 1, true)
                .applyTo(values, weights).getValues();
        assertArrayEquals(new float[] {(float) ((1 + g + 4 * g) / (1 + 2 * g)),
                (float) ((g + 4) / (g + 1)), 4}, result, 1e-5f);
    }
}
