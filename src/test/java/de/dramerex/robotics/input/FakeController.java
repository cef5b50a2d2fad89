package de.dramerex.robotics.input;

import net.java.games.input.AbstractComponent;
import net.java.games.input.AbstractController;
import net.java.games.input.Component;
import net.java.games.input.Controller;
import net.java.games.input.Event;
import net.java.games.input.Rumbler;

/**
 * A JInput controller whose component values the test sets.
 */
public class FakeController extends AbstractController {

	private final Type type;

	public FakeController(String name, Type type, Component... components) {
		super(name, components, new Controller[0], new Rumbler[0]);
		this.type = type;
	}

	@Override
	public Type getType() {
		return this.type;
	}

	@Override
	protected boolean getNextDeviceEvent(Event event) {
		return false;
	}

	/**
	 * An absolute component; JInput reads {@link #value} on the poll after it was set.
	 */
	public static class FakeComponent extends AbstractComponent {

		public volatile float value;

		public FakeComponent(Component.Identifier identifier) {
			super(identifier.getName(), identifier);
		}

		@Override
		public boolean isRelative() {
			return false;
		}

		@Override
		protected float poll() {
			return this.value;
		}
	}
}
