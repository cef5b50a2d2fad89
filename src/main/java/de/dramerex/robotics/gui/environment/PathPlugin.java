/*
 * Draws the latest Path from a state provider as a polyline in the environment view. On activation
 * it shows any path the provider already holds and then subscribes to changes. Each change
 * rebuilds the shape in a background task and swaps currentPath and currentSize, which paint
 * reads. Repainting both the old and the new bounds erases the previous line and draws the new
 * one.
 */
package de.dramerex.robotics.gui.environment;

import de.dramerex.robotics.path.Path;
import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.StateObserver;
import de.dramerex.robotics.state.container.StateProvider;
import de.dramerex.robotics.util.Position;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

public class PathPlugin extends EnvironmentPlugin implements StateObserver<Path> {

    private StateProvider<Path> pathProvider;

    private Color pathColor;

    /**
     * Null means there is nothing to draw; the background task writes it and paint reads it.
     */
    private Path2D currentPath;
    /**
     * Bounds of currentPath. It starts as an empty rectangle so that the first update has an old
     * area to repaint.
     */
    private Rectangle2D currentSize;

    public PathPlugin(StateProvider<Path> pathProvider, Color pathColor) {
        this("Path", pathProvider, pathColor);
    }

    public PathPlugin(String name, StateProvider<Path> pathProvider, Color pathColor) {
        super(name);
        this.pathProvider = pathProvider;
        this.pathColor = pathColor;

        this.currentSize = new Rectangle2D.Double();
    }

    public void setPathColor(Color pathColor) {
        this.pathColor = pathColor;
    }

    @Override
    protected void onActivate() {
        // Pushing the current state before subscribing shows an existing path at once, instead of
        // waiting for the next change.
        if (pathProvider.has()) {
            stateChanged(pathProvider.get());
        }
        pathProvider.addObserver(this);
    }

    @Override
    protected void onDeactivate() {
        pathProvider.removeObserver(this);
    }

    @Override
    public void stateChanged(final State<Path> newState) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                Path path = newState.getData();

                // A null or empty path clears the display. A single position produces only a
                // moveTo, with zero-size bounds.
                if (path != null && path.getPositions().size() > 0) {
                    Iterator<Position> positions = path.getPositions().iterator();

                    Position first = positions.next();
                    Path2D newVisualPath = new Path2D.Double();
                    newVisualPath.moveTo(first.getX(), first.getY());

                    while (positions.hasNext()) {
                        Position position = positions.next();
                        newVisualPath.lineTo(position.getX(), position.getY());
                    }

                    Rectangle2D newSize = newVisualPath.getBounds2D();

                    // The old bounds are kept so that the area the previous path covered is
                    // repainted too.
                    Rectangle2D oldSize = currentSize;
                    currentPath = newVisualPath;
                    currentSize = newSize;

                    repaint(oldSize);
                    repaint(newSize);
                } else {
                    // Repaints the area of the old path before dropping it.
                    repaint(currentSize);
                    currentPath = null;
                    currentSize = new Rectangle2D.Double();
                }
            }
        });
    }

    @Override
    protected void paint(Graphics2D g) {
        // Local copies ensure the null check and the draw use the same path, even if the
        // background task replaces it in the meantime.
        Path2D path = currentPath;
        Rectangle2D size = currentSize;

        if (path == null || !needsToPaint(g, size)) return;

        g.setColor(pathColor);
        g.draw(path);
    }
}
