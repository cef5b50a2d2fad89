/*
 * Draws a list of shapes from a state provider as outlines in one fixed color and stroke width. It
 * observes the provider only between onActivate and onDeactivate. On each state change, background
 * work swaps in the new list and its combined bounds, then repaints both the old and the new
 * bounds. Painting reads the current list once and outlines each shape.
 */
package de.dramerex.robotics.gui.plugin;

import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.StateObserver;
import de.dramerex.robotics.state.container.StateProvider;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ShapePlugin<T extends Shape> extends PanelPlugin implements StateObserver<List<T>> {

    private final StateProvider<List<T>> shapesProvider;

    private final Color color;
    private final Stroke stroke;

    /**
     * Both start empty, so painting before the first state draws nothing.
     */
    private List<T> currentShapes;
    private Rectangle2D currentSize;

    public ShapePlugin(String name, StateProvider<List<T>> shapesProvider, Color color, float strokeWidth) {
        super(name);
        this.shapesProvider = shapesProvider;

        this.color = color;
        this.stroke = new BasicStroke(strokeWidth);

        this.currentShapes = Collections.emptyList();
        this.currentSize = new Rectangle2D.Double();
    }

    @Override
    protected void onActivate() {
        shapesProvider.addObserver(this);
    }

    @Override
    protected void onDeactivate() {
        shapesProvider.removeObserver(this);
    }

    @Override
    public void stateChanged(final State<List<T>> newState) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                List<T> newShapes = newState.getData();

                Rectangle2D oldSize = currentSize;
                Rectangle2D newSize = getSize(newShapes);

                currentShapes = newShapes;
                currentSize = newSize;

                // Repainting the old area clears shapes that moved or vanished; the new area shows
                // where they are now.
                repaint(oldSize);
                repaint(newSize);
            }
        });
    }

    /**
     * Union of the shapes' bounds: (0,0,2,2) and (5,5,1,1) give (0,0,6,6); an empty list gives an
     * empty rectangle at the origin.
     */
    private Rectangle2D getSize(List<T> shapes) {
        if (shapes.isEmpty()) {
            return new Rectangle2D.Double();

        } else if (shapes.size() == 1) {
            return shapes.get(0).getBounds2D();

        } else {
            Iterator<T> si = shapes.iterator();

            Rectangle2D bounds = si.next().getBounds2D();
            while (si.hasNext())
                bounds.add(si.next().getBounds2D());
            return bounds;
        }
    }

    @Override
    protected void paint(Graphics2D g) {
        // Read once so a concurrent swap can't change the list mid-loop.
        List<T> shapes = this.currentShapes;

        g.setColor(this.color);
        g.setStroke(this.stroke);
        for (T shape : shapes) {
            g.draw(shape);
        }
    }
}
