package de.dramerex.robotics.gui.environment;

import de.dramerex.robotics.map.GridMap;
import de.dramerex.robotics.map.GridMapObserver;
import de.dramerex.robotics.map.GridMapRegion;
import de.dramerex.robotics.map.container.GridMapProvider;
import de.dramerex.robotics.util.Position;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * This plugin displays a {@link GridMap}. The derived implementation
 * specifies how the map shall be displayed.
 * Optionally it display the boundaries of the cells.
 * 
 */
public abstract class GridMapPlugin<T extends GridMap> extends EnvironmentPlugin implements
                                                                              GridMapObserver
{
    // Composition
    private GridMapProvider<? extends T> mapProvider;

    // Copied state
    private T currentMap;
    /**
     * Both pending-change fields are written by the map observer callbacks and read and replaced
     * by the MapImageChanger runnable.
     */
    private volatile boolean mapIsNew;
    private volatile Collection<GridMapRegion> changedRegions;
    private final Object changeLock = new Object();
    private GridMapRegion currentMapBounds;
    private Rectangle2D currentSize;
    private BufferedImage currentMapImage;
    private Collection<Line2D> currentGridLines = new ArrayList<>();

    // Settings
    private int alpha;
    private Color defaultColor;
    private boolean showGridLines;


    /**
     * Constructs a new grid map plugin.
     * 
     * @param name
     *            the unique plugin identifier
     * @param mapProvider
     *            supplies the map data
     * @param alpha
     *            transparency of the map color (0 for completely transparent,
     *            1 for no transparency)
     * @param neutralColor
     *            the default color for the background
     */
    public GridMapPlugin(String name, GridMapProvider<? extends T> mapProvider, double alpha,
            Color neutralColor)
    {
        super(name, 100);
        this.mapProvider = mapProvider;
        this.showGridLines = false;
        // The alpha goes into the top byte of an ARGB int. 1.0 gives 0xff000000 and 0.5 gives
        // 0x7f000000. The value is later OR-ed into each cell color.
        this.alpha = (int) (0xff * alpha) << 24;
        this.defaultColor = neutralColor;
        this.currentSize = new Rectangle2D.Double();
        this.currentMapBounds = GridMapRegion.EMPTY;
        this.currentGridLines = Collections.emptyList();

        // Only a fully opaque map gets a background color. Any transparency must let lower plugins
        // show through.
        if (alpha == 1d)
        {
            setBackgroundColor(neutralColor);
        }
        // If a map already exists, it is marked as new so the first activation builds the whole
        // image.
        this.mapIsNew = mapProvider.has();
        this.changedRegions = new ArrayList<>();
        // The observer is registered here and never removed, so changes made while the plugin is
        // deactivated are still collected and handled in onActivate().
        mapProvider.addObserver(this);
    }


    /**
     * {@inheritDoc}
     * For updating the map image while the plugin is deactivated.
     */
    @Override
    protected void onActivate()
    {
        // Work is only started if a change arrived since the last update.
        if (this.mapIsNew || !this.changedRegions.isEmpty())
        {
            this.runInBackground(new MapImageChanger());
        }
    }


    /**
     * Is called on a complete recreation of the map.
     * Forces copy and retranslates all the contained data to a new image.
     */
    @Override
    public void mapChanged()
    {
        synchronized (changeLock)
        {
            // No changed regions because it has been recreated anyway
            this.changedRegions = new ArrayList<>();
            // The region list is replaced, not cleared, so a MapImageChanger still holding the old
            // list is unaffected.
            this.mapIsNew = true;
        }

        if (isActivated())
        {
            this.runInBackground(new MapImageChanger());
        }
    }


    /**
     * Is called on all other map changes.
     * Will lead to an update of the internal image.
     * 
     * @param affectedRegion
     *            the changed region
     */
    @Override
    public void mapChanged(GridMapRegion affectedRegion)
    {
        // Regions are collected even while deactivated, and the next MapImageChanger merges them.
        synchronized (changeLock)
        {
            this.changedRegions.add(affectedRegion);
        }

        if (isActivated())
        {
            this.runInBackground(new MapImageChanger());
        }
    }


    /**
     * True if the border lines between the cells shall be drawn in {@link #paint(Graphics2D)}.
     * 
     * @return true: the boundary lines will be drawn, false: there won't be any boundary
     *         lines
     */
    public boolean isShowGridLines()
    {
        return this.showGridLines;
    }


    /**
     * Sets whether the border lines between the cells shall be drawn.
     * 
     * @param showGridLines
     *            true to draw the grid lines, false to hide them
     */
    public void setShowGridLines(boolean showGridLines)
    {
        if (this.showGridLines != showGridLines)
        {
            this.showGridLines = showGridLines;

            // Without a map there are no bounds to build lines from. MapImageChanger creates them
            // once a map arrives.
            if (this.currentMap != null)
            {
                if (showGridLines)
                {
                    currentGridLines = createGridLines(currentMap.getBounds(), currentMap.getGridSize());
                    this.repaint(currentSize);
                }
                else
                {
                    currentGridLines = Collections.emptyList();
                    this.repaint(currentSize);
                }
            }
        }
    }


    /**
     * Sets the alpha channel value of the map image.
     * This is needed to draw the map transparent or not.
     * An `alpha` value of `0` makes the image completely transparent, `1`
     * makes it completely opaque.
     * 
     * @param alpha
     *            the alpha channel value in the interval [0, 1]
     */
    public void setAlpha(double alpha)
    {
        this.alpha = (int) (0xff * alpha) << 24;
        // Only an exact 1 counts as opaque; any smaller value removes the background color.
        if (alpha == 1)
        {
            setBackgroundColor(defaultColor);
        }
        else
        {
            setBackgroundColor(null);
        }
    }


    /**
     * Replaces the alpha channel of the given color with the alpha channel
     * selected for this plugin.
     * 
     * @param color
     *            the color to convert
     * @return the color with the selected alpha channel
     */
    protected final int applyAlphaChannel(int color)
    {
        // Only the low 24 RGB bits of the input are kept. Alpha 0x7f000000 and color 0xff336699
        // give 0x7f336699.
        return this.alpha | (0xffffff & color);
    }


    /**
     * This method returns the default color used for unknown areas.
     * 
     * @return the default color
     */
    public Color getDefaultColor()
    {
        return defaultColor;
    }


    /**
     * Sets the default color used for unknown areas.
     * 
     * @param defaultColor
     *            the future default color
     */
    public void setDefaultColor(Color defaultColor)
    {
        this.defaultColor = defaultColor;
        // 0xff000000 is the encoding of alpha 1.0, meaning a fully opaque map.
        if (this.alpha == 0xff000000)
        {
            setBackgroundColor(defaultColor);
        }
    }


    /**
     * Is called for recreating the map image completely.
     * This may take a while depending of the size of the map image.
     * Recreating consists of creating a new image, clearing it and copying all
     * map contents.
     * After that the whole image has to be repainted as well.
     */
    protected final void renewMapImage()
    {
        // Unlike mapChanged(), this starts an update even while the plugin is deactivated.
        synchronized (changeLock)
        {
            this.mapIsNew = true;
        }
        this.runInBackground(new MapImageChanger());
    }


    /**
     * Creates and localizes the grid lines around the map boundary box.
     * 
     * @return the grid lines that are needed
     */
    private Collection<Line2D> createGridLines(GridMapRegion mapBounds, double gridSize)
    {
        Collection<Line2D> newGridLines = new ArrayList<>();

        double halfGridSize = gridSize / 2;

        // Rows run along world x and columns along world y. A cell is centered on index *
        // gridSize, so its borders lie half a cell to each side.
        double yStart = gridSize * mapBounds.getFirstColumn() - halfGridSize;
        double xStart = gridSize * mapBounds.getFirstRow() - halfGridSize;
        double yEnd = gridSize * mapBounds.getLastColumn() + halfGridSize;
        double xEnd = gridSize * mapBounds.getLastRow() + halfGridSize;

        //
        // vertical lines
        //
        for (int row=mapBounds.getFirstRow()-1; row<=mapBounds.getLastRow(); row++)
        {
            double x = row * gridSize + halfGridSize;
            newGridLines.add(new Line2D.Double(x, yStart, x, yEnd));
        }

        //
        // horizontal lines
        //
        for (int col=mapBounds.getFirstColumn()-1; col<=mapBounds.getLastColumn(); col++)
        {
            double y = gridSize * col + halfGridSize;
            newGridLines.add(new Line2D.Double(xStart, y, xEnd, y));
        }

        return newGridLines;
    }


    /**
     * Draws the map image scaled to the grid size of the map and the grid
     * lines on top of it.
     * 
     * @param g
     *            the graphics object used by the environment plugin panel
     */
    @Override
    public void paint(Graphics2D g)
    {
        // Each field is read once, so a concurrent MapImageChanger swap cannot mix an old map with
        // a new image within one paint.
        Rectangle2D size = currentSize;
        GridMap map = currentMap;
        BufferedImage mapImage = currentMapImage;
        Collection<Line2D> gridLines = currentGridLines;

        if (map != null && mapImage != null && needsToPaint(g, size))
        {
            AffineTransform transform = new AffineTransform();
            // One image pixel covers one cell: pixel x is the row offset and pixel y the column
            // offset from the area's lower corner.
            transform.translate(size.getMinX(), size.getMinY());
            transform.scale(map.getGridSize(), map.getGridSize());
            g.drawRenderedImage(mapImage, transform);
        }

        // Grid lines are drawn in the default color, even when no image is shown.
        g.setColor(this.defaultColor);
        for (Line2D line : gridLines)
        {
            g.draw(line);
        }
    }


    /**
     * {@inheritDoc}
     * Enables the user to show grid lines or to hide them.
     */
    @Override
    public JPanel getConfigurationPanel()
    {
        final JCheckBox showGridLinesBox = new JCheckBox("Show Grid Lines", isShowGridLines());
        showGridLinesBox.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                // The listener fires on both select and deselect. setShowGridLines() ignores calls
                // that change nothing.
                setShowGridLines(showGridLinesBox.isSelected());
            }
        });

        JPanel configPanel = new JPanel();
        configPanel.setLayout(new BoxLayout(configPanel, BoxLayout.PAGE_AXIS));
        configPanel.add(showGridLinesBox);
        return configPanel;
    }


    /**
     * Copies a part of the map data from a grid map into an image.
     * After transforming the map data into the alpha channel notation the write
     * access into the image is done. Nothing is copied if the map or the image
     * is missing.
     * 
     * @param map
     *            the grid map providing the map data
     * @param mapBounds
     *            bounds of the map in rows and columns (needed for efficiency)
     * @param region
     *            the region that will be copied
     * @param mapImage
     *            the image for writing the data to
     */
    protected void copyDataToImage(T map, GridMapRegion mapBounds, GridMapRegion region,
            BufferedImage mapImage)
    {
        if (map != null && mapImage != null)
        {
            DataBuffer db = mapImage.getRaster().getDataBuffer();
            int firstRow = mapBounds.getFirstRow();
            int firstCol = mapBounds.getFirstColumn();
            int imageWidth = mapImage.getWidth();

            // Only cells inside the map bounds are written; the image has no pixels outside them.
            GridMapRegion copyReg = region.intersect(mapBounds);
            for (int row=copyReg.getFirstRow(); row<=copyReg.getLastRow(); row++)
            {
                for (int col=copyReg.getFirstColumn(); col<=copyReg.getLastColumn(); col++)
                {
                    int color = applyAlphaChannel(getColorFor(map, row, col));

                    // The image is one row wide per map row (see getMapImage), so the index is y *
                    // width + x. With rows 10..19 and columns 5..9, cell (12, 7) is element
                    // (7-5)*10 + (12-10) = 22. This relies on TYPE_INT_ARGB, which stores one int
                    // per pixel.
                    db.setElem((col - firstCol) * imageWidth + (row - firstRow), color);
                }
            }
        }
    }


    /**
     * Returns the color of the map at the given cell coordinates.
     * 
     * @param map
     *            the grid map providing the map data
     * @param row
     *            the row of the grid map cell
     * @param col
     *            the column of the grid map cell
     * @return the color for this cell
     */
    protected abstract int getColorFor(T map, int row, int col);

    /**
     * Used to update the map image of the displayed grid map if this map
     * has been changed asynchronously by the robot.
     */
    private class MapImageChanger implements Runnable
    {
        /**
         * Fetches the current map and the changed regions, updates the map
         * image and repaints the affected areas.
         */
        @Override
        public void run()
        {
            //
            // FETCH
            //
            Collection<GridMapRegion> regions;
            boolean wholeMapChanged;
            synchronized (changeLock)
            {
                regions = changedRegions;
                // The list is swapped before the map is fetched, so regions reported during this run
                // are handled by the next run.
                changedRegions = new ArrayList<>();
                wholeMapChanged = mapIsNew;
                mapIsNew = false;
            }
            T newMap = mapProvider.get();

            //
            // PREPARE IMAGE UPDATE
            //
            GridMapRegion newMapBounds;
            GridMapRegion affectedRegion;
            if (!wholeMapChanged)
            {
                newMapBounds = newMap.getBounds();
                affectedRegion = GridMapRegion.EMPTY;
                // An empty list leaves the region EMPTY, and nothing is copied or repainted.
                for (GridMapRegion region : regions)
                {
                    affectedRegion = affectedRegion.add(region);
                }
            }
            else
            {
                // A missing or empty map gives EMPTY bounds. getMapImage() then returns null and
                // paint() skips the image.
                if (newMap == null || newMap.isEmpty())
                {
                    newMapBounds = GridMapRegion.EMPTY;
                }
                else
                {
                    newMapBounds = newMap.getBounds();
                }
                // A full rebuild copies every cell. This also overwrites a reused image completely
                // when the bounds did not change.
                affectedRegion = newMapBounds;
            }

            //
            // REPAINT IMAGE: FETCH GRID LINES, SIZE AND MAP IMAGE
            //
            Collection<Line2D> newGridLines = getGridLines(currentMapBounds, newMapBounds, newMap);

            BufferedImage newMapImage = getMapImage(
                    currentMapImage,
                    currentMapBounds,
                    newMapBounds,
                    wholeMapChanged);

            // A newly created image is filled before it is published below.
            copyDataToImage(newMap, newMapBounds, affectedRegion, newMapImage);

            //
            // ACTUALLY CHANGE DATA
            //
            Rectangle2D newSize = regionToArea(newMap, newMapBounds);
            Rectangle2D oldSize = currentSize;
            BufferedImage oldMapImage = currentMapImage;
            currentSize = newSize;
            currentMapImage = newMapImage;
            currentMapBounds = newMapBounds;
            currentMap = newMap;
            currentGridLines = newGridLines;
            // The old image is only flushed when it was replaced, never while it is still current.
            if (oldMapImage != currentMapImage && oldMapImage != null)
            {
                oldMapImage.flush();
            }

            //
            // REPAINT IF NECESSARY
            //
            if (wholeMapChanged)
            {
                // Delete previous content image
                repaint(oldSize);
            }
            // After a full rebuild, the old area is repainted first to erase content outside the
            // new bounds.
            if (!affectedRegion.isEmpty())
            {
                // Only draw the affected image region
                repaint(regionToArea(newMap, affectedRegion));
            }
        }


        private Collection<Line2D> getGridLines(GridMapRegion currentMapBounds,
                                                GridMapRegion newMapBounds,
                                                GridMap newMap)
        {
            if (!showGridLines)
            {
                return Collections.emptyList();
            }

            if (currentMapBounds.equals(newMapBounds))
            {
                // The grid lines do not change if the bounds of the map do not,
                // so just return the current grid lines
                return currentGridLines;
            }

            // This compares identity with the EMPTY constant, which the run method uses for
            // missing or empty maps.
            if (newMapBounds == GridMapRegion.EMPTY)
            {
                return Collections.emptyList();
            }

            return createGridLines(newMapBounds, newMap.getGridSize());
        }


        private BufferedImage getMapImage(BufferedImage currentMapImage,
                                          GridMapRegion currentMapBounds,
                                          GridMapRegion newMapBounds,
                                          boolean wholeMapChanged)
        {
            // If the map is empty, there is also no map image necessary
            if (newMapBounds.isEmpty())
            {
                return null;
            }

            BufferedImage newMapImage = currentMapImage;
            boolean sizeChanged = false;
            int offsetX = 0;
            int offsetY = 0;

            // Check lower boundary
            if (newMapBounds.getFirstRow() != currentMapBounds.getFirstRow())
            {
                sizeChanged = true;
                // The offset is where the old image's first row lands in the new image. For old
                // rows 5..9 and new rows 3..9, old pixel x 0 lands at new x 2.
                offsetX = currentMapBounds.getFirstRow() - newMapBounds.getFirstRow();
            }

            if (newMapBounds.getFirstColumn() != currentMapBounds.getFirstColumn())
            {
                sizeChanged = true;
                offsetY = currentMapBounds.getFirstColumn() - newMapBounds.getFirstColumn();
            }

            // Check upper boundary
            if (newMapBounds.getLastRow() != currentMapBounds.getLastRow())
            {
                sizeChanged = true;
            }

            if (newMapBounds.getLastColumn() != currentMapBounds.getLastColumn())
            {
                sizeChanged = true;
            }

            // Map size changed: Copy the old image into the new one (if possible)
            if (sizeChanged)
            {
                // Width is the row count and height the column count, matching the indexing in
                // copyDataToImage().
                newMapImage = new BufferedImage(
                        newMapBounds.getRowCount(),
                        newMapBounds.getColumnCount(),
                        BufferedImage.TYPE_INT_ARGB);
                fillWithNeutralColor(newMapImage);

                // On a full rebuild, old pixels are discarded because every cell is copied again
                // anyway. setData() only writes where the translated old raster overlaps the new
                // image.
                if (!wholeMapChanged && currentMapImage != null)
                {
                    newMapImage.setData(
                            currentMapImage.getData().createTranslatedChild(
                                    offsetX,
                                    offsetY));
                }
            }
            return newMapImage;
        }


        /**
         * Clears the whole map image with the default color.
         * 
         * @param image
         *            the image that will cleared
         */
        private void fillWithNeutralColor(BufferedImage image)
        {
            Graphics2D g = image.createGraphics();
            try
            {
                // clearRect() fills with the background color, not the current paint color.
                g.setBackground(defaultColor);
                g.clearRect(0, 0, image.getWidth(), image.getHeight());
            }
            finally
            {
                g.dispose();
            }
        }


        /**
         * Transforms a region into a coordinate system area with its corners
         * equaling the coordinate of the corners of the region.
         * 
         * @param map
         *            the grid map the region belongs to
         * @param region
         *            the region that will be transformed
         * @return the transformed area
         */
        private Rectangle2D regionToArea(GridMap map, GridMapRegion region)
        {
            // An empty region maps to an empty rectangle at the origin.
            if (region.isEmpty())
            {
                return new Rectangle2D.Double();
            }

            // Calculate map size in meter
            Position lower = map.getWorldCoordinates(region.getFirstRow(), region.getFirstColumn());
            Position upper = map.getWorldCoordinates(region.getLastRow(), region.getLastColumn());

            // Extending the boundary by half of the grid size to align the texture with
            // the origin 0, 0
            double gridSize = map.getGridSize();
            // Cell centers are widened by half a cell on each side. With gridSize 0.5 and corner
            // centers (1, 2) and (2, 3), the area is x 0.75, y 1.75, 1.5 by 1.5.
            double x = lower.getX() - gridSize / 2;
            double y = lower.getY() - gridSize / 2;
            double width = upper.getX() - lower.getX() + gridSize;
            double height = upper.getY() - lower.getY() + gridSize;

            return new Rectangle2D.Double(x, y, width, height);
        }
    }
}
