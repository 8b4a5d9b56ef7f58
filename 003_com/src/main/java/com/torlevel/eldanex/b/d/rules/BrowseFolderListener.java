/*
 * Lets the user pick a directory in a modal chooser centred on the download panel, then writes its
 * absolute path into that panel's folder field.
 */
package com.torlevel.eldanex.b.d.rules;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

final class BrowseFolderListener implements ActionListener {

    private DownloadRulePanel panel;

    BrowseFolderListener(DownloadRulePanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Cancel or closing the dialog returns here and leaves the folder field as it was.
        if (chooser.showOpenDialog(panel) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();if (file != null) {
            panel.folderField.setText(file.getAbsolutePath());
        }
    }
}
