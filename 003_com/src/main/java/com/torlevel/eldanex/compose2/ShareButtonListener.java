/*
 * Runs SharePanel.share on a Share click between host.refresh and host.reset, showing any
 * exception message, such as a validation or attach failure, in an error dialog.
 */
package com.torlevel.eldanex.compose2;

final class ShareButtonListener implements java.awt.event.ActionListener {

    private SharePanel panel;

    ShareButtonListener(SharePanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent action) {
        try {
            this.panel.host.refresh();
            try {
                this.panel.share();
            } catch (Exception ex) {
                javax.swing.JOptionPane.showMessageDialog(this.panel, ex.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
            }
        } finally {
            // Runs even when share throws or returns early.
            this.panel.host.reset();
        }
    }
}
