package de.dramerex.robotics.input;

import java.util.ArrayList;
import java.util.List;

import net.java.games.input.Component;
import net.java.games.input.Controller;

/**
 * A {@link Gamepad} backed by a JInput {@link Controller}. The left stick is made of the X and Y
 * axes. The right stick is made of RX and RY if the controller has both, otherwise of Z and RZ, as
 * some pads report the right stick there. Every component identified as a button is a button, in
 * component order.
 */
public class DefaultGamepad implements Gamepad {

	/**
	 * Deflections up to this magnitude count as zero, even where the controller reports a smaller
	 * dead zone. This keeps the noise of a centred stick away from the plug-ins.
	 */
	private static final float MIN_DEAD_ZONE = 0.1f;

	private final Controller controller;
	private final Stick[] sticks;
	private final List<Button> buttons;

	/**
	 * Wraps a controller.
	 *
	 * @param controller the controller
	 * @throws IllegalArgumentException if the controller lacks the axes of two sticks
	 */
	public DefaultGamepad(Controller controller) {
		this.controller = controller;

		Component rx = controller.getComponent(Component.Identifier.Axis.RX);
		Component ry = controller.getComponent(Component.Identifier.Axis.RY);
		if (rx == null || ry == null) {
			rx = controller.getComponent(Component.Identifier.Axis.Z);
			ry = controller.getComponent(Component.Identifier.Axis.RZ);
		}
		this.sticks = new Stick[] {
				createStick("Left stick", Component.Identifier.Axis.X, Component.Identifier.Axis.Y),
				createStick("Right stick", rx, ry) };

		this.buttons = new ArrayList<>();
		for (Component component : controller.getComponents()) {
			if (component.getIdentifier() instanceof Component.Identifier.Button) {
				this.buttons.add(new DefaultButton(component));
			}
		}
	}

	private Stick createStick(String name, Component.Identifier x, Component.Identifier y) {
		return createStick(name, this.controller.getComponent(x), this.controller.getComponent(y));
	}

	private Stick createStick(String name, Component x, Component y) {
		if (x == null || y == null) {
			throw new IllegalArgumentException("Controller '" + this.controller.getName() + "' has no axes for the " + name.toLowerCase());
		}
		return new DefaultStick(name, new DefaultAxis(x), new DefaultAxis(y));
	}

	@Override
	public String getName() {
		return this.controller.getName();
	}

	@Override
	public int getButtonCount() {
		return this.buttons.size();
	}

	@Override
	public Button getButton(int index) {
		return this.buttons.get(index);
	}

	@Override
	public Stick getStick(int index) {
		return this.sticks[index];
	}

	@Override
	public boolean poll() {
		return this.controller.poll();
	}

	private static final class DefaultStick implements Stick {

		private final String name;
		private final Axis x;
		private final Axis y;

		DefaultStick(String name, Axis x, Axis y) {
			this.name = name;
			this.x = x;
			this.y = y;
		}

		@Override
		public String getName() {
			return this.name;
		}

		@Override
		public Axis getX() {
			return this.x;
		}

		@Override
		public Axis getY() {
			return this.y;
		}
	}

	private static final class DefaultAxis implements Axis {

		private final Component component;

		DefaultAxis(Component component) {
			this.component = component;
		}

		@Override
		public float getDeflection() {
			float value = this.component.getPollData();
			// The values are passed on as JInput reports them; nothing is inverted.
			if (Math.abs(value) <= Math.max(this.component.getDeadZone(), MIN_DEAD_ZONE)) {
				return 0f;
			}
			return value;
		}
	}

	private static final class DefaultButton implements Button {

		private final Component component;

		DefaultButton(Component component) {
			this.component = component;
		}

		@Override
		public String getName() {
			return this.component.getName();
		}

		@Override
		public boolean isPressed() {
			return this.component.getPollData() > 0.5f;
		}
	}
}
