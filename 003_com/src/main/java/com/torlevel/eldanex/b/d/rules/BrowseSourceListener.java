/*
 * Lets the user pick a source directory in a modal chooser and copies its absolute path into the
 * sync panel's folder field.
 */
package com.torlevel.eldanex.b.d.rules;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

final class BrowseSourceListener implements ActionListener {

    private FolderSyncRulePanel panel;

    BrowseSourceListener(FolderSyncRulePanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (chooser.showOpenDialog(panel) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();if (file != null) {
            panel.folderField.setText(file.getAbsolutePath());

            // The folder's own name becomes the rule name only while the name field is blank, so a
            // typed name is kept; e.g. picking /data/photos with an empty name sets it to photos.
            if (panel.nameField.getText() == null || panel.nameField.getText().isEmpty()) {
                panel.nameField.setText(file.getName());
            }

        }
    }

}
