package de.dramerex.robotics.gui;

import de.dramerex.robotics.ptu.PtuConfiguration;
import de.dramerex.robotics.ptu.PtuDeflection;
import de.dramerex.robotics.ptu.PtuReset;
import de.dramerex.robotics.robot.Robot;
import de.dramerex.robotics.robot.RobotObserver;
import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.StateObserver;
import de.dramerex.robotics.state.container.StateChanger;
import de.dramerex.robotics.state.container.StateProvider;
import de.dramerex.robotics.time.TimeProvider;
import de.dramerex.robotics.util.Angle;
import de.dramerex.robotics.util.AngleInterval;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class defines a panel with input fields and sliders to steer the Pan-Tilt
 * unit of the robot. It uses a {@link StateProvider} for a pan-tilt-deflection
 * to update the content of this panel automatically under the condition that
 * the robot was started and a configuration exists.
 */
public class PtuPanel extends JPanel implements StateObserver<PtuDeflection>,
					RobotObserver, ChangeListener, ItemListener, ActionListener
{
	private static final long serialVersionUID = 1L;

	/** The logger for this class */
	private static Logger log = LoggerFactory.getLogger(PtuPanel.class);

	/** The time provider */
	private TimeProvider timeProvider;

	/** A reference to the configuration of the pan-tilt unit */
	private transient volatile PtuConfiguration configuration;

	/** The container used to store deflection commands */
	private StateChanger<PtuDeflection> deflectionCommandContainer;

	/** The container used to store reset commands */
	private StateChanger<PtuReset> resetCommandContainer;

	/** The labels for displaying the current pan and tilt deflection */
	private JLabel panDeflection, tiltDeflection;

	/** The labels for displaying the current pan and tilt speed */
	private JLabel panSpeed, tiltSpeed;

	/** The input field for the pan and the tilt deflection */
	private JTextField panDeflectionField, tiltDeflectionField;

	/** The slider for the pan and tilt deflection */
	private JSlider panDefSlider, tiltDefSlider;

	/** The slider which control the pan and tilt speed */
	private JSlider panSpeedSlider, tiltSpeedSlider;

	/** The checkbox to determine default speed */
	private JCheckBox defaultSpeeds;

	/** The 'set' and 'reset' button */
	private JButton set, reset;

	/**
	 * Constructs a new 'PtuPanel'.
	 * @param robot The robot to observe
	 * @param deflectionProvider The provider of the pan-tilt-deflection
	 * @param deflectionCommandContainer The container of the deflection
	 * @param resetCommandContainer The reset container
	 * @param timeProvider The time provider
	 */
	public PtuPanel(Robot robot,
				StateProvider<PtuDeflection> deflectionProvider,
				StateChanger<PtuDeflection> deflectionCommandContainer,
				StateChanger<PtuReset> resetCommandContainer,
				TimeProvider timeProvider)
	{
		super();

		this.deflectionCommandContainer = deflectionCommandContainer;
		this.resetCommandContainer = resetCommandContainer;
		this.timeProvider = timeProvider;
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

		// Labels
		this.panDeflection = new JLabel("Pan deflection: unknown");
		this.panDeflection.setAlignmentX(Component.CENTER_ALIGNMENT);
		this.tiltDeflection = new JLabel("Tilt deflection: unknown");
		this.tiltDeflection.setAlignmentX(Component.CENTER_ALIGNMENT);
		this.panSpeed = new JLabel("Pan speed: unknown");
		this.panSpeed.setAlignmentX(Component.CENTER_ALIGNMENT);
		this.tiltSpeed = new JLabel("Tilt speed: unknown");
		this.tiltSpeed.setAlignmentX(Component.CENTER_ALIGNMENT);

		// Textfields
		this.panDeflectionField = new JTextField("0.0", 4);
		this.panDeflectionField.setMaximumSize(new Dimension(100, 50));
		this.panDeflectionField.setHorizontalAlignment(SwingConstants.TRAILING);
		// The fields and buttons stay inactive until the first deflection state supplies a
		// configuration.
		this.panDeflectionField.setEditable(false);
		this.tiltDeflectionField = new JTextField("0.0", 4);
		this.tiltDeflectionField.setMaximumSize(new Dimension(100, 50));
		this.tiltDeflectionField.setHorizontalAlignment(SwingConstants.TRAILING);
		this.tiltDeflectionField.setEditable(false);

		// Sliders
		this.panDefSlider = createSlider(-180, 180, 60, 20, "°");
		this.tiltDefSlider = createSlider(-90, 90, 30, 10, "°");
		this.panSpeedSlider = createSlider(0, 100, 25, 5, "°/s");
		this.tiltSpeedSlider = createSlider(0, 100, 25, 5, "°/s");

		// CheckBox
		this.defaultSpeeds = new JCheckBox("Use default speeds");
		this.defaultSpeeds.addItemListener(this);

		// Buttons
		this.set = new JButton("Set");
		this.set.setEnabled(false);
		this.set.addActionListener(this);
		this.reset = new JButton("Reset");
		this.reset.setEnabled(false);
		this.reset.addActionListener(this);

		// Pan textfield panel
		JPanel panPanel = new JPanel();
		panPanel.setLayout(new BoxLayout(panPanel, BoxLayout.LINE_AXIS));
		panPanel.add(Box.createHorizontalStrut(5));
		panPanel.add(this.panDeflection);
		panPanel.add(Box.createHorizontalGlue());
		panPanel.add(this.panDeflectionField);
		panPanel.add(new JLabel("°"));
		panPanel.add(Box.createHorizontalStrut(5));

		// Tilt textfield panel
		JPanel tiltPanel = new JPanel();
		tiltPanel.setLayout(new BoxLayout(tiltPanel, BoxLayout.LINE_AXIS));
		tiltPanel.add(Box.createHorizontalStrut(5));
		tiltPanel.add(this.tiltDeflection);
		tiltPanel.add(Box.createHorizontalGlue());
		tiltPanel.add(this.tiltDeflectionField);
		tiltPanel.add(new JLabel("°"));
		tiltPanel.add(Box.createHorizontalStrut(5));

		// Add the components to the panel
		add(panPanel);
		add(this.panDefSlider);
		add(Box.createRigidArea(new Dimension(0, 10)));
		add(tiltPanel);
		add(this.tiltDefSlider);
		add(Box.createRigidArea(new Dimension(0, 10)));
		add(this.panSpeed);
		add(this.panSpeedSlider);
		add(Box.createRigidArea(new Dimension(0, 10)));
		add(this.tiltSpeed);
		add(this.tiltSpeedSlider);
		add(Box.createRigidArea(new Dimension(0, 10)));
		JPanel checkboxPanel = new JPanel();
		checkboxPanel.add(this.defaultSpeeds);
		add(checkboxPanel);
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(this.set);
		buttonPanel.add(this.reset);
		add(buttonPanel);

		// Add this class as an observer for the robot and the state container
		robot.addObserver(this);
		// Observers are registered last, after every component exists, because their callbacks
		// update those components.
		deflectionProvider.addObserver(this);
	}

	/**
	 * A helper method to create a new slider with the given attributes.
	 * @param min The minimum value of the slider
	 * @param max The maximum value of the slider
	 * @param major The spacing of the major tick marks
	 * @param minor The spacing of the minor tick marks
	 * @param unit The unit for displayed values
	 * @return The created and configured slider
	 */
	private JSlider createSlider(int min, int max, int major, int minor,
							String unit)
	{
		/* Create new slider with min and max value and configure the tick
		 * spacings */
		JSlider slider = new JSlider(min, max);
		slider.setMajorTickSpacing(major);
		slider.setMinorTickSpacing(minor);
		slider.setPaintTicks(true);

		// Create the lable table and set the labels with range
		Hashtable<Integer, Component> lableTable =
										slider.createStandardLabels(
										slider.getMajorTickSpacing());
		// createStandardLabels fills the table with JLabels, so the cast holds, and each label
		// gets the unit appended, for example "60°".
		for (Component element : lableTable.values())
		{
			JLabel label = (JLabel)element;
			label.setText(label.getText() + unit);
		}
		slider.setLabelTable(lableTable);

		// Configure the font of the slider
		Font font = slider.getFont();
		// Tick labels are drawn at 80% of the slider font.
		font = font.deriveFont(font.getSize2D() * 0.8f);
		slider.setFont(font);
		slider.setPaintLabels(true);

		// Sliders stay disabled until the first configuration arrives, and these whole-degree
		// ranges apply only until configureSlider sets hundredths.
		slider.setEnabled(false);

		return slider;
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.event.ChangeListener
	 * #stateChanged(javax.swing.event.ChangeEvent)
	 */
	@Override
	public void stateChanged(ChangeEvent e)
	{
		// Start the algorithm if the slider is no longer adjusted
		if (!((JSlider)e.getSource()).getValueIsAdjusting())
		{
			// Only the final position after a drag is sent, so a drag yields one command.
			// changeDeflection reads both deflection sliders, so moving a speed slider also
			// resends the current deflection.
			changeDeflection();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.ItemListener
	 * #itemStateChanged(java.awt.event.ItemEvent)
	 */
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		// The speed sliders are toggled only once a configuration has enabled the panel; before
		// that they stay disabled whatever the box shows.
		if (this.panDefSlider.isEnabled())
		{
			if (this.defaultSpeeds.isSelected())
			{
				this.panSpeedSlider.setEnabled(false);
				this.tiltSpeedSlider.setEnabled(false);
			} else
			{
				this.panSpeedSlider.setEnabled(true);
				this.tiltSpeedSlider.setEnabled(true);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.ActionListener
	 * #actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Reset is sent even without a configuration. Set and Enter in either text field need one
		// and are ignored otherwise.
		PtuConfiguration currentConfiguration = configuration;
		if (e.getSource() == this.reset)
		{
			// The reset button was pushed
			this.resetCommandContainer.add(State.of(this.timeProvider.getTime(),
							new PtuReset(true)));
		} else if (currentConfiguration != null)
		{
			// The 'set' or the Enter button was pushed
			try
			{
				// Parse the values from the input fields
				double panValue =
					Double.parseDouble(this.panDeflectionField.getText());
				// Double.parseDouble expects a decimal point, not a comma, whatever the locale.
				double tiltValue =
					Double.parseDouble(this.tiltDeflectionField.getText());

				// Create the data from the parsed values
				if (this.defaultSpeeds.isSelected())
				{
					// Use the default speeds
					PtuDeflection newCommand =
									currentConfiguration.createDeflection(
									Angle.ofDegrees(panValue),
									Angle.ofDegrees(tiltValue));

					// Add the new command to the container
					this.deflectionCommandContainer.add(
									State.of(this.timeProvider.getTime(),
									newCommand));
				} else
				{
					// Create new deflection manually
					PtuDeflection newCommand =
							new PtuDeflection(currentConfiguration,
							Angle.ofDegrees(panValue),
							Angle.ofDegrees(tiltValue),
							Angle.deg2rad(this.panSpeedSlider.getValue() * 0.01),
							Angle.deg2rad(this.tiltSpeedSlider.getValue() * 0.01));

					// Add the new command to the container
					this.deflectionCommandContainer.add(
									State.of(this.timeProvider.getTime(),
									newCommand));
				}
			} catch (NumberFormatException exc)
			{
				// On a bad value nothing is sent for either axis.
				JOptionPane.showMessageDialog(this,
							"One of the deflection values could not be parsed: "
							+ exc.getMessage(), "Bad value",
							JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * A helper method to notify the state container about a new pan and tilt
	 * deflection.
	 */
	private void changeDeflection()
	{
		// Slider positions are hundredths of a degree, or of a degree per second for the speed
		// sliders, hence the factor 0.01. Pan position 4550 becomes 45.5°, and speed position 3000
		// becomes 30°/s before it is converted to radians.
		PtuConfiguration currentConfiguration = configuration;
		if (currentConfiguration != null)
		{
			// With default speeds the configuration chooses the speeds, and the speed sliders are
			// not read.
			if (this.defaultSpeeds.isSelected())
			{
				// Use the default speeds
				PtuDeflection newCommand =
								currentConfiguration.createDeflection(
									Angle.ofDegrees(this.panDefSlider.getValue() * 0.01),
									Angle.ofDegrees(this.tiltDefSlider.getValue() * 0.01));
				// Add the new command to the container
				this.deflectionCommandContainer.add(
								State.of(this.timeProvider.getTime(),
								newCommand));
			} else
			{
				// Create new deflection manually
				PtuDeflection newCommand =
										new PtuDeflection(currentConfiguration,
										Angle.ofDegrees(this.panDefSlider.getValue() * 0.01),
										Angle.ofDegrees(this.tiltDefSlider.getValue() * 0.01),
										Angle.deg2rad(this.panSpeedSlider.getValue() * 0.01),
										Angle.deg2rad(this.tiltSpeedSlider.getValue() * 0.01));
				// Add the new command to the container
				this.deflectionCommandContainer.add(
								State.of(this.timeProvider.getTime(),
								newCommand));
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see de.dramerex.robotics.state.StateObserver
	 * #stateChanged(de.dramerex.robotics.state.State)
	 */
	@Override
	public void stateChanged(State<PtuDeflection> newState)
	{
		// Retrieve the data from the new state
		PtuDeflection ptuDeflection = newState.getData();

		// The configuration is applied first, so the sliders already carry the new range when the
		// values are displayed.
		configure(ptuDeflection.getConfiguration());
		displayValues(ptuDeflection);
	}

	/**
	 * A helper method to (re-)configure the sliders for the given configuration
	 * of the ptu unit.
	 * @param ptuConfiguration The new configuration of the ptu
	 */
	private void configure(PtuConfiguration ptuConfiguration)
	{
		// The configurations are compared by reference, so the sliders are rebuilt only when a
		// different configuration object arrives. After robotStopped clears the field, the next
		// state rebuilds them.
		if (configuration != ptuConfiguration)
		{
			// invokeAndWait blocks until the sliders are rebuilt, so this must not run on the
			// Swing event thread, where invokeAndWait throws an Error. The field is stored first,
			// so actionPerformed may build commands shortly before the controls are enabled.
			try
			{
				// Store the new configuration
				configuration = ptuConfiguration;

				// Configure the sliders using the gui event thread
				SwingUtilities.invokeAndWait(new Runnable()
				{
					@Override
					public void run()
					{
						removeComponentListeners();
						configureSlider(panDefSlider,
										ptuConfiguration.getPanInterval());
						configureSlider(tiltDefSlider,
										ptuConfiguration.getTiltInterval());
						configureSlider(panSpeedSlider, "°/s",
							Angle.rad2deg(ptuConfiguration.getMinPanSpeed()),
							Angle.rad2deg(ptuConfiguration.getMaxPanSpeed()));
						configureSlider(tiltSpeedSlider, "°/s",
							Angle.rad2deg(ptuConfiguration.getMinTiltSpeed()),
							Angle.rad2deg(ptuConfiguration.getMaxTiltSpeed()));

						// Listeners are attached only after every range and value is set, so
						// rebuilding the ranges fires no commands.
						setComponentsUsable(true);
					}
				});
			} catch (InterruptedException exc)
			{
				// Failures are only logged, and the new configuration stays stored even if the
				// sliders were not rebuilt.
				PtuPanel.log.warn("The configuration of the sliders "
								+ "was interrupted", exc);
			} catch (InvocationTargetException exc)
			{
				PtuPanel.log.warn("The configuration of the sliders "
								+ "was unsuccessful", exc);
			}
		}
	}

	/**
	 * A helper method to configure the given slider to have the given interval.
	 * @param slider The slider to configure
	 * @param interval A limited interval of angles
	 */
	private void configureSlider(JSlider slider, AngleInterval interval)
	{
		configureSlider(slider,
						"°",
						interval.getStart().getDegrees(),
						interval.getEnd().getDegrees());
	}

	/**
	 * A helper method to configure the given slider to range from the given
	 * min value to the given max value and label it with this numbers. Here
	 * every step can have the value 0.01.
	 * @param slider The slider to configure
	 * @param unit The unit for displayed values
	 * @param min The minimum value of the slider
	 * @param max The maximum value of the slider
	 */
	private void configureSlider(JSlider slider, String unit, double min, double max)
	{
		// Configure the min and max values and start with the center
		slider.setMinimum((int)Math.ceil(min * 100));
		// Both bounds are scaled to hundredths and rounded inward, so the slider never reaches
		// past the configured interval. A min of -159.004 and a max of 159.006 give -15900 and
		// 15900.
		slider.setMaximum((int)Math.floor(max * 100));
		// The slider starts at the middle of the range, which is 0 for -15900..15900.
		slider.setValue((int)Math.round(100 * (max + min) / 2));

		// Twelve minor steps span the range, with a major tick on every third. For a range of
		// 31800 hundredths this gives 2650 and 7950.
		slider.setMinorTickSpacing(
						(slider.getMaximum() - slider.getMinimum()) / 12);
		slider.setMajorTickSpacing(3 * slider.getMinorTickSpacing());

		// This replaces the whole-degree labels from createSlider with labels for the hundredths
		// scale.
		slider.setLabelTable(createLabels(slider, unit));
	}

	/**
	 * A helper method to create the labels for the ranges of the sliders.
	 * @param slider The slider to create the labels for
	 * @param unit The unit for displayed values
	 * @return The table of labels
	 */
	private Hashtable<Integer, JLabel> createLabels(JSlider slider, String unit)
	{
		// Create the lable table and set the labels with range
		Hashtable<Integer, JLabel> lableTable = new Hashtable<Integer, JLabel>();

		// Create the labels for all visible ticks with the current font
		Font font = slider.getFont();
		// Labels start at the minimum and step by the major spacing. The loop stops half a step
		// short of the maximum, so the last regular label never crowds the separate maximum label.
		// For -15900..15900 with step 7950 it stops below 11925 and labels -15900, -7950, 0 and
		// 7950; 15900 is added after the loop.
		for (int i = slider.getMinimum(),
			 step = slider.getMajorTickSpacing(),
			 n = slider.getMaximum() - step / 2;
			 i < n;
			 i += step)
		{
			// Positions are hundredths, so the label shows whole units after rounding; position
			// 7950 reads "80°".
			JLabel label = new JLabel(Integer.toString(
										(int)Math.round(i * 0.01)) + unit);
			label.setFont(font);
			lableTable.put(i, label);
		}
		// Create the label for the last value
		JLabel label = new JLabel(Integer.toString(
						(int)Math.round(slider.getMaximum() * 0.01)) + unit);
		label.setFont(font);
		lableTable.put(slider.getMaximum(), label);

		return lableTable;
	}

	/**
	 * A helper method to display the pan and tilt deflection in degree and
	 * speeds in degree/s on the panel.
	 * @param ptuDeflection The current deflection
	 */
	private void displayValues(PtuDeflection ptuDeflection)
	{
		// The update is posted without waiting, so the observer thread is not held up, and updates
		// run on the event thread in arrival order.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				// Get the corresponding values from the deflection
				double panValue =
								ptuDeflection.getPanDeflection().getDegrees();
				double tiltValue =
								ptuDeflection.getTiltDeflection().getDegrees();
				double panSpeedValue =
								Angle.rad2deg(ptuDeflection.getPanSpeed());
				double tiltSpeedValue =
								Angle.rad2deg(ptuDeflection.getTiltSpeed());

				// Update the sliders
				setSliderValue(panDefSlider,
							(int)Math.round(panValue * 100));
				setSliderValue(tiltDefSlider,
								(int)Math.round(tiltValue * 100));
				setSliderValue(panSpeedSlider,
							(int)Math.round(panSpeedValue * 100));
				setSliderValue(tiltSpeedSlider,
							(int)Math.round(tiltSpeedValue * 100));

				// Update the labels
				panDeflection.setText(String.format(Locale.US,
								"Pan deflection: %.1f°", panValue));
				tiltDeflection.setText(String.format(Locale.US,
								"Tilt deflection: %.1f°", tiltValue));
				panSpeed.setText(String.format(Locale.US,
								"Pan speed: %.1f°/s", panSpeedValue));
				tiltSpeed.setText(String.format(Locale.US,
								"Tilt speed: %.1f°/s", tiltSpeedValue));
			}
		});
	}

	/**
	 * A helper method to set the value for the given slider. It is done
	 * without firing the change listener for this slider, because the changes
	 * normally comes from the robot.
	 * @param slider The slider to edit
	 * @param value The new value of the slider
	 */
	private void setSliderValue(JSlider slider, int value)
	{
		// Update the slide only if the user does not adjust it
		if (!slider.getValueIsAdjusting())
		{
			// Remove the listener to avoid changing back to the sender
			slider.removeChangeListener(this);
			// If the user is dragging, the incoming value is dropped, so the knob is not pulled
			// away under the pointer.
			slider.setValue(value);
			slider.addChangeListener(this);
		}
	}

	/**
	 * A helper method to set all components of the panel usable or not, so if
	 * the all components could be adjusted or not. If the components got usable
	 * all necessary listeners getting added.
	 * @param usable If the components got usable or not
	 */
	private void setComponentsUsable(boolean usable)
	{
		// Listeners are attached and detached together with enabling, so a disabled panel sends no
		// commands from the sliders or from Enter.
		if (usable) {
			addComponentListeners();
		} else {
			removeComponentListeners();
		}
		setComponentsEnabled(usable);
	}

	/**
	 * A helper method to add all change listeners for the components of the
	 * panel which producing actions.
	 */
	private void addComponentListeners()
	{
		this.panDeflectionField.addActionListener(this);
		this.tiltDeflectionField.addActionListener(this);

		this.panDefSlider.addChangeListener(this);
		this.tiltDefSlider.addChangeListener(this);

		this.panSpeedSlider.addChangeListener(this);
		this.tiltSpeedSlider.addChangeListener(this);
	}

	/**
	 * A helper method to remove all change listeners for the components of the
	 * panel which producing actions.
	 */
	private void removeComponentListeners()
	{
		this.panDeflectionField.removeActionListener(this);
		this.tiltDeflectionField.removeActionListener(this);

		this.panDefSlider.removeChangeListener(this);
		this.tiltDefSlider.removeChangeListener(this);

		this.panSpeedSlider.removeChangeListener(this);
		this.tiltSpeedSlider.removeChangeListener(this);
	}

	/**
	 * A helper method to set all components of the panel enabled or disabled.
	 * @param enabled If the components are enabled or disabled
	 */
	private void setComponentsEnabled(boolean enabled)
	{
		this.panDeflectionField.setEditable(enabled);
		this.tiltDeflectionField.setEditable(enabled);

		this.panDefSlider.setEnabled(enabled);
		this.tiltDefSlider.setEnabled(enabled);

		// The speed sliders stay disabled while default speeds are selected, and itemStateChanged
		// handles later toggles.
		if (!this.defaultSpeeds.isSelected()) {
			this.panSpeedSlider.setEnabled(enabled);
			this.tiltSpeedSlider.setEnabled(enabled);
		}
		this.set.setEnabled(enabled);
		this.reset.setEnabled(enabled);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.dramerex.robotics.robot.RobotObserver#robotStarted()
	 */
	@Override
	public void robotStarted()
	{
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.dramerex.robotics.robot.RobotObserver#robotStopped()
	 */
	@Override
	public void robotStopped()
	{
		// Disable the components in the gui event thread
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				// The robot callback may arrive on any thread, so the disabling is passed to the
				// event thread.
				setComponentsUsable(false);
			}
		});

		// The field is cleared at once rather than on the event thread, so commands from set or
		// the sliders stop before the components are disabled. The next deflection state then
		// reconfigures the panel.
		configuration = null;
	}
}
