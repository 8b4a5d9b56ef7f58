package com.torlevel.eldanex.desktop.ui.compose;

import com.torlevel.eldanex.desktop.ui.FileDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Adds the files chosen in the dialog, then hides the dialog.
 */
final class SelectFilesListener implements ActionListener {
    private MessageComposer owner;
    private FileChooserPanel fileChooser;
    private FileDialog dialog;

SelectFilesListener(MessageComposer owner, FileChooserPanel fileChooser,FileDialog dialog){
   this.owner = owner;
   this.fileChooser = fileChooser;
   this.dialog = dialog;
}
    @Override
    public final void actionPerformed(ActionEvent ev) {
        owner.window.refresh();
        owner.addFiles(fileChooser.getSelectedFiles());
        owner.window.clearView();
        dialog.setVisible(false);
    }

}
