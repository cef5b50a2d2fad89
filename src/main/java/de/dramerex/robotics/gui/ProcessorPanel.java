package de.dramerex.robotics.gui;

import de.dramerex.robotics.gui.processors.ProcessorTree;
import de.dramerex.robotics.robot.Robot;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * <code>JPanel</code> that contains all the configuration options for the processors.
 * 
 */
public class ProcessorPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new processor panel.
	 * 
	 * @param robot the robot with the processors
	 */
	public ProcessorPanel(Robot robot) {
		this.setLayout(new BorderLayout());
		// In the center of the BorderLayout the tree receives all available space of the panel.
		this.add(new ProcessorTree(robot), BorderLayout.CENTER);
	}

}
