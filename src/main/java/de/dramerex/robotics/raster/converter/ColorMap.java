/*
 * Precomputes a lookup table of colors by sampling another ColorConverter at evenly spaced values,
 * so each later lookup costs one array read. The constructor optionally wraps the source in an
 * InvertingColorConverter before sampling and copies its image type. invert() builds a new map
 * from the reversed table instead of wrapping this one, so the result is still a ColorMap.
 */
package de.dramerex.robotics.raster.converter;

public class ColorMap extends AbstractColorConverter {

    private final int imageType;

    private final int[] colors;

    public ColorMap(
            ColorConverter converter,
            boolean invert,
            int count
    ) {

        if (converter == null) {
            throw new NullPointerException("converter must not be null");
        }

        if (count < 2) {
            throw new IllegalArgumentException(
                    "there must be at least two colors in the map");
        }

        final ColorConverter converterToUse;

        if (invert) {
            converterToUse = new InvertingColorConverter(converter);
        } else {
            converterToUse = converter;
        }

        imageType = converterToUse.getImageType();
        colors = new int[count];

        final float maxIndex = count - 1;

        for (int index = 0; index < count; index++) {
            // Samples run from 0 to exactly 1: with count 5, the values are 0, 0.25, 0.5, 0.75 and
            // 1.
            float value = index / maxIndex;
            colors[index] = converterToUse.getColor(value);
        }

    }

    public ColorMap(ColorConverter converter, boolean invert) {
        this(converter, invert, 1024);
    }

    public ColorMap(ColorConverter converter) {
        this(converter, false, 1024);
    }

    private ColorMap(int imageType, int[] colors) {
        this.imageType = imageType;
        this.colors = colors;
    }

    @Override
    public int getImageType() {
        return imageType;
    }

    @Override
    public int getColor(float value) {
        // The index is value times the table length, clamped into the table; with 1024 entries,
        // 0.5 gives index 512 and 1.0 gives 1024, which is clamped to 1023.
        int index = (int) (value * colors.length);
        index = Math.max(index, 0);
        index = Math.min(index, colors.length - 1);
        return colors[index];
    }

    @Override
    public ColorMap invert() {
        int[] reversedColors = new int[colors.length];
        for (int i = 0; i < colors.length; i++) {
            reversedColors[i] = colors[colors.length - i - 1];
        }
        return new ColorMap(imageType, reversedColors);
    }

}
