/*
 * Menu item that loads an image file into a plain occupancy grid map through a file dialog and
 * hands the map to the given container. Construction stores the container, grid size and dialog
 * parent, builds one image-filtered chooser and wires a click handler to open. The chooser is
 * reused on every click. A failed import produces a log warning and an error dialog rather than
 * changing the container.
 */
package de.dramerex.robotics.gui;

import de.dramerex.robotics.map.OccupancyGridMap;
import de.dramerex.robotics.map.OccupancyGridMapIO;
import de.dramerex.robotics.map.container.GridMapChanger;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A menu item that is capable of loading an image into an <code>OccupancyGridMap</code> instance.
 * 
 */
public class OpenOccupancyMapMenuItem extends JMenuItem {
	private static final long serialVersionUID = 1L;

	private static final Logger log = LoggerFactory.getLogger(OpenOccupancyMapMenuItem.class);
	
	/**
	 * Each successfully imported map is handed over through set; nothing is set when loading fails
	 * or is cancelled.
	 */
	private final GridMapChanger<? super OccupancyGridMap> mapContainer;
	private final double gridSize;
	private final Component parent;
	private final JFileChooser mapOpener;
	
	/**
	 * Uses the default label and a grid size of 0.1.
	 */
	public OpenOccupancyMapMenuItem(Component parent, GridMapChanger<? super OccupancyGridMap> mapContainer) {
		this(parent, mapContainer, 0.1);
	}
	
	public OpenOccupancyMapMenuItem(Component parent, GridMapChanger<? super OccupancyGridMap> mapContainer, double gridSize) {
		this("Open map...", parent, mapContainer, gridSize);
	}
	
	public OpenOccupancyMapMenuItem(String text, Component parent, GridMapChanger<? super OccupancyGridMap> mapContainer, double gridSize) {
		super(text);
		
		this.parent = parent;
		this.mapContainer = mapContainer;
		this.gridSize = gridSize;
		
		// Initialize file chooser
		
		ImageFileFilter imageFileFilter = new ImageFileFilter();
		
		// The image filter is both registered and preselected, so it is active when the dialog
		// first opens.
		this.mapOpener = new FileSaver();
		this.mapOpener.addChoosableFileFilter(imageFileFilter);
		this.mapOpener.setFileFilter(imageFileFilter);
		
		// Add open function
		
		this.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				open();
			}
		});
	}
	
	private void open() {
		// Returns only after the modal dialog is closed.
		int state = mapOpener.showOpenDialog(parent);
		
		if (state == JFileChooser.APPROVE_OPTION) {
			File file = mapOpener.getSelectedFile();
			
			try {
				// The absolute path of the selection is passed with the stored grid size; if
				// importFromImage throws IOException, set is never reached.
				mapContainer.set(OccupancyGridMapIO.importFromImage(file.getAbsolutePath(), gridSize));
			} catch (IOException exc) {
				// The warning keeps the stack trace; the user sees only the message text below.
				log.warn("Could not load map image", exc);
				JOptionPane.showMessageDialog(
						parent,
						"The map could not be loaded (see log): " + exc.getMessage(),
						"Could not load",
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}

}
