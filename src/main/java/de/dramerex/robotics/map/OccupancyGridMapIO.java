package de.dramerex.robotics.map;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Image x runs along map rows and image y runs backwards along map columns. Import and export use
 * the same mapping, so a written image reads back with the same layout.
 */
public class OccupancyGridMapIO {

    /**
     * Occupancy goes into the wrapped map and the mask flag into the masked map. The map must
     * already cover every pixel, because the image is never used to size it.
     */
    protected static <M extends MaskedOccupancyGridMap<?>> M importFromImage(
            BufferedImage image, M maskedMap) throws IOException {
        OccupancyGridMap occupancyMap = maskedMap.getWrapped();
        for (int imageY = 0; imageY < image.getHeight(); imageY++) {
            for (int imageX = 0; imageX < image.getWidth(); imageX++) {
                int argb = image.getRGB(imageX, imageY);
                // Only the colour channels are read; alpha is dropped.
                int red = (argb >> 16) & 0xFF;
                int green = (argb >> 8) & 0xFF;
                int blue = (argb) & 0xFF;
                // The brightest channel sets the occupancy: white gives 0 and black gives 1. Pure
                // red (255, 0, 0) gives 0, which is clamped to 0.01, and the pixel is also marked
                // masked.
                int brightestChannel = Math.max(red, Math.max(green, blue));
                double occupancy = 1.0 - (brightestChannel / 255.0);
                double restrictedOccupancy = restrict(occupancy);
                // note that we export the top of the image to the "back"
                int mapRow = occupancyMap.getFirstRow() + imageX;
                // With height 100 and first column -50, image row 0 lands in column 49 and image
                // row 99 lands in column -50.
                int mapCol = (occupancyMap.getFirstColumn()
                        + image.getHeight() - 1 - imageY);
                occupancyMap.setOccupancy(mapRow, mapCol,
                        restrictedOccupancy);
                // masked are pixels with a red component but no green or
                // blue component
                if ((green == 0) && (blue == 0) && (red != 0)) {
                    maskedMap.setMasked(mapRow, mapCol, true);
                } else {
                    maskedMap.setMasked(mapRow, mapCol, false);
                }
            }
        }
        return maskedMap;
    }

    /**
     * Same pixel mapping and clamping as the masked variant, but without mask handling unless the
     * map is masked.
     */
    protected static <M extends OccupancyGridMap> M importFromImage(
            BufferedImage image, M map) throws IOException {
        if (map instanceof MaskedOccupancyGridMap<?>) {
            importFromImage(image, (MaskedOccupancyGridMap<?>) map);
            return map;
        }
        for (int imageY = 0; imageY < image.getHeight(); imageY++) {
            for (int imageX = 0; imageX < image.getWidth(); imageX++) {
                int argb = image.getRGB(imageX, imageY);
                int red = (argb >> 16) & 0xFF;
                int green = (argb >> 8) & 0xFF;
                int blue = (argb) & 0xFF;
                int brightestChannel = Math.max(red, Math.max(green, blue));
                double occupancy = 1.0 - (brightestChannel / 255.0);
                double restrictedOccupancy = restrict(occupancy);
                // note that we export the top of the image to the "back"
                int mapRow = map.getFirstRow() + imageX;
                int mapCol = (map.getFirstColumn() + image.getHeight() - 1
                        - imageY);
                map.setOccupancy(mapRow, mapCol, restrictedOccupancy);
            }
        }
        return map;
    }

    /**
     * Keeps every imported cell strictly between 0 and 1, where the log odds ratio log(p / (1 -
     * p)) is finite. A grey of 128 gives 1 - 128/255, about 0.498, and is left as it is.
     */
    private static double restrict(double occupancy) {
        return Math.min(0.99, Math.max(0.01, occupancy));
    }

    /**
     * Creates a {@link OccupancyGridMap} from a given image. The provided map will be populated with data from the
     * image.
     *
     * @param filename the image file
     * @param map the map to load
     * @return the map
     * @throws IOException if an error occurred while reading the image
     */
    public static <M extends OccupancyGridMap> M importFromImage(String filename,
            M map) throws IOException {
        BufferedImage image = readImage(filename);
        return importFromImage(image, map);
    }

    /**
     * If no registered reader can decode the file, ImageIO.read returns null, which is reported as
     * an IOException.
     */
    private static BufferedImage readImage(String filename) throws IOException {
        BufferedImage image = ImageIO.read(new File(filename));
        if (image == null) {
            throw new IOException("No appropriate reader found for image '" + filename + "'");
        }
        return image;
    }

    /**
     * Creates a {@link OccupancyGridMap} from a given image.
     * 
     * @param filename the image file
     * @param gridSize the size of a grid in the map
     * @return the map
     * @throws IOException if an error occurred while reading the image
     */
    public static OccupancyGridMap importFromImage(String filename, double gridSize)
            throws IOException {
        BufferedImage image = readImage(filename);
        // Width gives the row count and height the column count, and each offset is half the
        // extent. A 200x100 image gives offsets 100 and 50, which under the bounds() convention
        // means rows -100..99 and columns -50..49.
        OccupancyGridMap map = OccupancyGridMapBuilder
                .size(image.getWidth(), image.getHeight(), image.getWidth() / 2, image.getHeight() / 2)
                .gridSize(gridSize).buildMap();
        return importFromImage(image, map);
    }

    /**
     * Creates a {@link OccupancyGridMap} from a given image.
     * 
     * @param filename the image file
     * @param rowOffset the row offset where the map will take place
     * @param colOffset the column offset where the map will take place
     * @param gridSize the size of a grid in the map
     * @return the map
     * @throws IOException if an error occurred while reading the image
     */
    public static OccupancyGridMap importFromImage(String filename, int rowOffset,
                                                   int colOffset, double gridSize) throws IOException {
        BufferedImage image = readImage(filename);
        OccupancyGridMap map = OccupancyGridMapBuilder
                .size(image.getWidth(), image.getHeight(), rowOffset, colOffset)
                .gridSize(gridSize).buildMap();
        return importFromImage(image, map);
    }

    /**
     * Creates a {@link OccupancyGridMap} from a given image with the map origin at the given pixel.
     * 
     * @param filename the image file
     * @param gridSize the size of a grid in the map
     * @param x the image column of the map origin
     * @param y the image row of the map origin
     * @return the map
     * @throws IOException if an error occurred while reading the image
     */
    public static OccupancyGridMap importFromImage(String filename, double gridSize,
            int x, int y) throws IOException {
        BufferedImage image = readImage(filename);
        // The column offset counts from the image bottom because image y is flipped. With height
        // 100 and y = 0 the offset is 99.
        OccupancyGridMap map = OccupancyGridMapBuilder
                .size(image.getWidth(), image.getHeight(), x, image.getHeight() - y - 1)
                .gridSize(gridSize).buildMap();
        return importFromImage(image, map);
    }

    /**
     * Creates a {@link MaskedOccupancyGridMap} from a given image.
     * 
     * @param filename the image file
     * @param gridSize the size of a grid in the map
     * @return the map
     * @throws IOException if an error occurred while reading the image
     */
    public static MaskedOccupancyGridMap<OccupancyGridMap> importMaskedFromImage(
            String filename, double gridSize) throws IOException {
        BufferedImage image = readImage(filename);
        OccupancyGridMap map = OccupancyGridMapBuilder
                .size(image.getWidth(), image.getHeight(), image.getWidth() / 2, image.getHeight() / 2)
                .gridSize(gridSize).buildMap();
        // The mask wrapper is created here, so each mask flag comes only from this image.
        return importFromImage(image, new MaskedOccupancyGridMap<OccupancyGridMap>(map));
    }

    /**
     * Creates a {@link MaskedOccupancyGridMap} from a given image.
     * 
     * @param filename the image file
     * @param rowOffset the row offset where the map will take place
     * @param colOffset the column offset where the map will take place
     * @param gridSize the size of a grid in the map
     * @return the map
     * @throws IOException if an error occurred while reading the image
     */
    public static MaskedOccupancyGridMap<OccupancyGridMap> importMaskedFromImage(
            String filename, int rowOffset, int colOffset, double gridSize) throws IOException {
        BufferedImage image = readImage(filename);
        OccupancyGridMap map = OccupancyGridMapBuilder
                .size(image.getWidth(), image.getHeight(), rowOffset, colOffset)
                .gridSize(gridSize).buildMap();
        return importFromImage(image, new MaskedOccupancyGridMap<OccupancyGridMap>(map));
    }

    /**
     * Creates a {@link MaskedOccupancyGridMap} from a given image with the map origin at the given pixel.
     * 
     * @param filename the image file
     * @param gridSize the size of a grid in the map
     * @param x the image column of the map origin
     * @param y the image row of the map origin
     * @return the map
     * @throws IOException if an error occurred while reading the image
     */
    public static MaskedOccupancyGridMap<OccupancyGridMap> importMaskedFromImage(
            String filename, double gridSize, int x, int y) throws IOException {
        BufferedImage image = readImage(filename);
        OccupancyGridMap map = OccupancyGridMapBuilder
                .size(image.getWidth(), image.getHeight(), x, image.getHeight() - y - 1)
                .gridSize(gridSize).buildMap();
        return importFromImage(image, new MaskedOccupancyGridMap<OccupancyGridMap>(map));
    }

    /**
     * Exports a {@link MaskedOccupancyGridMap} to a image file.
     * 
     * @param filename the image file. The file ending denotes the type of image
     * @param map the MaskedOccupancyGridMap
     * @throws IOException if an error occurred while writing the image
     */
    public static void exportToImage(String filename, MaskedOccupancyGridMap<?> map)
            throws IOException {
        // With no dot in the name, lastIndexOf gives -1 and the whole filename becomes the format
        // name, which writeImage then rejects if no writer matches.
        String ending = filename.substring(filename.lastIndexOf('.') + 1);
        int rowOffset = -map.getFirstRow();
        int colOffset = -map.getFirstColumn();
        // The image is rows wide and columns high, the inverse of the import sizing.
        BufferedImage image = new BufferedImage(map.getRowCount(),
                map.getColumnCount(), BufferedImage.TYPE_INT_RGB);
        for (int imageY = 0; imageY < image.getHeight(); imageY++) {
            for (int imageX = 0; imageX < image.getWidth(); imageX++) {
                // note that we export the back of the map to the top
                int mapRow = imageX - rowOffset;
                int mapCol = image.getHeight() - 1 - imageY - colOffset;
                // The cast truncates. An occupancy of 0.25 gives 255 - 63 = 192.
                int brightness = 0xFF
                        - (int) (map.getOccupancy(mapRow, mapCol) * 0xFF);
                if (map.isMasked(mapRow, mapCol)) {
                    // A masked cell keeps a red of at least 1, so that an occupied one is not
                    // black and reads back as masked.
                    image.setRGB(imageX, imageY, Math.max(brightness, 1) << 16);
                } else {
                    image.setRGB(imageX, imageY, brightness
                            | (brightness << 8) | (brightness << 16));
                }
            }
        }
        writeImage(image, ending, filename);
    }

    /**
     * Exports a {@link OccupancyGridMap} to a image file.
     * 
     * @param filename the image file. The file ending denotes the type of image
     * @param map the map
     * @throws IOException if an error occurred while writing the image
     */
    public static void exportToImage(String filename, OccupancyGridMap map)
            throws IOException {
        // A masked map that is typed as a plain map still gets its mask.
        if (map instanceof MaskedOccupancyGridMap<?>) {
            exportToImage(filename, (MaskedOccupancyGridMap<?>) map);
            return;
        }
        String ending = filename.substring(filename.lastIndexOf('.') + 1);
        int rowOffset = -map.getFirstRow();
        int colOffset = -map.getFirstColumn();
        BufferedImage image = new BufferedImage(map.getRowCount(),
                map.getColumnCount(), BufferedImage.TYPE_INT_RGB);
        for (int imageY = 0; imageY < image.getHeight(); imageY++) {
            for (int imageX = 0; imageX < image.getWidth(); imageX++) {
                // note that we export the back of the map to the top
                int mapRow = imageX - rowOffset;
                int mapCol = image.getHeight() - 1 - imageY - colOffset;
                int brightness = 0xFF
                        - (int) (map.getOccupancy(mapRow, mapCol) * 0xFF);
                int argb = brightness | (brightness << 8) | (brightness << 16);
                image.setRGB(imageX, imageY, argb);
            }
        }
        writeImage(image, ending, filename);
    }

    /**
     * ImageIO.write returns false when no writer handles the format. That case is raised as
     * IllegalArgumentException, while I/O failures still surface as IOException.
     */
    private static void writeImage(BufferedImage image, String formatName, String filename) throws IOException {
        File mapFile = new File(filename);
        if (!ImageIO.write(image, formatName,
                mapFile)) {
            throw new IllegalArgumentException("No appropriate writer found for image type '"
                    + formatName + "'");
        }
    }
}
