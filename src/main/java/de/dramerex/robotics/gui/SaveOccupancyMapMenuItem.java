package de.dramerex.robotics.gui;

import de.dramerex.robotics.map.OccupancyGridMap;
import de.dramerex.robotics.map.OccupancyGridMapIO;
import de.dramerex.robotics.map.container.GridMapProvider;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link JMenuItem} that queries an {@link OccupancyGridMap} from a
 * specified {@link GridMapProvider} and saves it to disk. A
 * {@link JFileChooser} is opened up for choosing a filename. The method
 * {@link OccupancyGridMapIO#exportToImage(String, OccupancyGridMap)} is used
 * for saving the map to disk. If there is no map inside the map container, a
 * popup is displayed that informs the user about that.
 */
public class SaveOccupancyMapMenuItem extends JMenuItem {

	private static final long serialVersionUID = 1L;

	private static final Logger log = LoggerFactory.getLogger(SaveOccupancyMapMenuItem.class);

	private final GridMapProvider<? extends OccupancyGridMap> mapProvider;
	private final Component parent;
	/**
	 * One chooser per menu item, so the directory chosen last is offered again on the next save.
	 */
	private final JFileChooser mapSaver;

	public SaveOccupancyMapMenuItem(Component parent, GridMapProvider<? extends OccupancyGridMap> mapProvider) {
		this("Save map...", parent, mapProvider);
	}
	
	public SaveOccupancyMapMenuItem(String text, Component parent, GridMapProvider<? extends OccupancyGridMap> mapProvider) {
		super(text);

		this.parent = parent;
		this.mapProvider = mapProvider;

		ImageFileFilter imageFileFilter = new ImageFileFilter();
		this.mapSaver = new FileSaver();
		this.mapSaver.addChoosableFileFilter(imageFileFilter);
		this.mapSaver.setFileFilter(imageFileFilter);
		
		addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
	}

	private void save() {
		// The map is fetched before the dialog opens, so the map present at click time is saved,
		// not one produced while the user picks a file.
		OccupancyGridMap map = mapProvider.get();
		
		if (map == null) {
			JOptionPane.showMessageDialog(parent, "There is no map inside the map container", "No map available", JOptionPane.ERROR_MESSAGE);
		} else {
			int state = mapSaver.showSaveDialog(parent);
			// Cancel or a dialog error saves nothing and shows nothing.
			if (state == JFileChooser.APPROVE_OPTION) {
				File file = mapSaver.getSelectedFile();
				try {
					OccupancyGridMapIO.exportToImage(file.getAbsolutePath(), map);
				} catch (Exception exc) {
					log.warn("Could not save map image", exc);
					JOptionPane.showMessageDialog(parent, "The map could not be saved (see log): " + exc.getMessage(), "Could not save", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}

}
