/*
 * Shows battery charge, remaining time, voltage, current, charger status and timestamp in a
 * vertical Swing panel. It is updated whenever the observed provider reports a new BatteryState,
 * and its labels read "unknown" until the first state arrives.
 */
package de.dramerex.robotics.gui;

import de.dramerex.robotics.battery.BatteryState;
import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.StateObserver;
import de.dramerex.robotics.state.container.StateProvider;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class BatteryPanel extends JPanel implements StateObserver<BatteryState> {

	private static final long serialVersionUID = 1L;

	private JProgressBar charge;

	private JLabel remainingTime;

	private JLabel timestamp;

	private JLabel voltage;

	private JLabel current;

	private JLabel status;

	/**
	 * Constructor.
	 * 
	 * @param batteryStateProvider
	 *            Provider for {@link BatteryState}
	 */
	public BatteryPanel(StateProvider<BatteryState> batteryStateProvider) {

		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		charge = new JProgressBar();
		charge.setStringPainted(true);
		charge.setString("unknown");
		add(charge);

		remainingTime = new JLabel("Remaining: unknown");
		add(remainingTime);

		voltage = new JLabel("Voltage: unknown");
		add(voltage);

		current = new JLabel("Current: unknown");
		add(current);

		status = new JLabel("Charger status: unknown");
		add(status);

		timestamp = new JLabel("Timestamp: unknown");
		add(timestamp);

		// Registered after all widgets are built, since stateChanged writes to each of them.
		batteryStateProvider.addObserver(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.dramerex.robotics.state.StateObserver#stateChanged(de.dramerex.robotics.state.State)
	 */
	@Override
	public void stateChanged(State<BatteryState> newState) {

		// Moves the widget updates onto the Swing event thread, as stateChanged may be called from
		// another thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {

				BatteryState batteryState = newState.getData();

				// Clearing the string makes getString return the progress bar's percentage text. A
				// charge of 75 shows "75% >" while charging, "< 75%" while discharging and plain
				// "75%" otherwise.
				charge.setString(null);
				charge.setValue(batteryState.getCharge());
				if (batteryState.isCharging()) {
					charge.setString(charge.getString() + " >");
				} else if (batteryState.isDischarging()) {
					charge.setString("< " + charge.getString());
				}
				remainingTime.setText(String.format("Remaining: %d min", batteryState.getRemainingTime()));
				voltage.setText(String.format("Voltage: %f V", batteryState.getVoltage()));
				current.setText(String.format("Current: %f A", batteryState.getCurrent()));
				status.setText(String.format("Charger status: %d", batteryState.getChargerStatus()));
				timestamp.setText(String.format("Timestamp: %d", newState.getTime()));

			}
		});

	}

}
