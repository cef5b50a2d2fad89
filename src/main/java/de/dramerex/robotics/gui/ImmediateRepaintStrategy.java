/*
 * Forwards every repaint request straight to the wrapped component's repaint, with no batching, so
 * resetRequests has nothing to clear.
 */
package de.dramerex.robotics.gui;

import java.awt.Rectangle;

import javax.swing.JComponent;

public final class ImmediateRepaintStrategy implements RepaintStrategy {
	private final JComponent component;

	public ImmediateRepaintStrategy(JComponent component) {
		this.component = component;
	}

	@Override
	public JComponent getComponent() {
		return component;
	}

	@Override
	public void requestRepaint() {
		component.repaint();
	}

	@Override
	public void requestRepaint(Rectangle rect) {
		component.repaint(rect);
	}
	
	@Override
	public void resetRequests() {}
}
