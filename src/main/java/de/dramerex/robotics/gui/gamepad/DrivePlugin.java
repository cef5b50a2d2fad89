/*
 * Gamepad stick action that turns every stick deflection change into a timestamped velocity
 * command and adds it to the given container.
 */
package de.dramerex.robotics.gui.gamepad;

import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.container.StateChanger;
import de.dramerex.robotics.time.TimeProvider;
import de.dramerex.robotics.velocity.Velocity;

public class DrivePlugin extends GamepadPanelPlugin {

	private StateChanger<Velocity> velocityCommandContainer;
	private TimeProvider timeProvider;

	private double maxTranslationalVelocity;
	private double maxRotationalVelocity;

	public DrivePlugin(StateChanger<Velocity> velocityCommandContainer, TimeProvider timeProvider, double maxTranslationalVelocity, double maxRotationalVelocity) {
		super("Drive");
		
		this.velocityCommandContainer = velocityCommandContainer;
		this.timeProvider = timeProvider;
		
		// stored negated to invert the stick axes
		this.maxTranslationalVelocity = -maxTranslationalVelocity;
		this.maxRotationalVelocity = -maxRotationalVelocity;
	}

	@Override
	public void stickDeflectionChanged(GamepadPanel.StickType type, float x, float y) {
		// Stick y scales the translational limit and x the rotational one; with a translational
		// limit of 1.0, y = 0.5 yields -0.5 because the limits are stored negated.
		Velocity velocityCommand = new Velocity(y * this.maxTranslationalVelocity, x * this.maxRotationalVelocity);
		this.velocityCommandContainer.add(State.of(this.timeProvider.getTime(), velocityCommand));
	}
}
