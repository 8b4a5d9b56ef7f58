/*
 * Copies the files selected in an ImportFilesPanel's chooser into that panel's list model when the
 * add button fires, so no entry appears twice.
 */
package com.torlevel.eldanex.desktop.ui.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

final class AddFilesListener2 implements ActionListener {

    private ImportFilesPanel importPanel;

    AddFilesListener2(ImportFilesPanel p) {
        importPanel = p;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        File[] files = importPanel.fileChooser.getSelectedFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                // contains relies on File.equals, which compares paths, so picking the same file
                // twice still leaves one entry.
                if (!importPanel.fileListModel.contains(file)) {
                    importPanel.fileListModel.addElement(file);
                }
            }
        }
    }
}
