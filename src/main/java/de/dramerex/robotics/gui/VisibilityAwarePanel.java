/*
 * Base panel that calls shown() or hidden() each time its showing state flips, detected by a
 * hierarchy listener that filters SHOWING_CHANGED events; both hooks do nothing unless overridden.
 */
package de.dramerex.robotics.gui;

import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JPanel;

public abstract class VisibilityAwarePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public VisibilityAwarePanel() {
		addHierarchyListener(new HierarchyListener() {
			@Override
			public void hierarchyChanged(HierarchyEvent e) {
				if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0L) {
					if (isShowing()) {
						shown();
					} else {
						hidden();
					}
				}
			}
		});
	}

	protected void shown() {
	}

	protected void hidden() {
	}

}
