/*
 * Deletes the entries selected in an ImportFilesPanel's list from its list model when the remove
 * button fires; with nothing selected nothing changes.
 */
package com.torlevel.eldanex.desktop.ui.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RemoveFilesListener2 implements ActionListener {

    private ImportFilesPanel importPanel;

    RemoveFilesListener2(ImportFilesPanel p) {
        importPanel = p;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        Object[] files = importPanel.selectedList.getSelectedValues();
        if (files != null && files.length > 0) {
            for (Object file : files) {
                // removeElement drops the first equal entry, which is enough because the add
                // listener never stores a file twice.
                importPanel.fileListModel.removeElement(file);
            }
        }
    }
}
