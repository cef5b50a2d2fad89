package de.dramerex.robotics.gui.plugin;

/**
 * The NoPlugin class is a dummy plugin which does nothing.
 * 
 */
public class NoPlugin extends PanelPlugin {

	/**
	 * Constructs a NoPlugin instance that will do nothing.
	 */
	public NoPlugin() {
		// Keeps all base-class defaults: no painting, no mouse handling, no configuration panel.
		super("None");
	}

}
