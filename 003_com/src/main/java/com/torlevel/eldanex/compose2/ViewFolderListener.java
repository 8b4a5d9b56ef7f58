/*
 * Opens a folder for the view-folder button, between the view's refresh and reset calls, with
 * reset running even on failure. Items of type 8 open a folder resolved from their space id and
 * subject; other items open the parent folder of the selected row's file. Any exception, such as a
 * row without a uri or a file with no parent, is shown in a message dialog.
 */
package com.torlevel.eldanex.compose2;

import com.torlevel.eldanex.core.FolderResolver;
import com.torlevel.eldanex.core.ProtocolKeys;

import java.io.File;
import java.util.Map;

final class ViewFolderListener implements java.awt.event.ActionListener {

    private TransferDetailPanel panel;

    ViewFolderListener(TransferDetailPanel p) {
        panel = p;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent event) {
        panel.config.refresh();
        try {
            // type 8 items open the folder resolved for the item itself
            if (panel.item.getType() == 8) {
                File container = FolderResolver.resolveFolder(panel.item.getSpaceId(), panel.item.getSubject(), panel.item.getSpaceId());
                java.awt.Desktop.getDesktop().open(container);
            } else {
                Map properties = (Map) panel.table.getSelectedItem();
                java.io.File file = new java.io.File((String) properties.get(ProtocolKeys.uri));
                java.io.File folder = file.getParentFile();
                java.awt.Desktop.getDesktop().open(folder);
            }
        } catch (Exception ex) {
            javax.swing.JOptionPane.showMessageDialog(panel, ex.getMessage());
        } finally {
            panel.config.reset();
        }
    }
}
