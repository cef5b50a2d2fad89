/*
 * Renders an occupancy grid map into an image for the environment view, colouring each cell from a
 * free colour and an occupied colour and optionally tinting masked cells toward red.
 * copyDataToImage fills a whole region of the image, and getColorFor gives the colour of a single
 * cell; both choose colours through the two occ2rgb overloads. In occupancy mode each cell's
 * probability is blended between the two colours; otherwise a cell gets one colour or the other.
 * The setters and the configuration checkboxes change the shared mode and colour fields, update
 * the default colour and then call renewMapImage.
 */
package de.dramerex.robotics.gui.environment;

import de.dramerex.robotics.map.GridMapRegion;
import de.dramerex.robotics.map.MaskedOccupancyGridMap;
import de.dramerex.robotics.map.OccupancyGridMap;
import de.dramerex.robotics.map.PreservingMaskOperation;
import de.dramerex.robotics.map.PreservingOccupancyOperation;
import de.dramerex.robotics.map.PreservingOccupiedStateOperation;
import de.dramerex.robotics.map.container.GridMapProvider;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class OccupancyMapPlugin extends GridMapPlugin<OccupancyGridMap> {

    /**
     * When true, cells show blended occupancy values; when false, each cell is drawn as either
     * free or not free.
     */
    private boolean showOccupancy;
    /**
     * Masked cells are tinted only when this is true and the map is a MaskedOccupancyGridMap.
     */
    private boolean showMasked;

    private Color occupiedColor;
    private Color freeColor;
    /**
     * Always the channel-wise integer mean of freeColor and occupiedColor, and recomputed whenever
     * either of them changes.
     */
    private Color unknownColor;

    public OccupancyMapPlugin(GridMapProvider<? extends OccupancyGridMap> mapProvider) {
        this("Occupancy Map", mapProvider);
    }

    public OccupancyMapPlugin(String name, GridMapProvider<? extends OccupancyGridMap> mapProvider) {
        // Uses inverted colours by default, so occupied cells are black on a white background.
        this(name, mapProvider, true);
    }

    public OccupancyMapPlugin(GridMapProvider<? extends OccupancyGridMap> mapProvider,
            boolean showInvertedColors) {
        // Without inversion, occupied cells are white and free cells black; inversion swaps them.
        // Occupancy values start shown, masks hidden, and alpha is 1.0.
        this("Occupancy Map", mapProvider, true, false, 1.0, showInvertedColors ? Color.BLACK : Color.WHITE,
                showInvertedColors ? Color.WHITE : Color.BLACK);
    }

    public OccupancyMapPlugin(String name, GridMapProvider<? extends OccupancyGridMap> mapProvider,
            boolean showInvertedColors) {
        this(name, mapProvider, showInvertedColors, true, false);
    }

    public OccupancyMapPlugin(GridMapProvider<? extends OccupancyGridMap> mapProvider,
            boolean showInvertedColors, boolean showOccupancy, boolean showMasked) {
        this("Occupancy Map", mapProvider, showInvertedColors, showOccupancy, showMasked);
    }

    public OccupancyMapPlugin(String name, GridMapProvider<? extends OccupancyGridMap> mapProvider,
            boolean showInvertedColors, boolean showOccupancy, boolean showMasked) {
        this(name, mapProvider, showOccupancy, showMasked, 1.0, showInvertedColors ? Color.BLACK : Color.WHITE,
                showInvertedColors ? Color.WHITE : Color.BLACK);
    }

    public OccupancyMapPlugin(String name, GridMapProvider<? extends OccupancyGridMap> mapProvider,
            boolean showOccupancy, boolean showMasked, double alpha, Color occupiedColor) {
        // Free cells default to white.
        this(name, mapProvider, showOccupancy, showMasked, alpha, occupiedColor, Color.WHITE);
    }

    public OccupancyMapPlugin(String name, GridMapProvider<? extends OccupancyGridMap> mapProvider,
            boolean showOccupancy, boolean showMasked, double alpha, Color occupiedColor, Color freeColor) {
        // The default colour given to the superclass follows the same rule as setShowOccupancy:
        // the midpoint colour in occupancy mode, otherwise the free colour. For white free and
        // black occupied this is (127,127,127), because 255/2 truncates.
        super(name, mapProvider, alpha, showOccupancy ? new Color(
                (freeColor.getRed() + occupiedColor.getRed()) / 2,
                (freeColor.getGreen() + occupiedColor.getGreen()) / 2,
                (freeColor.getBlue() + occupiedColor.getBlue()) / 2)
                : freeColor);

        this.showOccupancy = showOccupancy;
        this.showMasked = showMasked;
        this.occupiedColor = occupiedColor;
        this.freeColor = freeColor;
        this.unknownColor = new Color((freeColor.getRed() + occupiedColor.getRed()) / 2,
                (freeColor.getGreen() + occupiedColor.getGreen()) / 2,
                (freeColor.getBlue() + occupiedColor.getBlue()) / 2);
    }

    public boolean isShowOccupancy() {
        return showOccupancy;
    }

    public void setShowOccupancy(boolean showOccupancy) {
        this.showOccupancy = showOccupancy;
        // Keeps the superclass default colour in step with the new mode, mirroring the
        // constructor.
        this.setDefaultColor(showOccupancy ? unknownColor : freeColor);
        renewMapImage();
    }

    public boolean isShowMasked() {
        return showMasked;
    }

    public void setShowMasked(boolean showMasked) {
        this.showMasked = showMasked;
        renewMapImage();
    }

    public void setOccupiedColor(Color occupiedColor) {
        this.occupiedColor = occupiedColor;
        // unknownColor depends on both colours, so each colour setter recomputes it before
        // resetting the default colour.
        this.unknownColor = new Color((freeColor.getRed() + occupiedColor.getRed()) / 2,
                (freeColor.getGreen() + occupiedColor.getGreen()) / 2,
                (freeColor.getBlue() + occupiedColor.getBlue()) / 2);
        this.setDefaultColor(showOccupancy ? unknownColor : freeColor);
        renewMapImage();
    }

    public void setFreeColor(Color freeColor) {
        this.freeColor = freeColor;
        this.unknownColor = new Color((freeColor.getRed() + occupiedColor.getRed()) / 2,
                (freeColor.getGreen() + occupiedColor.getGreen()) / 2,
                (freeColor.getBlue() + occupiedColor.getBlue()) / 2);
        this.setDefaultColor(showOccupancy ? unknownColor : freeColor);
        renewMapImage();
    }

    private int occ2rgb(boolean occ) {
        // Uses Color.getRGB, so the top byte carries the colour's own alpha.
        return occ ? occupiedColor.getRGB() : freeColor.getRGB();
    }

    private int occ2rgb(double occ) {
        // Linear blend where occ 0 gives the free colour and occ 1 gives the occupied colour. With
        // white free and black occupied, occ 0.25 gives round(0.75*255) = 191 per channel.
        int red = (int) Math.round((1 - occ) * freeColor.getRed() + occ * occupiedColor.getRed());
        int green = (int) Math.round((1 - occ) * freeColor.getGreen() + occ * occupiedColor.getGreen());
        int blue = (int) Math.round((1 - occ) * freeColor.getBlue() + occ * occupiedColor.getBlue());
        // Packs only the RGB channels and leaves the alpha byte zero, unlike the boolean overload.
        return (red << 16) | (green << 8) | blue;
    }

    @Override
    public JPanel getConfigurationPanel() {
        // Each box starts from the current setting, and its listener calls the matching setter,
        // which re-renders the map.
        final JCheckBox showOccupancyBox = new JCheckBox("Show Occupancy Values", isShowOccupancy());
        showOccupancyBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                setShowOccupancy(showOccupancyBox.isSelected());
            }
        });

        final JCheckBox showMaskedBox = new JCheckBox("Show Masked Values", isShowMasked());
        showMaskedBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                setShowMasked(showMaskedBox.isSelected());
            }
        });

        // The two boxes are appended to the panel that the superclass builds.
        JPanel configPanel = super.getConfigurationPanel();
        configPanel.add(showOccupancyBox);
        configPanel.add(showMaskedBox);
        return configPanel;
    }

    @Override
    protected void copyDataToImage(final OccupancyGridMap map, GridMapRegion mapBounds,
            GridMapRegion region, BufferedImage mapImage) {
        // Nothing is drawn unless there is both a map and an image.
        if (map == null || mapImage == null) {
            return;
        }

        // Pixels are written straight into the raster buffer, one element per pixel; the mask pass
        // below reads each element back as packed ARGB.
        final DataBuffer db = mapImage.getRaster().getDataBuffer();

        final int firstRow = mapBounds.getFirstRow(), firstCol = mapBounds.getFirstColumn();
        final int imageWidth = mapImage.getWidth();
        // Clipping the requested region to the image bounds keeps every traversed cell inside the
        // buffer.
        GridMapRegion copyReg = region.intersect(mapBounds);

        if (showOccupancy) {
            map.traverseOccupancies(new PreservingOccupancyOperation() {

                @Override
                public void process(int row, int col, double occupancy) {
                    // Map rows run along the image x axis and map columns along y. With firstRow
                    // 10, firstCol 20 and width 100, cell (12, 23) lands at 3*100 + 2 = 302, which
                    // is pixel (2, 3).
                    db.setElem((col - firstCol) * imageWidth + (row - firstRow),
                            applyAlphaChannel(occ2rgb(occupancy)));
                }
            }, copyReg.getFirstRow(), copyReg.getFirstColumn(), copyReg.getLastRow(), copyReg.getLastColumn());
        } else {
            map.traverseOccupiedStates(new PreservingOccupiedStateOperation() {

                @Override
                public void process(int row, int col, boolean occupied, boolean free) {
                    // Any cell that is not free gets the occupied colour, including a cell that is
                    // neither free nor occupied; the occupied flag is not read.
                    db.setElem((col - firstCol) * imageWidth + (row - firstRow),
                            applyAlphaChannel(occ2rgb(!free)));
                }
            }, copyReg.getFirstRow(), copyReg.getFirstColumn(), copyReg.getLastRow(), copyReg.getLastColumn());
        }

        // Runs after the colour pass because it changes the pixels just written instead of
        // computing colours from the map.
        if (showMasked && map instanceof MaskedOccupancyGridMap) {
            final MaskedOccupancyGridMap<?> maskedMap = (MaskedOccupancyGridMap) map;

            maskedMap.traverse(new PreservingMaskOperation() {

                @Override
                public void process(int row, int col, boolean masked) {
                    if (masked) {
                        int index = (col - firstCol) * imageWidth + (row - firstRow);
                        int color = db.getElem(index);

                        int alpha = (color >> 24) & 0xFF;
                        int red = (color >> 16) & 0xFF;
                        int green = (color >> 8) & 0xFF;
                        int blue = (color) & 0xFF;

                        // Moves red halfway to 255 and halves green and blue, keeping alpha. White
                        // (255,255,255) becomes (255,127,127) and black becomes (127,0,0).
                        red = (red + 255) / 2;
                        green = green / 2;
                        blue = blue / 2;

                        int maskedColor = (alpha << 24) | (red << 16) | (green << 8) | blue;
                        db.setElem(index, maskedColor);
                    }
                }

            }, copyReg.getFirstRow(), copyReg.getFirstColumn(), copyReg.getLastRow(), copyReg.getLastColumn());
        }
    }

    @Override
    protected int getColorFor(OccupancyGridMap map, int row, int col) {
        // Uses the same colour rules as copyDataToImage, but without applyAlphaChannel and without
        // the mask tint.
        if (showOccupancy) {
            return occ2rgb(map.getOccupancy(row, col));
        }

        return occ2rgb(!map.isFree(row, col));
    }
}
