/*
 * Handles OK in the file chooser dialog: it adds the chosen files to the composer under a wait
 * cursor and then hides the dialog.
 */
package com.torlevel.eldanex.desktop.ui.compose;

import com.torlevel.eldanex.desktop.ui.ConfirmDialog;
import com.torlevel.eldanex.desktop.ui.dialog.ImportFilesPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SelectFilesListener implements ActionListener {
    private MessageComposer owner;
    private ImportFilesPanel fileChooser;
    private ConfirmDialog dialog;

SelectFilesListener(MessageComposer owner, ImportFilesPanel fileChooser,ConfirmDialog dialog){
   this.owner = owner;
   this.fileChooser = fileChooser;
   this.dialog = dialog;
}
    @Override
    public final void actionPerformed(ActionEvent ev) {
        owner.window.showWaitCursor();
        owner.addFiles(fileChooser.getFiles());
        owner.window.hideWaitCursor();
        // The dialog is hidden only after the files are in the table.
        dialog.setVisible(false);
    }

}
