package de.dramerex.robotics.gui.environment;

import java.awt.geom.Point2D;

/**
 * FocusListener that is supposed to be used for focus-interaction between
 * the plugins of an environment panel.
 * It can be used for instance to center the view on the position of the
 * robot.
 */
interface FocusListener
{
    /**
     * Is called for each focus change made by the focus plugin.
     * 
     * @param focus     the new focus point
     */
    public void focusChanged(Point2D focus);
}
