package de.dramerex.robotics.gui;

import de.dramerex.robotics.head.HeadConfiguration;
import de.dramerex.robotics.head.HeadState;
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
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A panel to move the head of the robot.
 */
public class HeadPanel extends JPanel
                implements StateObserver<HeadState>, RobotObserver, ChangeListener, ItemListener {

    /** The serial version UID of this class. **/
    private static final long serialVersionUID = 1L;

    /** A logger for this class. **/
    private static Logger log = LoggerFactory.getLogger(HeadPanel.class);

    /** The time provider of the system (for creating new head states). */
    private TimeProvider timeProvider;

    /** The configuration of the head of the robot. */
    private volatile transient HeadConfiguration configuration;

    /** The state container for head states. */
    private StateChanger<HeadState> stateChanger;

    /**
     * The angle sliders hold hundredths of a degree once configured. The eyelid sliders hold
     * percent. Each value label shows the reading of the slider beside it.
     */
    private JLabel headPanValue;
    private JSlider headPanSlider;
    private JLabel headTiltValue;
    private JSlider headTiltSlider;
    private JLabel eyesPanValue;
    private JSlider eyesPanSlider;
    private JLabel eyesTiltValue;
    private JSlider eyesTiltSlider;
    private JLabel leftEyelidValue;
    private JSlider leftEyelidSlider;
    private JLabel rightEyelidValue;
    private JSlider rightEyelidSlider;
    private JCheckBox randomEyeBlinking;

    /**
     * Creates a panel to move the head of the robot.
     * @param robot The running instance of the robot.
     * @param stateProvider The current state of the head of the robot.
     * @param stateChanger The state container for head states.
     * @param timeProvider The time provider of the system (for creating new head states).
     */
    public HeadPanel(Robot robot, StateProvider<HeadState> stateProvider,
                    StateChanger<HeadState> stateChanger, TimeProvider timeProvider) {
        this.stateChanger = stateChanger;
        this.timeProvider = timeProvider;

        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        setLayout(new GridBagLayout());

        // Create GUI elements.
        headPanValue = new JLabel("0.0°");
        headTiltValue = new JLabel("0.0°");
        eyesPanValue = new JLabel("0.0°");
        eyesTiltValue = new JLabel("0.0°");
        leftEyelidValue = new JLabel("50.0%");
        rightEyelidValue = new JLabel("50.0%");

        // These ranges are whole units and apply only until the first head state arrives.
        // configureSlider then rescales the four angle sliders to hundredths of a degree. The
        // eyelid sliders keep 0 to 100.
        headPanSlider = createSlider(-180, 180, 60, 20, "°");
        headTiltSlider = createSlider(-90, 90, 30, 10, "°");
        eyesPanSlider = createSlider(-90, 90, 30, 10, "°");
        eyesTiltSlider = createSlider(-90, 90, 30, 10, "°");
        leftEyelidSlider = createSlider(0, 100, 25, 5, "%");
        rightEyelidSlider = createSlider(0, 100, 25, 5, "%");

        randomEyeBlinking = new JCheckBox();
        randomEyeBlinking.setEnabled(false);

        // The row argument is doubled inside addSlider, so these six rows fill grid rows 0 to 11.
        addSlider(0, "Head pan", headPanValue, headPanSlider);
        addSlider(1, "Head tilt", headTiltValue, headTiltSlider);
        addSlider(2, "Eyes pan", eyesPanValue, eyesPanSlider);
        addSlider(3, "Eyes tilt", eyesTiltValue, eyesTiltSlider);
        addSlider(4, "Left eyelid", leftEyelidValue, leftEyelidSlider);
        addSlider(5, "Right eyelid", rightEyelidValue, rightEyelidSlider);

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 1;
        // Row 12 follows the last slider row. weighty pushes any spare height below the check box.
        c.gridy = 12;
        c.weighty = 1f;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        add(randomEyeBlinking, c);

        c = new GridBagConstraints();
        c.gridx = 2;
        c.gridy = 12;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.insets = new Insets(2, 2, 0, 0);
        c.weightx = 1f;
        add(new JLabel("Random eye blinking"), c);

        robot.addObserver(this);
        stateProvider.addObserver(this);
    }

    /**
     * Creates a slider for angle alteration.
     * @param min The minimal tick value of the slider (in generic units).
     * @param max The maximum tick value of the slider (in generic units).
     * @param major The major tick spacing.
     * @param minor The minor tick spacing.
     * @param unit The unit appended to the tick labels.
     * @return A configured slider.
     */
    private JSlider createSlider(int min, int max, int major, int minor, String unit) {
        JSlider slider = new JSlider(min, max);
        slider.setMajorTickSpacing(major);
        slider.setMinorTickSpacing(minor);
        slider.setPaintTicks(true);
        Hashtable<Integer, Component> lableTable =
                slider.createStandardLabels(slider.getMajorTickSpacing());
        for (Component element : lableTable.values()) {
            JLabel label = (JLabel) element;
            label.setText(label.getText() + unit);
        }
        slider.setLabelTable(lableTable);
        Font font = slider.getFont();
        font = font.deriveFont(0.8f * font.getSize2D());
        slider.setFont(font);
        slider.setPaintLabels(true);
        slider.setEnabled(false);

        return slider;
    }

    /**
     * Adds a slider with two labels into a slider row.
     * @param row The row of the slider to add.
     * @param label The label of the slider.
     * @param value The label showing the value of the slider.
     * @param slider The actual slider.
     */
    private void addSlider(int row, String label, JLabel value, Component slider) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        // Row r uses grid rows 2r and 2r+1: the name above the value label, with the slider
        // spanning both.
        c.gridy = 2 * row;
        c.anchor = GridBagConstraints.FIRST_LINE_END;
        c.insets = new Insets(1, 0, 0, 6);
        add(new JLabel(label + ":"), c);

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 2 * row + 1;
        c.anchor = GridBagConstraints.FIRST_LINE_END;
        c.insets = new Insets(1, 0, 0, 6);
        add(value, c);

        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 2 * row;
        c.gridwidth = 2;
        c.gridheight = 2;
        c.weightx = 1f;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(slider, c);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        // Only change listeners on the sliders are registered, so the cast holds. A state is sent
        // when the thumb is released, not during dragging.
        if (!((JSlider) e.getSource()).getValueIsAdjusting()) {
            changeHeadState();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        changeHeadState();
    }

    /**
     * Loads the settings from the user interface and creates a new head state out of it. This new
     * state is added to the container of the head state.
     */
    private void changeHeadState() {
        // Null before the first head state and after a stop. User input is then dropped, because
        // the angle sliders have no valid scale.
        if (configuration != null) {
            // Angle sliders hold hundredths: 4550 becomes 45.5°. Eyelids are percent: 50 becomes
            // an opening of 0.5.
            HeadState headState =
                    new HeadState(configuration, Angle.ofDegrees(headPanSlider.getValue() * 0.01),
                            Angle.ofDegrees(headTiltSlider.getValue() * 0.01),
                            Angle.ofDegrees(eyesPanSlider.getValue() * 0.01),
                            Angle.ofDegrees(eyesTiltSlider.getValue() * 0.01),
                            leftEyelidSlider.getValue() * 0.01,
                            rightEyelidSlider.getValue() * 0.01, randomEyeBlinking.isSelected());

            stateChanger.add(State.of(timeProvider.getTime(), headState));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stateChanged(State<HeadState> newState) {
        HeadState headState = newState.getData();
        // configure blocks until the sliders have their new ranges. So the values queued by
        // displayValues afterwards are clamped against the right bounds.
        configure(headState.getConfiguration());
        displayValues(headState);
    }

    /**
     * Configures the user interface to reflect the settings of the given configuration for the head
     * of the robot.
     * @param headConfiguration The configuration for the head to show.
     */
    private void configure(final HeadConfiguration headConfiguration) {
        // Reference comparison: the sliders are rescaled only when a different configuration
        // object arrives, and always after a stop has reset the field to null.
        if (configuration != headConfiguration) {
            try {
                configuration = headConfiguration;

                // Waits for the event dispatch thread and must not be called on it, because
                // invokeAndWait throws an Error there.
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        removeComponentListeners();
                        configureSlider(headPanSlider, configuration.getHeadPanInterval());
                        configureSlider(headTiltSlider, configuration.getHeadTiltInterval());
                        configureSlider(eyesPanSlider, configuration.getEyePanInterval());
                        configureSlider(eyesTiltSlider, configuration.getEyeTiltInterval());

                        setComponentsUsable(true);
                    }
                });
            } catch (InterruptedException exc) {
                log.warn("The configuration of the sliders was interrupted", exc);
            } catch (InvocationTargetException exc) {
                log.warn("The configuration of the sliders was unsuccessful", exc);
            }
        }
    }

    /**
     * Configures the slider for displaying angle values from the given interval.
     * @param slider The slider to configure.
     * @param interval The interval of angles displayed by the slider.
     */
    private void configureSlider(JSlider slider, AngleInterval interval) {
        // The slider does not support floats as values. Thus all values get multiplied by 100
        // yielding 1/100 degree resolution.
        slider.setMinimum((int) Math.ceil(interval.getStart().getDegrees() * 100));
        // ceil for the minimum and floor for the maximum keep the range inside the interval. For
        // example, -30.004° gives -3000 and 30.007° gives 3000.
        slider.setMaximum((int) Math.floor(interval.getEnd().getDegrees() * 100));
        // The thumb starts at the middle of the interval.
        slider.setValue((int) Math.round(interval.getAngle(0.5).getDegrees() * 100));

        // Twelve minor ticks, integer division. For -9000..9000 this gives a minor spacing of 1500
        // and a major spacing of 4500 (45°).
        slider.setMinorTickSpacing((slider.getMaximum() - slider.getMinimum()) / 12);
        slider.setMajorTickSpacing(3 * slider.getMinorTickSpacing());

        slider.setLabelTable(createLabels(slider));
    }

    /** Returns the labels for the given slider (only major ticks). **/
    private Hashtable<Integer, JLabel> createLabels(JSlider slider) {
        Hashtable<Integer, JLabel> lableTable = new Hashtable<Integer, JLabel>();
        Font font = slider.getFont();

        int step = slider.getMajorTickSpacing();
        // Stops half a step short of the maximum so the last regular label cannot crowd the
        // maximum's own label. For 0..10000 with step 2499, n is 8751: labels go at 0, 2499, 4998
        // and 7497, and 9996 is skipped.
        for (int i = slider.getMinimum(), n = slider.getMaximum() - step / 2; i < n; i += step) {
            // Labels show whole degrees, rounded from hundredths.
            JLabel label = new JLabel(Integer.toString((int) Math.round(i * 0.01)) + "°");
            // Reuses the reduced font set on the slider in createSlider.
            label.setFont(font);
            lableTable.put(i, label);
        }

        JLabel label = new JLabel(Integer.toString((int) Math.round(slider.getMaximum() * 0.01))
                + "°");
        label.setFont(font);
        lableTable.put(slider.getMaximum(), label);

        return lableTable;
    }

    /**
     * Displays the values from the given head state. The values are displayed in text labels and
     * slider positions.
     * @param headState The head state to display.
     */
    private void displayValues(final HeadState headState) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Detached so that showing the incoming state does not fire changeHeadState and
                // echo it back into the container.
                removeComponentListeners();

                // Degrees to hundredths, rounded: 12.345° becomes 1235.
                setSliderValue(headPanSlider,
                        (int) Math.round(headState.getHeadPanDeflection().getDegrees() * 100));

                setSliderValue(headTiltSlider,
                        (int) Math.round(headState.getHeadTiltDeflection().getDegrees() * 100));

                setSliderValue(eyesPanSlider,
                        (int) Math.round(headState.getEyePanDeflection().getDegrees() * 100));

                setSliderValue(eyesTiltSlider,
                        (int) Math.round(headState.getEyeTiltDeflection().getDegrees() * 100));

                // An opening fraction of 0.5 becomes slider value 50.
                setSliderValue(leftEyelidSlider,
                        (int) Math.round(headState.getLeftEyeLidOpening() * 100));

                setSliderValue(rightEyelidSlider,
                        (int) Math.round(headState.getRightEyeLidOpening() * 100));

                // setSelected fires item events, which the detached listeners ignore here.
                randomEyeBlinking.setSelected(headState.isRandomEyeBlinking());

                addComponentListeners();

                // Locale.US forces a dot as the decimal separator whatever the default locale is.
                headPanValue.setText(String.format(Locale.US, "%.1f°", headState
                                .getHeadPanDeflection().getDegrees()));
                headTiltValue.setText(String.format(Locale.US, "%.1f°", headState
                                .getHeadTiltDeflection().getDegrees()));
                eyesPanValue.setText(String.format(Locale.US, "%.1f°", headState
                                .getEyePanDeflection().getDegrees()));
                eyesTiltValue.setText(String.format(Locale.US, "%.1f°", headState
                                .getEyeTiltDeflection().getDegrees()));
                leftEyelidValue.setText(String.format(Locale.US, "%.1f%%",
                                headState.getLeftEyeLidOpening() * 100.0));
                rightEyelidValue.setText(String.format(Locale.US, "%.1f%%",
                                headState.getRightEyeLidOpening() * 100.0));
            }
        });
    }

    /**
     * Sets the value of the given slider if the slider is not adjusting at the moment.
     * @param slider The slider to change.
     * @param value The value to set.
     */
    private void setSliderValue(JSlider slider, int value) {
        // While the user drags, incoming states do not pull the thumb away. That value is sent
        // when the thumb is released.
        if (!slider.getValueIsAdjusting()) {
            slider.setValue(value);
        }
    }

    /**
     * Sets the state of the components to the given state.
     * @param usable {@code true} if the components should react, {@code false} otherwise.
     */
    private void setComponentsUsable(boolean usable) {
        if (usable) {
            addComponentListeners();
        } else {
            removeComponentListeners();
        }

        setComponentsEnabled(usable);
    }

    /**
     * Adds this panel as listener to the components.
     */
    private void addComponentListeners() {
        headPanSlider.addChangeListener(this);
        headTiltSlider.addChangeListener(this);
        eyesPanSlider.addChangeListener(this);
        eyesTiltSlider.addChangeListener(this);
        leftEyelidSlider.addChangeListener(this);
        rightEyelidSlider.addChangeListener(this);
        randomEyeBlinking.addItemListener(this);
    }

    /**
     * Removes this panel as listener from the components.
     */
    private void removeComponentListeners() {
        headPanSlider.removeChangeListener(this);
        headTiltSlider.removeChangeListener(this);
        eyesPanSlider.removeChangeListener(this);
        eyesTiltSlider.removeChangeListener(this);
        leftEyelidSlider.removeChangeListener(this);
        rightEyelidSlider.removeChangeListener(this);
        randomEyeBlinking.removeItemListener(this);
    }

    /**
     * Enables or disables the components.
     * @param enabled {@code true} if the components should be enabled, {@code false} otherwise.
     */
    private void setComponentsEnabled(boolean enabled) {
        headPanSlider.setEnabled(enabled);
        headTiltSlider.setEnabled(enabled);
        eyesPanSlider.setEnabled(enabled);
        eyesTiltSlider.setEnabled(enabled);
        leftEyelidSlider.setEnabled(enabled);
        rightEyelidSlider.setEnabled(enabled);
        randomEyeBlinking.setEnabled(enabled);
    }

    /**
     * The robot has started.
     */
    @Override
    public void robotStarted() {
        // Nothing to do; the sliders are configured when the first head state arrives.
    }

    /**
     * The robot has stopped.
     */
    @Override
    public void robotStopped() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                setComponentsUsable(false);
            }
        });
        // Cleared right away, while disabling waits on the event queue. changeHeadState stops
        // publishing at once, and after a restart the first head state rescales the sliders again.
        configuration = null;
    }
}
