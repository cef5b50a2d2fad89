/*
 * Stick action that drives the head, or the eyes while its assigned button is held, toward the
 * ends of their pan and tilt intervals. Each deflection change reads the current head state,
 * treats deflections of 0.5 or less as zero and adds a timestamped command derived from that
 * state. When an axis returns to zero, the last step size in that direction is added once to the
 * current angle, so the head eases past its position instead of stopping dead. Nothing is sent
 * while no head state is available.
 */
package de.dramerex.robotics.gui.gamepad;

import de.dramerex.robotics.head.HeadConfiguration;
import de.dramerex.robotics.head.HeadState;
import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.container.StateChanger;
import de.dramerex.robotics.state.container.StateProvider;
import de.dramerex.robotics.time.TimeProvider;
import de.dramerex.robotics.util.Angle;
import de.dramerex.robotics.util.AngleInterval;

public class HeadPlugin extends GamepadPanelPlugin {
	
	private StateProvider<HeadState> headStateProvider;
	private StateChanger<HeadState> headStateCommandContainer;
	private TimeProvider timeProvider;
	
	private static final float eps = 0.5f;
	
	/**
	 * True while the button this plugin is assigned to is held; selects eye instead of head
	 * movement.
	 */
	private boolean eyes;
	
	/**
	 * Signed step in radians from the previous stick event, shared by eye and head modes.
	 */
	private double panMargin;
	private double tiltMargin;

	public HeadPlugin(StateProvider<HeadState> headStateProvider, StateChanger<HeadState> headStateCommandContainer, TimeProvider timeProvider) {
		super("Head");
		
		this.headStateProvider = headStateProvider;
		this.headStateCommandContainer = headStateCommandContainer;
		
		this.timeProvider = timeProvider;
	}

	@Override
	public void buttonPressed(int button) {
		this.eyes = true;
	}

	@Override
	public void buttonReleased(int button) {
		this.eyes = false;
	}

	@Override
	public void stickDeflectionChanged(GamepadPanel.StickType type, float x, float y) {
		if (this.headStateProvider.has()) {
			HeadState headState = this.headStateProvider.get().getData();
			HeadConfiguration config = headState.getConfiguration();
			
			// reverse sign of x to move head also to right side when we move the stick to the right
			x = Math.abs(x) > eps ? -x : 0f;
			// A deflection of 0.3 on either axis becomes 0, as does -0.5.
			y = Math.abs(y) > eps ? y : 0f;
			
			if (this.eyes) {
				Angle panDeflection = getDeflection(x, headState.getEyePanDeflection(), config.getEyePanInterval(), this.panMargin);
				Angle tiltDeflection = getDeflection(y, headState.getEyeTiltDeflection(), config.getEyeTiltInterval(), this.tiltMargin);

				// Margins are updated after use, so getDeflection always works with the previous
				// event's step.
				this.panMargin = getMargin(x, 5);
				this.tiltMargin = getMargin(y, 5);

				HeadState command = headState.deriveEyeDeflections(panDeflection, tiltDeflection);
				this.headStateCommandContainer.add(State.of(this.timeProvider.getTime(), command));
			} else {
				Angle panDeflection = getDeflection(x, headState.getHeadPanDeflection(), config.getHeadPanInterval(), this.panMargin);
				Angle tiltDeflection = getDeflection(y, headState.getHeadTiltDeflection(), config.getHeadTiltInterval(), this.tiltMargin);

				// Head pan steps 50 degrees and head tilt 10 degrees, against 5 degrees for the
				// eyes.
				this.panMargin = getMargin(x, 50);
				this.tiltMargin = getMargin(y, 10);

				HeadState command = headState.deriveHeadDeflections(panDeflection, tiltDeflection);
				this.headStateCommandContainer.add(State.of(this.timeProvider.getTime(), command));
			}
		}
	}

	/**
	 * Returns the interval end for positive input, the start for negative, and for zero the
	 * current angle plus margin, clamped to the interval; e.g. current 1.0 rad, margin 0.087, end
	 * 1.05 gives the end because 1.087 exceeds it.
	 */
	protected Angle getDeflection(double value, Angle current, AngleInterval interval, double margin) {
		if (value > 0) {
			return interval.getEnd();
		} else if (value < 0) {
			return interval.getStart();
		} else if (margin > 0 && interval.getEnd().getRadians() < current.getRadians() + margin) {
			return interval.getEnd();
		} else if (margin < 0 && interval.getStart().getRadians() > current.getRadians() + margin) {
			return interval.getStart();
		} else {
			return current.add(margin);
		}
	}

	/**
	 * Converts the margin in degrees to signed radians by deflection sign; 50 with a positive
	 * deflection gives about 0.873, and zero deflection gives 0.
	 */
	protected double getMargin(double stickDeflection, double margin) {
		if (stickDeflection > 0) {
			return Angle.deg2rad(margin);
		} else if (stickDeflection < 0) {
			return Angle.deg2rad(-margin);
		} else {
			return 0;
		}
	}
}
