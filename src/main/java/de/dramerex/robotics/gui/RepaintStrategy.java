package de.dramerex.robotics.gui;

import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * This interface defines a repaint strategy, to reduce the amount of
 * paintings for a component.
 * 
 */
public interface RepaintStrategy
{

	/**
	 * This method returns the component associated with this repaint strategy.
	 * @return The component associated to this strategy
	 */
	public JComponent getComponent();
	
	/**
	 * This method requests a repaint for the whole component.
	 */
	public void requestRepaint();

	/**
	 * This method requests a repaint for a part of the component.
	 * @param part The part of the component to repaint
	 */
	public void requestRepaint(Rectangle part);

	/**
	 * This method resets all the currently collected repaint requests.
	 */
	public void resetRequests();
}
