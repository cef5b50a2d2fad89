/*
 * Hosts plug-ins that paint into one Swing panel and react to its mouse input, sharing one pair of
 * content/panel transforms. Mouse events are mapped to content coordinates with fromPanelToContent
 * and handed to the plug-in that one of four event controllers currently selects. Painting applies
 * fromContentToPanel and lets each active plug-in draw in list order. The active list is rebuilt
 * whenever a plug-in's activation changes, and the background color follows it. Plug-ins are
 * activated or deactivated directly only while the panel is showing, and again on each shown or
 * hidden notification; a popup menu offers the configuration dialog and a screenshot.
 */
package de.dramerex.robotics.gui.plugin;

import de.dramerex.robotics.gui.DelayedRepaintStrategy;
import de.dramerex.robotics.gui.FileSaver;
import de.dramerex.robotics.gui.ImageFileFilter;
import de.dramerex.robotics.gui.ImmediateRepaintStrategy;
import de.dramerex.robotics.gui.RepaintStrategy;
import de.dramerex.robotics.gui.VisibilityAwarePanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PluginPanel<T extends PanelPlugin> extends VisibilityAwarePanel {

    private static final long serialVersionUID = 1L;

    private static final Logger log = LoggerFactory.getLogger(PluginPanel.class);

    /**
     * Every added plug-in, in list order; painting order and the order of determineActivePlugins
     * follow it.
     */
    private List<T> plugins;
    /**
     * Snapshot of the active plug-ins, replaced by a fresh list on each activation change rather
     * than edited; painting, shown and hidden iterate it.
     */
    private List<T> activePlugins;

    /**
     * Each controller selects the one plug-in that receives one kind of mouse event; the handlers
     * at the end of the class call getEventPlugin on it.
     */
    private EventController<T> mouseMoveController;

    private EventController<T> mouseDragController;
    private EventController<T> mouseClickController;
    private EventController<T> mouseWheelController;

    /**
     * Initialized during superclass construction, before the subclass constructor body runs, so
     * createDefaultPlugin must not rely on subclass fields.
     */
    private transient T noPlugin = createDefaultPlugin();

    private PluginConfigurationPanel<T> configurationPanel;
    private JDialog configurationDialog;

    private transient RepaintStrategy repaintStrategy;

    private JPopupMenu popupMenu;
    /**
     * Content coordinates of the last popup trigger; null until the popup has been shown once.
     */
    private Point2D popupPosition;

    /**
     * Both start as identity and are replaced together by setTransformation; the two must stay
     * inverses so clicks land where plug-ins drew.
     */
    private AffineTransform fromContentToPanel;
    private AffineTransform fromPanelToContent;

    /**
     * True between a left-button press and its release; drag events outside that window are
     * ignored.
     */
    private boolean dragMode;

    private final JFileChooser screenshotSaver;

    /**
     * Constructor; should be called by subclasses. Default repainting behavior.
     */
    public PluginPanel() {
        // A delay of 0 selects immediate repainting.
        this(0);
    }

    /**
     * Constructor; should be called by subclasses.
     * 
     * @param repaintDelay
     *            The repaint delay (in ms). (&lt;= 0: repaint immediately, &gt; 0: delayed repainting)
     */
    public PluginPanel(int repaintDelay) {
        plugins = new ArrayList<>();
        activePlugins = new ArrayList<>();
        configurationPanel = new PluginConfigurationPanel<>();

        // Created hidden; it is only shown from the popup menu item.
        configurationDialog = new JDialog();
        configurationDialog.setTitle("Plug-in configuration");
        configurationDialog.setContentPane(configurationPanel);
        configurationDialog.setSize(250, 300);

        ImageFileFilter imageFileFilter = new ImageFileFilter();
        screenshotSaver = new FileSaver();
        screenshotSaver.addChoosableFileFilter(imageFileFilter);
        screenshotSaver.setFileFilter(imageFileFilter);

        JMenuItem showConfig = new JMenuItem("Plug-in configuration");
        showConfig.setToolTipText("Shows the plug-in configuration dialog");
        showConfig.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                configurationDialog.setVisible(true);
                configurationDialog.toFront();
            }
        });

        JMenuItem takeScreenshot = new JMenuItem("Take screenshot");
        takeScreenshot.setToolTipText("Saves a screenshot of the panel content");
        takeScreenshot.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                takeScreenshot();
            }
        });

        popupMenu = new JPopupMenu();
        popupMenu.add(showConfig);
        popupMenu.add(takeScreenshot);

        // Each controller goes through addEvent, which puts the default plug-in into it and lists
        // it in the configuration panel.
        mouseMoveController = new EventController<>("Mouse Move");
        mouseDragController = new EventController<>("Mouse Drag");
        mouseClickController = new EventController<>("Mouse Click");
        mouseWheelController = new EventController<>("Mouse Wheel");
        addEvent(mouseMoveController);
        addEvent(mouseDragController);
        addEvent(mouseClickController);
        addEvent(mouseWheelController);

        // setTransformation and repaintAll use repaintStrategy, so it has to be set here.
        setRepaintDelay(repaintDelay);
        fromContentToPanel = new AffineTransform();
        fromPanelToContent = new AffineTransform();

        dragMode = false;

        addMouseWheelListener(new MouseWheelListener() {
            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                PluginPanel.this.mouseWheelMoved(e.getWheelRotation());
            }
        });
        // Only the left button drives press, release, click and drag handling; the popup check
        // runs on both press and release because platforms differ in which one is the popup
        // trigger.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseExited(MouseEvent e) {
                // Leaving the panel is reported as a move without a point.
                PluginPanel.this.mouseMoved();
            }

            @Override
            public void mousePressed(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON1) {
                    // Set before forwarding the press so the drag events that follow reach the
                    // drag plug-in.
                    PluginPanel.this.dragMode = true;
                    Point2D contentPoint = PluginPanel.this.fromPanelToContent.transform(e.getPoint(), null);
                    PluginPanel.this.mousePressed(contentPoint);
                }

                maybeShowPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON1) {
                    Point2D contentPoint = PluginPanel.this.fromPanelToContent.transform(e.getPoint(), null);
                    PluginPanel.this.mouseReleased(contentPoint);
                    // Cleared only after the release has been forwarded, so the drag plug-in sees
                    // the release while still in drag mode.
                    PluginPanel.this.dragMode = false;
                }

                maybeShowPopup(e);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON1) {
                    Point2D contentPoint = PluginPanel.this.fromPanelToContent.transform(e.getPoint(), null);
                    PluginPanel.this.mouseClicked(contentPoint, e.getClickCount());
                }
            }

            private void maybeShowPopup(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    // Stored in content coordinates so plug-ins' menu actions can read it through
                    // getPopupPosition.
                    PluginPanel.this.popupPosition = PluginPanel.this.fromPanelToContent.transform(e.getPoint(), null);
                    PluginPanel.this.popupMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        });
        addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                Point2D contentPoint = PluginPanel.this.fromPanelToContent.transform(e.getPoint(), null);
                PluginPanel.this.mouseMoved(contentPoint);
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                // Drags with no left press on this panel before them are dropped.
                if (PluginPanel.this.dragMode) {
                    Point2D contentPoint = PluginPanel.this.fromPanelToContent.transform(e.getPoint(), null);
                    PluginPanel.this.mouseDragged(contentPoint);
                }
            }
        });
    }

    /**
     * Puts the default plug-in into the controller, so it can be chosen there, and lists the
     * controller in the configuration panel.
     */
    public void addEvent(EventController<T> controller) {
        controller.addPlugin(getDefaultPlugin());
        configurationPanel.addEvent(controller);
    }

    public T getDefaultPlugin() {
        return noPlugin;
    }

    /**
     * Called from the field initializer during construction, before subclass fields are set.
     */
    protected abstract T createDefaultPlugin();

    /**
     * @deprecated Use {@link #addPlugin(PanelPlugin)} instead.
     */
    @Deprecated
    public final <U extends T> U addPlugIn(U plugin) {
        return addPlugin(plugin);
    }

    /**
     * Appends at the end of the list.
     */
    public final <U extends T> U addPlugin(U plugin) {
        return addPlugin(plugin, plugins.size());
    }

    /**
     * Adds a new plug-in.
     * 
     * @param plugin
     *            The plug-in to add.
     * @param position
     *            The index at which the plug-in is inserted.
     * @return The same plug-in.
     */
    public <U extends T> U addPlugin(U plugin, int position) {
        // A plug-in can join several controllers; each flag is checked on its own.
        if (plugin.isMouseMovePlugin()) {
            mouseMoveController.addPlugin(plugin);
        }
        if (plugin.isMouseDragPlugin()) {
            mouseDragController.addPlugin(plugin);
        }
        if (plugin.isMouseClickPlugin()) {
            mouseClickController.addPlugin(plugin);
        }
        if (plugin.isMouseWheelPlugin()) {
            mouseWheelController.addPlugin(plugin);
        }

        // position must lie in 0..size, as ArrayList.add requires.
        plugins.add(position, plugin);
        plugin.setParent(this);
        // The listener rebuilds the active list, refreshes the background only when this plug-in
        // has a color, activates or deactivates it only while the panel is showing, and always
        // repaints.
        plugin.addActivationListener(new ActivationListener() {
            @Override
            public void activationChanged() {
                activePlugins = determineActivePlugins();

                if (plugin.getBackgroundColor() != null) {
                    resetBackgroundColor();
                }

                // While hidden, activation is left to shown(), which walks activePlugins.
                if (isShowing()) {
                    if (plugin.isActive()) {
                        plugin.activate();

                    } else if (!plugin.isActive()) {
                        plugin.deactivate();
                    }
                }

                repaint();
            }
        });

        // A plug-in that is already active when added gets the same treatment, without the
        // repaint.
        if (plugin.isActive()) {
            activePlugins = determineActivePlugins();

            if (plugin.getBackgroundColor() != null) {
                resetBackgroundColor();
            }

            if (isShowing()) {
                plugin.activate();
            }
        }

        configurationPanel.pluginAdded(plugin, position);
        // Plug-in entries follow the two built-in items in the order addPlugin is called, whatever
        // the position.
        plugin.populatePopupMenu(getPopupMenu());

        return plugin;
    }

    /**
     * The reset methods put the default plug-in from getDefaultPlugin back into the controller.
     */
    public final void setMouseMovePlugin(T plugin) {
        mouseMoveController.setEventPlugin(plugin);
    }

    public final void resetMouseMovePlugin() {
        mouseMoveController.setEventPlugin(getDefaultPlugin());
    }

    public final void setMouseDragPlugin(T plugin) {
        mouseDragController.setEventPlugin(plugin);
    }

    public final void resetMouseDragPlugin() {
        mouseDragController.setEventPlugin(getDefaultPlugin());
    }

    public final void setMouseClickPlugin(T plugin) {
        mouseClickController.setEventPlugin(plugin);
    }

    public final void resetMouseClickPlugin() {
        mouseClickController.setEventPlugin(getDefaultPlugin());
    }

    public final void setMouseWheelPlugin(T plugin) {
        mouseWheelController.setEventPlugin(plugin);
    }

    public final void resetMouseWheelPlugin() {
        mouseWheelController.setEventPlugin(getDefaultPlugin());
    }

    /**
     * Returns a new list of the plug-ins that are instances of the class, subclasses included, in
     * list order; empty if none.
     */
    public final <U extends T> List<U> getPlugins(Class<U> pluginClass) {
        List<U> pluginsOfType = new LinkedList<U>();
        for (PanelPlugin plugin : plugins)
            if (pluginClass.isInstance(plugin))
                pluginsOfType.add(pluginClass.cast(plugin));
        return pluginsOfType;
    }

    /**
     * First match in list order, or null when none matches.
     */
    public final <U extends T> U getPlugin(Class<U> pluginClass) {
        for (PanelPlugin plugin : plugins) {
            if (pluginClass.isInstance(plugin)) {
                return pluginClass.cast(plugin);
            }
        }

        return null;
    }

    /**
     * Returns the live list; changes made through it bypass the controllers, listeners and
     * configuration panel.
     */
    public final List<T> getPlugins() {
        return plugins;
    }

    final List<T> getActivePlugins() {
        return activePlugins;
    }

    public final void resetBackgroundColor() {
        setBackground(determineBackgroundColor());
    }

    /**
     * Returns null when no active plug-in has a color; Swing treats a null background as unset, so
     * the panel then takes its parent's background.
     */
    private final Color determineBackgroundColor() {
        Color backgroundColor = null;

        // the last active plug-in with a background color wins
        ListIterator<T> plugins = activePlugins.listIterator(activePlugins.size());
        while (plugins.hasPrevious()) {
            PanelPlugin plugin = plugins.previous();
            // isActive is checked again because activePlugins is only a snapshot.
            if (plugin.isActive() && plugin.getBackgroundColor() != null) {
                backgroundColor = plugin.getBackgroundColor();
                break;
            }
        }

        return backgroundColor;
    }

    private final List<T> determineActivePlugins() {
        List<T> activePlugins = new ArrayList<>();
        for (T plugin : plugins) {
            if (plugin.isActive())
                activePlugins.add(plugin);
        }

        return activePlugins;
    }

    public final JPopupMenu getPopupMenu() {
        return popupMenu;
    }

    public final Point2D getPopupPosition() {
        return popupPosition;
    }

    /**
     * Zero or negative delays give immediate repainting; 50, for instance, gives delayed
     * repainting with a delay of 50 ms.
     */
    public void setRepaintDelay(int repaintDelay) {
        if (repaintDelay <= 0) {
            repaintStrategy = new ImmediateRepaintStrategy(this);
        } else {
            repaintStrategy = new DelayedRepaintStrategy(this, repaintDelay);
        }
    }

    public void repaintAll() {
        repaintStrategy.requestRepaint();
    }

    public void repaint(Rectangle2D rect) {
        // Read once into a local so a concurrent setTransformation can't mix two transforms within
        // one computation.
        AffineTransform fromContentToPanel = this.fromContentToPanel;

        Point2D lower = new Point2D.Double(rect.getMinX(), rect.getMinY());
        Point2D upper = new Point2D.Double(rect.getMaxX(), rect.getMaxY());

        // Passing the same object as source and destination writes the result in place.
        lower = fromContentToPanel.transform(lower, lower);
        upper = fromContentToPanel.transform(upper, upper);

        // The area covers both corners whatever the direction of each axis. A 2-pixel margin covers
        // antialiasing and rounding. Example: content (0,0)-(10,10) with y flipped around 100 gives
        // panel corners (0,100) and (10,90), so x=-2, y=88, width=14, height=14.
        int x = (int) Math.floor(Math.min(lower.getX(), upper.getX())) - 2;
        int y = (int) Math.floor(Math.min(lower.getY(), upper.getY())) - 2;
        int width = (int) Math.ceil(Math.max(lower.getX(), upper.getX())) - x + 2;
        int height = (int) Math.ceil(Math.max(lower.getY(), upper.getY())) - y + 2;

        repaintStrategy.requestRepaint(new Rectangle(x, y, width, height));
    }

    /**
     * Only this component's own painting runs, because paintComponent is called directly; child
     * components and borders are not drawn.
     */
    public final void paintIntoImage(BufferedImage image) {
        Graphics g = image.getGraphics();
        try {
            paintComponent(g);
        } finally {
            g.dispose();
        }
    }

    public void takeScreenshot() {
        // A set preferred size wins over the current size; for example, preferred 800x600 on a
        // 400x300 panel gives an 800x600 image.
        Dimension size = isPreferredSizeSet() ? getPreferredSize() : getSize();
        BufferedImage screenshot = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
        paintIntoImage(screenshot);

        // The image is captured before the dialog opens, so the dialog never shows up in it.
        int state = screenshotSaver.showSaveDialog(this);
        if (state == JFileChooser.APPROVE_OPTION) {
            File file = screenshotSaver.getSelectedFile();
            try {
                // The format name is the text after the last dot, so shot.png gives png; a name
                // with no dot yields the whole name, since lastIndexOf returns -1.
                String ending = file.getName().substring(file.getName().lastIndexOf('.') + 1);
                // ImageIO.write returns false when no writer handles that format name.
                if (!ImageIO.write(screenshot, ending, file)) {
                    JOptionPane.showMessageDialog(
                            this,
                            "The screenshot could not be saved: No appropriate writer found for image type '" + ending
                                    + "'", "Could not save", JOptionPane.ERROR_MESSAGE);
                }
            } catch (IOException exc) {
                log.warn("Could not save screenshot", exc);
                JOptionPane.showMessageDialog(this, "The screenshot could not be saved (see log): " + exc.getMessage(),
                        "Could not save", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    protected final void setTransformation(AffineTransform fromContentToPanel, AffineTransform fromPanelToContent) {
        // Both fields are written inside one block synchronized on this panel; readers in this
        // class copy the field to a local once per use.
        synchronized (this) {
            this.fromContentToPanel = fromContentToPanel;
            this.fromPanelToContent = fromPanelToContent;
        }
        repaintStrategy.requestRepaint();
    }

    /**
     * Hook for subclasses; by default the font of the Graphics passed to paintComponent is kept.
     */
    protected Font getDefaultFont(Font font) {
        return font;
    }

    protected Stroke getDefaultStroke(Stroke stroke) {
        return stroke;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        AffineTransform fromContentToPanel = this.fromContentToPanel;

        // Works on a copy, so the transform, hints, stroke and font set here don't carry over to
        // Swing's painting of children.
        Graphics2D g2 = (Graphics2D) g.create();
        Font defaultFont = getDefaultFont(g.getFont());
        Stroke defaultStroke = getDefaultStroke(g2.getStroke());

        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // Concatenated onto the existing transform, so Swing's own offset into the window
            // stays in effect.
            g2.transform(fromContentToPanel);
            g2.setStroke(defaultStroke);
            g2.setFont(defaultFont);

            // Captured once and restored after each plug-in together with stroke and font, so
            // those changes never reach the next plug-in; color is not restored.
            AffineTransform defaultTransform = g2.getTransform();
            for (PanelPlugin plugin : getActivePlugins()) {
                plugin.paint(g2);

                g2.setTransform(defaultTransform);
                g2.setStroke(defaultStroke);
                g2.setFont(defaultFont);
            }

        } finally {
            g2.dispose();
        }
    }

    /**
     * Activates each plug-in in the current active snapshot when the panel becomes visible;
     * hidden() mirrors this with deactivate.
     */
    @Override
    protected void shown() {
        for (PanelPlugin plugin : activePlugins) {
            plugin.activate();
        }
    }

    @Override
    protected void hidden() {
        for (PanelPlugin plugin : activePlugins) {
            plugin.deactivate();
        }
    }

    /**
     * Each handler forwards to the plug-in its controller currently selects; press, release and
     * drag all go to the drag controller.
     */
    protected void mouseMoved() {
        mouseMoveController.getEventPlugin().mouseMoved();
    }

    protected void mouseMoved(Point2D point) {
        mouseMoveController.getEventPlugin().mouseMoved(point);
    }

    protected void mousePressed(Point2D point) {
        mouseDragController.getEventPlugin().mousePressed(point);
    }

    protected void mouseReleased(Point2D point) {
        mouseDragController.getEventPlugin().mouseReleased(point);
    }

    protected void mouseDragged(Point2D point) {
        mouseDragController.getEventPlugin().mouseDragged(point);
    }

    protected void mouseClicked(Point2D point, int clickCount) {
        mouseClickController.getEventPlugin().mouseClicked(point, clickCount);
    }

    protected void mouseWheelMoved(int wheelRotation) {
        mouseWheelController.getEventPlugin().mouseWheelMoved(wheelRotation);
    }
}
