/*
 * Gamepad button action that, on each press, adds a BumperReset(true) state stamped with the
 * current time to the given container; only presses are handled here, and repeated presses add
 * repeated reset states.
 */
package de.dramerex.robotics.gui.gamepad;

import de.dramerex.robotics.bumper.BumperReset;
import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.container.StateChanger;
import de.dramerex.robotics.time.TimeProvider;

public class BumperResetPlugin extends GamepadPanelPlugin {

	private StateChanger<BumperReset> resetResetContainer;
	private TimeProvider timeProvider;

	public BumperResetPlugin(StateChanger<BumperReset> resetResetContainer, TimeProvider timeProvider) {
		super("Bumper Reset");

		this.resetResetContainer = resetResetContainer;
		this.timeProvider = timeProvider;
	}

	@Override
	public void buttonPressed(int button) {
		this.resetResetContainer.add(State.of(this.timeProvider.getTime(), new BumperReset(true)));
	}
}
