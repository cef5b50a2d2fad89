package de.dramerex.robotics.gui.plugin;

/**
 * DefaultPluginPanel creates a {@link NoPlugin} as default.
 * 
 */
public class DefaultPluginPanel extends PluginPanel<PanelPlugin> {

	private static final long serialVersionUID = 1L;

	/**
	 * Each call returns a fresh NoPlugin, which paints nothing and handles no event.
	 */
	@Override
	protected PanelPlugin createDefaultPlugin() {
		return new NoPlugin();
	}

}
