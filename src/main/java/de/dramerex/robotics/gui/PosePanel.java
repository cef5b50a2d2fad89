/*
 * Read-only panel that shows the robot pose as four right-aligned text fields labelled x, y, φ and
 * m in a two-column GridBagLayout. The constructor builds the fields with "0.00" as placeholder
 * text and then registers the panel as an observer of the provider. After that, each stateChanged
 * call rewrites all four fields from the new RobotPose. Values are printed with two decimals in US
 * number format: position, heading in degrees and mileage.
 */
package de.dramerex.robotics.gui;

import de.dramerex.robotics.pose.Pose;
import de.dramerex.robotics.pose.RobotPose;
import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.StateObserver;
import de.dramerex.robotics.state.container.StateProvider;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * <code>JPanel</code> that displays the current robot pose.
 * 
 */
public class PosePanel extends JPanel implements StateObserver<RobotPose> {
	private static final long serialVersionUID = 1L;
	
	private JTextField xValue;
	private JTextField yValue;
	private JTextField pValue;
	private JTextField mValue;
	
	/**
	 * Constructs a new pose panel.
	 * 
	 * @param poseProvider the pose state
	 */
	public PosePanel(StateProvider<RobotPose> poseProvider) {
		// Two-pixel empty margin on every side.
		this.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		this.setLayout(new GridBagLayout());
		
		this.xValue = new JTextField("0.00");
		this.xValue.setHorizontalAlignment(SwingConstants.TRAILING);
		this.xValue.setEditable(false);
		// The row argument becomes the grid row, so x, y, φ and m stack in rows 0 to 3 in that
		// order.
		this.addTextField(0, "x", this.xValue);
		
		this.yValue = new JTextField("0.00");
		this.yValue.setHorizontalAlignment(SwingConstants.TRAILING);
		this.yValue.setEditable(false);
		this.addTextField(1, "y", this.yValue);
		
		this.pValue = new JTextField("0.00");
		this.pValue.setHorizontalAlignment(SwingConstants.TRAILING);
		this.pValue.setEditable(false);
		this.addTextField(2, "\u03c6", this.pValue);
		
		this.mValue = new JTextField("0.00");
		this.mValue.setHorizontalAlignment(SwingConstants.TRAILING);
		this.mValue.setEditable(false);
		this.addTextField(3, "m", this.mValue);
		
		// Registration comes last, because stateChanged writes to all four fields and they must
		// already exist.
		poseProvider.addObserver(this);
	}
	
	/**
	 * Label goes in column 0, right-aligned with a 2-pixel gap before the field; the field goes in
	 * column 1 with weightx 1, so it takes all extra width and fills it horizontally.
	 */
	private void addTextField(int row, String label, JTextField value) {
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = row;
		constraints.anchor = GridBagConstraints.LINE_END;
		constraints.insets = new Insets(0, 0, 0, 2);
	    this.add(new JLabel(label), constraints);

	    // New constraints object, so the label's anchor and insets do not carry over to the field.
	    constraints = new GridBagConstraints();
	    constraints.gridx = 1;
	    constraints.gridy = row;
	    constraints.fill = GridBagConstraints.HORIZONTAL;
	    constraints.weightx = 1;
	    this.add(value, constraints);
	}

	@Override
	public void stateChanged(State<RobotPose> newState) {
		RobotPose robotPose = newState.getData();
		Pose pose = robotPose.getPose();
		// Locale.US forces a dot as decimal separator whatever the default locale is; for example
		// 3.14159 is shown as "3.14".
		this.xValue.setText(String.format(Locale.US, "%.2f", pose.getX()));
		this.yValue.setText(String.format(Locale.US, "%.2f", pose.getY()));
		// The heading is shown in degrees, not in the pose's raw angle unit.
		this.pValue.setText(String.format(Locale.US, "%.2f", pose.getPhiDegrees()));
		this.mValue.setText(String.format(Locale.US, "%.2f", robotPose.getMileage()));
	}
	
}
