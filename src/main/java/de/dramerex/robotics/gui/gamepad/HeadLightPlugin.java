/*
 * Button action that steps through the HeadLightState.Mode values on each press and adds a
 * timestamped HeadLightState built from that mode with the fixed arguments 1 and 500.
 */
package de.dramerex.robotics.gui.gamepad;

import de.dramerex.robotics.head.HeadLightState;
import de.dramerex.robotics.state.State;
import de.dramerex.robotics.state.container.StateChanger;
import de.dramerex.robotics.time.TimeProvider;

public class HeadLightPlugin extends GamepadPanelPlugin {
	
	private static final HeadLightState.Mode[] modes = HeadLightState.Mode.values();
	
	private int mode = 0;
	private TimeProvider timeProvider;
	private StateChanger<HeadLightState> headLightContainer;
	
	public HeadLightPlugin(StateChanger<HeadLightState> headLightContainer, TimeProvider timeProvider) {
		super("Head lights");
		
		this.headLightContainer = headLightContainer;
		this.timeProvider = timeProvider;
	}

	@Override
	public void buttonPressed(int button) {
		HeadLightState headLight = new HeadLightState(getMode(), 1, 500);
		
		this.headLightContainer.add(State.of(this.timeProvider.getTime(), headLight));
	}
	
	private HeadLightState.Mode getMode() {
		// Incremented before reading, so the first press gives modes[1], not modes[0]; past the
		// last mode it wraps to 0, e.g. three modes give 1, 2, 0, 1.
		this.mode++;

		if (this.mode >= modes.length) {
			this.mode = 0;
		}

		return modes[this.mode];
	}
}
