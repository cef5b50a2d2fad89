package de.dramerex.robotics.gui;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * A file chooser that asks for overwriting if selected file already exists.
 */
public class FileSaver extends JFileChooser {

    /** The serial version UID of this class. **/
    private static final long serialVersionUID = 1L;

    @Override
    public void approveSelection() {
        // Open dialogs skip the check. Only saving onto an existing file asks for confirmation.
        if (getDialogType() == SAVE_DIALOG) {
            File f = getSelectedFile();

            if ((f != null) && f.exists()) {
                int response =
                        JOptionPane.showConfirmDialog(this, "The given file " + f.getPath()
                                + " already exists. Overwrite?", "Overwrite existing file?",
                                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

                if (response != JOptionPane.YES_OPTION) {
                    // Returning without calling super keeps the chooser open, so the user can pick
                    // another name.
                    return;
                }
            }
        }

        super.approveSelection();
    }
}
