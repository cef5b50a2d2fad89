/*
 * Shows the bumper state as colored text and lets the user send a reset request. Each BumperState
 * from the provider is applied on the Swing event thread. The reset button is enabled only while
 * the bumper is jammed or activated, and a click adds a BumperReset state to the reset changer,
 * stamped with the TimeProvider time.
 */
package de.dramerex.robotics.gui;

import de.dramerex.robotics.bumper.BumperReset;
import de.dramerex.robotics.bumper.BumperState;
import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.StateObserver;
import de.dramerex.robotics.state.container.StateChanger;
import de.dramerex.robotics.state.container.StateProvider;
import de.dramerex.robotics.time.TimeProvider;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class BumperPanel extends JPanel implements StateObserver<BumperState> {

	private static final long serialVersionUID = 1L;

	private StateChanger<BumperReset> bumperResetChanger;

	private TimeProvider timeProvider;

	private JLabel bumperState;

	private JButton bumperReset;

	private Color activatedColor;

	private Color deactivatedColor;

	public BumperPanel(StateProvider<BumperState> bumperStateProvider, StateChanger<BumperReset> bumperResetChanger,
			TimeProvider timeProvider) {

		this.bumperResetChanger = bumperResetChanger;
		this.timeProvider = timeProvider;

		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		// Dark red marks jammed or activated, dark green deactivated.
		activatedColor = new Color(127, 0, 0);
		deactivatedColor = new Color(0, 127, 0);

		bumperState = new JLabel("Bumper unknown");
		bumperState.setAlignmentX(JLabel.CENTER_ALIGNMENT);

		bumperReset = new JButton("Reset bumper");
		bumperReset.setAlignmentX(JButton.CENTER_ALIGNMENT);
		// Stays disabled until a state reports the bumper jammed or activated.
		bumperReset.setEnabled(false);
		bumperReset.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Each click adds its own reset state with the current time, so repeated clicks
				// add one state each.
				BumperPanel.this.bumperResetChanger.add(State.of(
						BumperPanel.this.timeProvider.getTime(),
						new BumperReset(true)));
			};
		});

		add(bumperState);
		add(bumperReset);

		bumperStateProvider.addObserver(this);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.dramerex.robotics.state.StateObserver#stateChanged(de.dramerex.robotics.state.State)
	 */
	@Override
	public void stateChanged(final State<BumperState> newState) {

		// Swing widgets are changed only on the event thread, whichever thread delivers the state.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Jammed is checked first, so a bumper that is both jammed and activated is shown
				// as jammed.
				if (newState.getData().isJammed()) {
					bumperState.setText("Bumper jammed");
					bumperState.setForeground(activatedColor);
					bumperReset.setEnabled(true);
				} else if (newState.getData().isActivated()) {
					bumperState.setText("Bumper activated");
					bumperState.setForeground(activatedColor);
					bumperReset.setEnabled(true);
				} else {
					bumperState.setText("Bumper deactivated");
					bumperState.setForeground(deactivatedColor);
					bumperReset.setEnabled(false);
				}
			}
		});

	}

}
