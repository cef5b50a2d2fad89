package de.dramerex.robotics.gui.environment;

import de.dramerex.robotics.gui.plugin.EventController;
import de.dramerex.robotics.gui.plugin.EventControllerListener;
import de.dramerex.robotics.gui.plugin.PluginPanel;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Stroke;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 * Panel that represents the world of an environment and supports different
 * plugins for representing it.
 */
final class EnvironmentPluginPanel extends PluginPanel<EnvironmentPlugin>
                                   implements FocusListener
{
    private static final long serialVersionUID = 1L;

    // Composition
    private EnvironmentPanel parent;
    private EventController<EnvironmentPlugin> focusController;

    // State
    private double scale;
    private Point2D center;


    /**
     * Constructs a new environment plugin panel.
     * 
     * @param parent            the parent panel
     * @param repaintInterval   the repaint delay passed to the plugin panel
     */
    public EnvironmentPluginPanel(EnvironmentPanel parent, int repaintInterval)
    {
        // The repaint interval is only passed on to the plugin panel.
        super(repaintInterval);
        this.parent = parent;
        this.focusController = new EventController<>("Focus");
        // On each focus plugin change, the old plugin stops reporting focus to this panel and the
        // new one starts. The view jumps to the new plugin's focus right away instead of waiting
        // for its next update.
        this.focusController.addListener(new EventControllerListener<EnvironmentPlugin>()
        {
            @Override
            public void eventPluginChanged(
                    EnvironmentPlugin oldPlugin, EnvironmentPlugin newPlugin)
            {
                if (oldPlugin != null)
                {
                    oldPlugin.resetFocusListener();
                }
                if (newPlugin != null)
                {
                    newPlugin.setFocusListener(EnvironmentPluginPanel.this);
                    // A null focus leaves the view where it is, because focusChanged ignores null.
                    focusChanged(newPlugin.getFocus());
                }
            }
        });
        this.addEvent(this.focusController);
        
        this.addComponentListener(new ComponentAdapter()
        {
            @Override
            public void componentResized(ComponentEvent e)
            {
                recomputeTransformation();
            }
        });
        this.scale = 10.0;
        this.center = new Point2D.Double();
        // Width and height are still 0 here, so the world center first maps to pixel (0, 0). The
        // resize listener fixes this once the panel has a real size.
        recomputeTransformation();
    }


    /**
     * Creates the No-Operation Plugin that is used by default.
     */
    @Override
    protected EnvironmentPlugin createDefaultPlugin()
    {
        return new NoPlugin();
    }


    /**
     * {@inheritDoc}
     * <p>
     * Registers the plugin as a potential focus plugin if it tells so.
     */
    @Override
    public <T extends EnvironmentPlugin> T addPlugin(T plugin, int position)
    {
        if (plugin.isFocusPlugin())
        {
            this.focusController.addPlugin(plugin);
        }
        return super.addPlugin(plugin, position);
    }


    /**
     * Lets the given plugin decide where the view is centered.
     * 
     * @param plugin    the future focusing plugin
     */
    public final void setFocusPlugin(EnvironmentPlugin plugin)
    {
        this.focusController.setEventPlugin(plugin);
    }


    /**
     * Resets the focus plugin to the default value, no plugin.
     */
    public final void resetFocusPlugin()
    {
        this.focusController.setEventPlugin(this.getDefaultPlugin());
    }


    /**
     * Resets the view to the origin and the default scale factor.
     */
    public void resetView()
    {
        // getCenter() returns a copy, so moving it has no effect until setCenter() is called.
        Point2D center = this.getCenter();
        center.setLocation(0, 0);
        this.setCenter(center);
        this.setScale(10.0);
    }


    /**
     * Returns the current scale factor meaning how many pixels per meter this
     * panel is.
     * 
     * @return  the current scale factor
     */
    public double getScale()
    {
        return this.scale;
    }


    /**
     * Sets the scale factor in pixels per meter.
     * 
     * @param scale     the future scale factor
     */
    public void setScale(double scale)
    {
        this.scale = scale;
        recomputeTransformation();
    }


    /**
     * Returns the center of the view, meaning what location on the map will
     * be shown in the center of the panel.
     * 
     * @return     the center of the view
     */
    public Point2D getCenter()
    {
        return new Point2D.Double(this.center.getX(), this.center.getY());
    }


    /**
     * Sets the center of the view so the position on the map will be shown
     * in the center of the panel.
     * 
     * @param center    the future center
     */
    public void setCenter(Point2D center)
    {
        // The given point is stored as is, not copied. Callers in this class always pass a fresh
        // copy from getCenter().
        this.center = center;
        recomputeTransformation();
    }

    /**
     * Sets up the transformation from pixel coordinate to content coordinate
     * system according to the current scale factor and the center.
     */
    protected void recomputeTransformation()
    {
        double scale = this.scale;
        Point2D center = this.center;

        // Steps are applied to a point in reverse order: shift the center to the origin, scale
        // with y flipped (world y points up, screen y points down), then move to the panel middle.
        // With scale 10, a 400x300 panel and center (1, 2), world (1, 2) maps to pixel (200, 150)
        // and world (1, 3) to (200, 140).
        AffineTransform fromContentToPanel = new AffineTransform();
        fromContentToPanel.translate(this.getWidth() / 2.0, this.getHeight() / 2.0);
        fromContentToPanel.scale(scale, -scale);
        fromContentToPanel.translate(-center.getX(), -center.getY());
        
        // This must stay the exact inverse of the transform above: same steps in reverse order
        // with 1/scale.
        AffineTransform fromPanelToContent = new AffineTransform();
        fromPanelToContent.translate(center.getX(), center.getY());
        fromPanelToContent.scale(1/scale, -1/scale);
        fromPanelToContent.translate(-this.getWidth() / 2.0, -this.getHeight() / 2.0);
        
        this.setTransformation(fromContentToPanel, fromPanelToContent);
        
        // The parent receives a copy of the center, never the stored point.
        this.parent.transformationChanged(this.getCenter(), this.getScale());
    }


    /**
     * Adapts the default font according to the current in-world-pixels
     * orientation so text will not be displayed as upside-down anymore.
     * 
     * @param font      the default system font
     * @return  the derived default font for drawing in this panel
     */
    @Override
    protected Font getDefaultFont(Font font)
    {
        // The font is flipped to cancel the y flip of the view, so text reads upright. Its size is
        // 0.1 in world units, which is 1 pixel at the default scale of 10.
        return font.deriveFont(AffineTransform.getScaleInstance(1, -1))
                   .deriveFont(0.1f);
    }


    /**
     * Default stroke to be returned.
     * Ensures that the stroke is not scaled in pixel size though the
     * panel is scaled very much.
     * 
     * @param stroke    the default stroke for this system
     * @return  the derived default stroke for the current in-world-pixels scale
     */
    @Override
    protected Stroke getDefaultStroke(Stroke stroke)
    {
        // The width is given in meters, so it is always 0.5 pixels on screen. At scale 10 it is
        // 0.05 m; at scale 100 it is 0.005 m.
        return new BasicStroke(0.5f / (float) this.scale);
    }


    /**
     * Calculates the distance in meters given the distance in pixels
     * with respect to the current scale.
     * 
     * @param value     the length in pixels
     * @return  the length in meters
     */
    protected final double pixels2meters(double value)
    {
        // For example, 50 pixels at scale 10 is 5 meters.
        return value / this.getScale();
    }

    /**
     * Called to focus a position inside the world.
     * Changes the center of the environment to the focus point given by the
     * focus plugin.
     * 
     * @param focus     the focus point to be shown in the view
     */
    @Override
    public final void focusChanged(Point2D focus)
    {
        if (focus != null)
        {
            this.setCenter(focus);
        }
    }


    /**
     * Tells the parent panel that the mouse left the content.
     */
    @Override
    protected final void mouseMoved()
    {
        // The overload without a point means the mouse left the content, so the parent gets null.
        this.parent.mouseMoved(null);
        super.mouseMoved();
    }


    /**
     * Tells the parent panel the current mouse position in the world.
     * 
     * @param point     the point the mouse is hovering over
     */
    @Override
    protected final void mouseMoved(Point2D point)
    {
        this.parent.mouseMoved(point);
        super.mouseMoved(point);
    }


    /**
     * This class is the No-Op plugin and does not do anything besides
     * moving the view around by clicking and dragging it and zooming on
     * mouse wheel.
     */
    final class NoPlugin extends EnvironmentPlugin
    {
        private Point2D position;


        /**
         * Constructs a new No-Op plugin.
         */
        public NoPlugin()
        {
            super("None");
        }


        /**
         * Saves the starting point of the mouse drag process for calculating
         * the delta of movement.
         * 
         * @param point     the clicked point
         */
        @Override
        protected void mousePressed(Point2D point)
        {
            // The point is in world coordinates and stays fixed for the whole drag.
            this.position = point;
        }


        /**
         * At mouse release the mouse drag process is finished and the stored
         * start point nulled.
         * 
         * @param point     the mouse position on release
         */
        @Override
        protected void mouseReleased(Point2D point)
        {
            this.position = null;
        }


        /**
         * While the mouse is pressed the environment is shifted with respect
         * to the mouse movement.
         * 
         * @param point     the current point the mouse is hovering over
         */
        @Override
        protected void mouseDragged(Point2D point)
        {
            // The anchor is deliberately not updated. Moving the center by the offset puts the
            // grabbed world point back under the cursor, so the next event measures again from the
            // same anchor.
            double offsetX = point.getX() - this.position.getX();
            double offsetY = point.getY() - this.position.getY();
            
            Point2D center = EnvironmentPluginPanel.this.getCenter();
            center.setLocation(center.getX() - offsetX,
                               center.getY() - offsetY);
            EnvironmentPluginPanel.this.setCenter(center);
            
            // A manual drag drops any focus plugin, so it cannot pull the view back. The check
            // avoids firing a change event when the default plugin is already set.
            if (EnvironmentPluginPanel.this.focusController.getEventPlugin() !=
                EnvironmentPluginPanel.this.getDefaultPlugin())
            {
                EnvironmentPluginPanel.this.focusController.setEventPlugin(
                        EnvironmentPluginPanel.this.getDefaultPlugin());
            }
        }


        /**
         * Turning the mouse-wheel up or down will result in zooming the
         * environment by a fixed factor.
         * 
         * @param wheelRotation     in which direction the wheel is turned
         */
        @Override
        protected void mouseWheelMoved(int wheelRotation)
        {
            // Each wheel notch doubles or halves the scale, and a negative rotation zooms in.
            // Scale 10 becomes 20 with rotation -1 and 2.5 with rotation 2.
            double scale = EnvironmentPluginPanel.this.getScale() *
                           Math.pow(2, -wheelRotation);
            EnvironmentPluginPanel.this.setScale(scale);
        }
    }
}
