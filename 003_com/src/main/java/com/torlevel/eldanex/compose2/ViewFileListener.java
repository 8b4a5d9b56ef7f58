/*
 * Sends view-file clicks to TransferDetailPanel.openFile, which does the opening and reports
 * errors.
 */
package com.torlevel.eldanex.compose2;

final class ViewFileListener implements java.awt.event.ActionListener {

    private TransferDetailPanel panel;

    ViewFileListener(TransferDetailPanel p) {
        panel = p;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent event) {
        panel.openFile();
    }
}
