/*
 * Lets the user steer the robot by dragging a point inside a circular pad, and shows the robot's
 * current velocities. Each pad position becomes a timestamped Velocity command added to the
 * command container, scaled by the translational and rotational factors; releasing the mouse sends
 * zero. Outside callers move the same cursor through setDeflection, but only while the checkbox is
 * ticked, and unticking it recentres the cursor, which sends a command at or near zero.
 */
package de.dramerex.robotics.gui;

import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.StateObserver;
import de.dramerex.robotics.state.container.StateChanger;
import de.dramerex.robotics.state.container.StateProvider;
import de.dramerex.robotics.time.TimeProvider;
import de.dramerex.robotics.velocity.Velocity;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.RenderingHints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ManualSteeringComponent extends JPanel implements StateObserver<Velocity> {

	private static final long serialVersionUID = 1L;

	private StateChanger<Velocity> velocityCommandContainer;

	private TimeProvider timeProvider;

	private JLabel rotationalLabel, translationalLabel;
	private DecimalFormat df = new DecimalFormat("0.00");

	private SteeringPanel steerPanel = null;

	private JCheckBox externalSteeringAllowed;

	/**
	 * Multipliers applied in changeVelocity to the pad's -1..1 values.
	 */
	double translationalScale;

	double rotationalScale;

	/**
	 * Erzeugt ein neues ManualSteeringComponent.
	 */
	public ManualSteeringComponent(StateChanger<Velocity> velocityCommandContainer, StateProvider<Velocity> velocityProvider, TimeProvider timeProvider, double translationalScale, double rotationalScale) {
		this.translationalScale = translationalScale;
		this.rotationalScale = rotationalScale;
		this.velocityCommandContainer = velocityCommandContainer;
		this.timeProvider = timeProvider;
		// Subscribed in the constructor and not removed by this class.
		velocityProvider.addObserver(this);

		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

		setLayout(new GridBagLayout());

		externalSteeringAllowed = new JCheckBox();
		externalSteeringAllowed.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Unticking recentres the cursor through the normal path, so a command at or near
				// zero is sent and outside steering stops moving the robot.
				if (!externalSteeringAllowed.isSelected()) {
					steerPanel.setRelativeCursorPosition(0, 0);
				}
			}
		});

		steerPanel = new SteeringPanel();

		translationalLabel = new JLabel("T. velocity: ");
		rotationalLabel = new JLabel("R. velocity: ");

		GridBagConstraints cb = new GridBagConstraints();
		cb.fill = GridBagConstraints.NONE;
		cb.gridx = 0;
		cb.gridy = 0;
		add(externalSteeringAllowed, cb);

		cb = new GridBagConstraints();
		cb.fill = GridBagConstraints.HORIZONTAL;
		cb.gridx = 1;
		cb.gridy = 0;
		cb.weightx = 0.8;
		add(new JLabel("External steering allowed"), cb);

		cb = new GridBagConstraints();
		cb.fill = GridBagConstraints.HORIZONTAL;
		cb.gridwidth = 2;
		cb.gridx = 0;
		cb.gridy = 1;
		add(translationalLabel, cb);

		cb = new GridBagConstraints();
		cb.fill = GridBagConstraints.HORIZONTAL;
		cb.gridwidth = 2;
		cb.gridx = 0;
		cb.gridy = 2;
		add(rotationalLabel, cb);

		cb = new GridBagConstraints();
		cb.fill = GridBagConstraints.NONE;
		cb.gridwidth = 2;
		cb.gridx = 0;
		cb.gridy = 3;
		add(steerPanel, cb);
	}

	@Override
	public void stateChanged(final State<Velocity> newState) {
		// Label updates are posted to the event dispatch thread, whatever thread delivered the
		// state.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				Velocity velocity = newState.getData();
				translationalLabel.setText("T. velocity: " + df.format(velocity.getTranslational()));
				rotationalLabel.setText("R. velocity: " + df.format(velocity.getRotational()));
			}
		});
	}

	/**
	 * x runs from -1 (left) to 1 (right) and y from -1 (down) to 1 (up); calls are ignored while
	 * the checkbox is unticked.
	 */
	public void setDeflection(float x, float y) {
		if (externalSteeringAllowed.isSelected()) {
			steerPanel.setRelativeCursorPosition(x, y);
		}
	}

	private void changeVelocity(double translational, double rotational) {
		// Scaling happens only here, so the pad itself works in the -1..1 range.
		Velocity vel = new Velocity(translational * translationalScale, rotational * rotationalScale);
		
		velocityCommandContainer.add(State.of(timeProvider.getTime(), vel));
	}

	/**
	 * Panel, um den Roboter "anzusteuern".
	 */
	private class SteeringPanel extends JComponent {
		private static final long serialVersionUID = 4515630147806268350L;

		/**
		 * Width and height are still zero in the constructor, so the first paint recentres the
		 * cursor once the real size is known.
		 */
		private boolean initial = true;

		private int posX = 0;
		private int posY = 0;

		public SteeringPanel() {
			setPreferredSize(new Dimension(100, 100));
			setVisible(true);
			posX = getWidth() / 2;
			posY = getHeight() / 2;

			addMouseMotionListener(new MouseMotionAdapter() {
				@Override
				public void mouseDragged(final MouseEvent e) {
					processMousePos(e.getX(), e.getY());
				}
			});

			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseReleased(final MouseEvent e) {
					// Releasing anywhere returns the cursor to the centre and sends a zero
					// velocity.
					posX = getWidth() / 2;
					posY = getHeight() / 2;

					changeVelocity(0, 0);
					repaint();
				}

				@Override
				public void mousePressed(final MouseEvent e) {
					processMousePos(e.getX(), e.getY());
				}
			});
		}

		private void processMousePos(int mx, int my) {
			// Maps pixels to -1..1 with the centre at 0: on a 100x100 pad, (50, 25) gives rMX 0
			// and rMY -0.5, which stays inside the circle and sends translational 0.5 and
			// rotational 0 before scaling.
			double rMY = 2 * (my / (double)getHeight()) - 1;
			double rMX = 2 * (mx / (double)getWidth()) - 1;

			double phi = Math.sqrt(rMY * rMY + rMX * rMX);

			// clamp the cursor to the unit circle
			if (phi > 1) {
				// Outside the circle the point is pulled back onto the rim along the same angle:
				// (100, 0) on a 100x100 pad gives (1, -1), which becomes about (0.707, -0.707).
				double direction = Math.atan2(rMY, rMX);
				rMY = Math.sin(direction);
				rMX = Math.cos(direction);
			}

			posY = (int)Math.round(0.5 * (rMY + 1) * getHeight());
			posX = (int)Math.round(0.5 * (rMX + 1) * getWidth());

			// Negated so that up on screen gives positive translational and right gives negative
			// rotational velocity.
			changeVelocity(-rMY, -rMX);
			repaint();
		}

		public void setRelativeCursorPosition(double x, double y) {
			// Inverts the pixel mapping of processMousePos and flips y, since screen y grows
			// downward; (0, 1) lands on the top edge and commands full positive translational
			// speed.
			processMousePos((int)Math.round(0.5 * (x + 1) * getWidth()), (int)Math.round(0.5 * (1 - y) * getHeight()));
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponents(g);

			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			if (initial) {
				initial = false;
				posX = getWidth() / 2;
				posY = getHeight() / 2;
			}

			((Graphics2D)g).setBackground(Color.BLACK);
			g.clearRect(0, 0, getSize().width, getSize().height);

			g.setColor(Color.DARK_GRAY);
			// The circle fills the component and the crosshair marks the zero point; the cyan
			// ring, 6 pixels wide, is the cursor.
			g.drawOval(0, 0, getWidth(), getHeight());
			g.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2);
			g.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight());
			g.setColor(Color.CYAN);
			g.drawOval(posX - 3, posY - 3, 6, 6);
		}

	}
}
