package de.dramerex.robotics.gui;

import de.dramerex.robotics.head.HeadLightState;
import de.dramerex.robotics.robot.Robot;
import de.dramerex.robotics.robot.RobotObserver;
import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.StateObserver;
import de.dramerex.robotics.state.container.StateChanger;
import de.dramerex.robotics.state.container.StateProvider;
import de.dramerex.robotics.time.TimeProvider;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A panel for configuring the head lights.
 */
public class HeadLightPanel extends JPanel implements RobotObserver, ItemListener, ChangeListener {

    /** The serial version UID of this class. **/
    private static final long serialVersionUID = 1L;

    /** The time provider of the system (for creating new head light states). */
    private TimeProvider timeProvider;

    /** The state provider holding the current head light state. */
    private StateProvider<HeadLightState> headLightProvider;

    /** The state container for the head lights. */
    private StateChanger<HeadLightState> headLightContainer;

    /** A box for selecting the mode of the head lights. */
    private JComboBox<HeadLightState.Mode> modes;

    /** A slider for setting the brightness of the head lights. */
    private JSlider brightness;

    /** A spinner for setting the interval of the head lights. */
    private JSpinner interval;

    /** The number model for the interval. **/
    private SpinnerNumberModel intervalModel;

    /**
     * Creates a panel to alter the state of the head lights.
     * @param robot The running instance of the robot.
     * @param headLightProvider The current state of the head lights of the robot.
     * @param headLightContainer The state container for head light states.
     * @param timeProvider The time provider of the system (for creating new head light states).
     */
    public HeadLightPanel(Robot robot, StateProvider<HeadLightState> headLightProvider,
                         StateChanger<HeadLightState> headLightContainer,
                         TimeProvider timeProvider) {
        // The controls stay disabled and without listeners until the first head light state after
        // a robot start has been shown. Until then nothing is written to the container.
        this.headLightProvider = headLightProvider;
        this.headLightContainer = headLightContainer;
        this.timeProvider = timeProvider;

        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        setLayout(new GridBagLayout());

        // Create GUI elements.
        modes = new JComboBox<HeadLightState.Mode>();
        for (HeadLightState.Mode mode : HeadLightState.Mode.values()) {
            modes.addItem(mode);
        }
        // Disabled until configure has loaded the robot's current mode.
        modes.setEnabled(false);

        // Create a slider for the brightness.
        brightness = new JSlider(0, 100);
        brightness.setValue(100);
        brightness.setMajorTickSpacing(25);
        brightness.setMinorTickSpacing(5);
        brightness.setPaintTicks(true);
        Hashtable<Integer, Component> pLableTable =
                brightness.createStandardLabels(brightness.getMajorTickSpacing());
        // The standard labels are the JLabels at 0, 25, 50, 75 and 100. Appending "%" gives "0%"
        // ... "100%".
        for (Component element : pLableTable.values()) {
            JLabel label = (JLabel) element;
            label.setText(label.getText() + "%");
        }
        brightness.setLabelTable(pLableTable);
        Font font = brightness.getFont();
        // Tick labels are shown at 80 % of the slider's font size.
        font = font.deriveFont(0.8f * font.getSize2D());
        brightness.setFont(font);
        brightness.setPaintLabels(true);
        brightness.setEnabled(false);

        // Default 500 ms, range 0 to 10000 ms, step 100 ms.
        intervalModel = new SpinnerNumberModel(500, 0, 10000, 100);
        interval = new JSpinner(intervalModel);
        interval.setEnabled(false);

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.LINE_END;
        c.insets = new Insets(1, 0, 0, 6);
        add(new JLabel("Mode:"), c);

        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 1f;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(modes, c);

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.anchor = GridBagConstraints.LINE_END;
        c.insets = new Insets(1, 0, 0, 6);
        add(new JLabel("Brightness:"), c);

        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 1;
        c.weightx = 1f;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(brightness, c);

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 2;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.insets = new Insets(4, 0, 0, 6);
        add(new JLabel("Interval (ms):"), c);

        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 2;
        c.weightx = 1f;
        c.anchor = GridBagConstraints.PAGE_START;
        c.weighty = 1f;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(interval, c);

        // Registered last, so a start notification never finds the components missing.
        robot.addObserver(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            createNewHeadLightState();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        // Fires for each spinner change and for every intermediate brightness value while
        // dragging. Each one adds its own state.
        createNewHeadLightState();
    }

    /**
     * Creates a new head light state with the currently selected settings and adds it to the state
     * container.
     */
    protected void createNewHeadLightState() {
        HeadLightState.Mode mode = (HeadLightState.Mode) modes.getSelectedItem();
        // Slider percent to a fraction, e.g. 75 becomes 0.75.
        double brightness = this.brightness.getValue() / 100.0;
        int interval = intervalModel.getNumber().intValue();

        HeadLightState headLights = new HeadLightState(mode, brightness, interval);
        // Each change publishes a complete new state stamped with the current system time. Earlier
        // states are not modified.
        headLightContainer.add(State.of(timeProvider.getTime(), headLights));
    }

    /**
     * Configures the user interface to reflect the current state of the head lights of the robot.
     * @param headLights The current state of the head lights of the robot.
     */
    private void configure(final HeadLightState headLights) {
        // The state callback need not run on the event dispatch thread, so the Swing components
        // are changed there.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The values are set while the listeners are still detached, so loading them does
                // not publish a state back. setComponentsUsable must stay last.
                modes.setSelectedItem(headLights.getMode());
                // Truncates, so a brightness of 0.999 shows as 99.
                brightness.setValue((int) (headLights.getBrightness() * 100));
                intervalModel.setValue(headLights.getInterval());
                setComponentsUsable(true);
            }
        });
    }

    /**
     * Sets the state of the components to the given state.
     * @param usable {@code true} if the components should react, {@code false} otherwise.
     */
    private void setComponentsUsable(boolean usable) {
        // Adds and removes must stay paired. Swing keeps a listener twice if it is added twice,
        // and each change would then create two states.
        if (usable) {
            addComponentListeners();
        } else {
            removeComponentListeners();
        }

        setComponentsEnabled(usable);
    }

    /**
     * Adds listeners to the components.
     */
    private void addComponentListeners() {
        modes.addItemListener(this);
        brightness.addChangeListener(this);
        interval.addChangeListener(this);
    }

    /**
     * Removes the listeners from the components.
     */
    private void removeComponentListeners() {
        modes.removeItemListener(this);
        brightness.removeChangeListener(this);
        interval.removeChangeListener(this);
    }

    /**
     * Enables or disables the components.
     * @param enabled {@code true} if the components should be enabled, {@code false} otherwise.
     */
    private void setComponentsEnabled(boolean enabled) {
        modes.setEnabled(enabled);
        brightness.setEnabled(enabled);
        interval.setEnabled(enabled);
    }

    /**
     * The robot has started.
     */
    @Override
    public void robotStarted() {
        // A one-shot observer: only the first state after each start configures the panel. Later
        // states do not move the controls.
        headLightProvider.addObserver(new StateObserver<HeadLightState>() {

            @Override
            public void stateChanged(State<HeadLightState> newState) {
                headLightProvider.removeObserver(this);
                configure(newState.getData());
            }
        });
    }

    /**
     * The robot has stopped.
     */
    @Override
    public void robotStopped() {
        // Marshalled to the event dispatch thread, like configure, because the robot callback may
        // come from another thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                setComponentsUsable(false);
            }
        });
    }
}
