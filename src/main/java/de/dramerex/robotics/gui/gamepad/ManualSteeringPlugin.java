/*
 * Stick action that passes deflection to a steering component with y inverted, plus a button that
 * toggles cruise control. While cruise control is on, the y held when it was switched on stays
 * fixed and only x follows the stick; switching off restores the latest stick position.
 */
package de.dramerex.robotics.gui.gamepad;

import de.dramerex.robotics.gui.ManualSteeringComponent;

public class ManualSteeringPlugin extends GamepadPanelPlugin {
	
	private ManualSteeringComponent steeringComponent;
	
	private boolean cruiseControl;
	private float yDeflection;
	private float lastX;
	private float lastY;
	
	public ManualSteeringPlugin(ManualSteeringComponent steeringComponent) {
		super("Manual Steering");
		this.steeringComponent = steeringComponent;
	}

	@Override
	public void stickDeflectionChanged(GamepadPanel.StickType type, float x, float y) {
		this.lastX = x;
		this.lastY = -y;
		
		if (!this.cruiseControl) {
			this.yDeflection = this.lastY;
		} 
		
		this.steeringComponent.setDeflection(x, this.yDeflection);
	}
	
	@Override
	public void buttonPressed(int button) {
		if (this.cruiseControl) {
			this.cruiseControl = false;
			this.steeringComponent.setDeflection(this.lastX, this.lastY);
		} else {
			this.cruiseControl = true;
		}
	}
}
