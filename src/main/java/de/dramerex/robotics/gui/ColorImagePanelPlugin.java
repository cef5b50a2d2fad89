/*
 * Deprecated abstract panel plugin that only passes its name on to PanelPlugin.
 */
package de.dramerex.robotics.gui;

import de.dramerex.robotics.gui.plugin.PanelPlugin;

@Deprecated
public abstract class ColorImagePanelPlugin extends PanelPlugin {

	public ColorImagePanelPlugin(String name) {
		super(name);
	}

}
