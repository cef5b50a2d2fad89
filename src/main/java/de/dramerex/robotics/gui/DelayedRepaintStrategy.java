package de.dramerex.robotics.gui;

import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * A repaint strategy that throttles repaint requests.
 */
public class DelayedRepaintStrategy implements RepaintStrategy {

    /** The component to repaint. **/
    private final JComponent component;

    /** The minimum time between two repaints. **/
    private long repaintDelay;

    /** The time of the last repaint. **/
    private long lastRepaintTime;

    /** The dirty region. **/
    private Rectangle dirtyRegion = new Rectangle(-1, -1);

    /**
     * Creates a delayed repaint strategy.
     * @param component The component to repaint.
     * @param repaintDelay The minimum time between two repaints.
     */
    public DelayedRepaintStrategy(JComponent component, long repaintDelay) {
        // No argument checks: a null component fails on the first repaint request, and a zero or
        // negative delay lets every request repaint at once.
        this.component = component;
        this.repaintDelay = repaintDelay;
    }

    /**
     * Returns the minimum time between two repaints.
     * @return The minimum time between two repaints.
     */
    public long getRepaintDelay() {
        return repaintDelay;
    }

    /**
     * Sets the minimum time between two repaints.
     * @param repaintDelay The minimum time between two repaints.
     */
    public void setRepaintDelay(long repaintDelay) {
        this.repaintDelay = repaintDelay;
    }

    @Override
    public JComponent getComponent() {
        return component;
    }

    @Override
    public synchronized void requestRepaint() {
        // The whole visible area, anchored at the origin of the component's own coordinates.
        requestRepaint(new Rectangle(component.getWidth(), component.getHeight()));
    }

    @Override
    public synchronized void requestRepaint(Rectangle rect) {
        // Rectangle.add treats the (-1, -1) rectangle as empty, so the first request becomes the
        // dirty region unchanged. Later requests widen it to their common bounding box.
        dirtyRegion.add(rect);

        // Requests inside the delay only grow the dirty region. It is painted by the first request
        // that comes after the delay has passed.
        if (System.currentTimeMillis() - lastRepaintTime > repaintDelay) {
            component.repaint(dirtyRegion);
            resetRequests();
        }
    }

    @Override
    public synchronized void resetRequests() {
        dirtyRegion = new Rectangle(-1, -1);
        // This also restarts the delay, so an outside call postpones the next repaint by a full
        // repaintDelay.
        lastRepaintTime = System.currentTimeMillis();
    }
}
