/*
 * Turns stick deflections into pan/tilt commands. On each change, and only when a current
 * deflection is known, it zeroes small axis values and picks a target angle per axis. It then adds
 * the result, stamped with the current time, to the command container. Pan uses the negated x
 * value. The margin fields carry the previous call's stick direction, so releasing the stick sends
 * one further 15-degree step from the current angle, kept inside the interval.
 */
package de.dramerex.robotics.gui.gamepad;

import de.dramerex.robotics.ptu.PtuConfiguration;
import de.dramerex.robotics.ptu.PtuDeflection;
import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.container.StateChanger;
import de.dramerex.robotics.state.container.StateProvider;
import de.dramerex.robotics.time.TimeProvider;
import de.dramerex.robotics.util.Angle;
import de.dramerex.robotics.util.AngleInterval;

public class PtuPlugin extends GamepadPanelPlugin {

	private StateProvider<PtuDeflection> deflectionProvider;
	private StateChanger<PtuDeflection> deflectionCommandContainer;
	private TimeProvider timeProvider;
	private static final float eps = 0.5f;
	private double panMargin;
	private double tiltMargin;

	public PtuPlugin(
			StateProvider<PtuDeflection> deflectionProvider,
			StateChanger<PtuDeflection> deflectionCommandContainer,
			TimeProvider timeProvider) {
		super("Pan/tilt unit");

		this.deflectionProvider = deflectionProvider;
		this.deflectionCommandContainer = deflectionCommandContainer;
		this.timeProvider = timeProvider;
	}

	@Override
	public void stickDeflectionChanged(GamepadPanel.StickType type, float x, float y) {
		if (deflectionProvider.has()) {
			PtuDeflection deflection = deflectionProvider.get().getData();
			PtuConfiguration config = deflection.getConfiguration();

			// Values with magnitude at most 0.5 become zero; e.g. x = 0.3 gives 0, while x = 0.8
			// gives -0.8, which sends pan to the interval start.
			x = Math.abs(x) > eps ? -x : 0;
			y = Math.abs(y) > eps ? y : 0;

			Angle panDeflection = getDeflection(x, deflection.getPanDeflection(), config.getPanInterval(), panMargin);
			Angle tiltDeflection = getDeflection(y, deflection.getTiltDeflection(), config.getTiltInterval(), tiltMargin);

			// Updated only after both targets are computed, so each call uses the margin from the
			// previous call.
			panMargin = getMargin(x);
			tiltMargin = getMargin(y);

			PtuDeflection command = deflection.deriveDeflections(panDeflection, tiltDeflection);

			deflectionCommandContainer.add(State.of(timeProvider.getTime(), command));
		}
	}

	protected Angle getDeflection(double value, Angle current, AngleInterval interval, double margin) {
		// If angle of stick is not zero go to the end of the interval that is in the stick deflection direction:
		if (value > 0.0) {
			return interval.getEnd();
		} else if (value < 0.0) {
			return interval.getStart();
		}

		// If a margin exists:
		// If sum of current position and margin would exceed the corresponding end of the interval, move to
		// this end of the interval.
		if (margin > 0.0) {
			if (interval.getEnd().getRadians() < current.getRadians() + margin) {
				return interval.getEnd();
			}
		} else if (margin < 0.0) {
			if (interval.getStart().getRadians() > current.getRadians() + margin) {
				return interval.getStart();
			}
		}

		// E.g. current 10°, margin 15°, end 20°: 25° exceeds the end, so the end was returned
		// above; with end 30° this returns 25°.
		return current.add(margin);
	}

	protected double getMargin(double stickDeflection) {
		if (stickDeflection > 0.0) {
			return Angle.deg2rad(15);
		} else if (stickDeflection < 0.0) {
			return Angle.deg2rad(-15);
		} else {
			return 0f;
		}
	}

}
