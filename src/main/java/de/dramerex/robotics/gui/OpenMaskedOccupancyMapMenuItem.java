/*
 * Menu item that, when clicked, shows an open-file dialog filtered for images, imports the chosen
 * file as a masked occupancy grid map with the configured grid size and passes the result to the
 * map container. The shorter constructors chain down to the four-argument one, which stores the
 * target, builds the chooser once and registers the click handler, so every click reuses the same
 * chooser. If the dialog is cancelled, nothing happens; import failures are logged and shown in an
 * error dialog.
 */
package de.dramerex.robotics.gui;

import de.dramerex.robotics.map.MaskedOccupancyGridMap;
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
 * A menu item that is capable of loading an image into a <code>MaskedOccupancyGridMap</code> instance.
 * 
 */
public class OpenMaskedOccupancyMapMenuItem extends JMenuItem {
    private static final long serialVersionUID = 1L;

    private static final Logger log = LoggerFactory.getLogger(OpenMaskedOccupancyMapMenuItem.class);

    /**
     * Gets each imported map through set; the lower-bounded wildcard accepts any changer whose
     * type is a supertype of the masked map.
     */
    private final GridMapChanger<? super MaskedOccupancyGridMap<?>> mapContainer;
    /**
     * Passed unchanged to the importer on every load; the two-argument constructor uses 0.1.
     */
    private final double gridSize;
    private final Component parent;
    private final JFileChooser mapOpener;

    public OpenMaskedOccupancyMapMenuItem(Component parent, GridMapChanger<? super MaskedOccupancyGridMap<?>> mapContainer) {
        this(parent, mapContainer, 0.1);
    }

    public OpenMaskedOccupancyMapMenuItem(Component parent, GridMapChanger<? super MaskedOccupancyGridMap<?>> mapContainer, double gridSize) {
        this("Open masked map...", parent, mapContainer, gridSize);
    }

    public OpenMaskedOccupancyMapMenuItem(String text, Component parent, GridMapChanger<? super MaskedOccupancyGridMap<?>> mapContainer, double gridSize) {
        super(text);

        this.parent = parent;
        this.mapContainer = mapContainer;
        this.gridSize = gridSize;

        // Initialize file chooser

        ImageFileFilter imageFileFilter = new ImageFileFilter();

        // The FileSaver instance serves as the open dialog; the image filter is added to the
        // choices and also made active, so the dialog opens with it selected.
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
        // The dialog is modal, so this blocks until the user closes it; parent decides where it
        // appears.
        int state = mapOpener.showOpenDialog(parent);

        // Cancel and error results skip loading, so the container keeps its current map.
        if (state == JFileChooser.APPROVE_OPTION) {
            File file = mapOpener.getSelectedFile();

            try {
                // Only IOException is caught here; any other exception from the import or from set
                // leaves the listener uncaught.
                mapContainer.set(OccupancyGridMapIO.importMaskedFromImage(file.getAbsolutePath(), gridSize));
            } catch (IOException exc) {
                // The log gets the full stack trace, while the dialog shows only the exception
                // message.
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
