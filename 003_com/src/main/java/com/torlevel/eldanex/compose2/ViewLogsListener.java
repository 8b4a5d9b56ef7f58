/*
 * Shows the transfer logs of the panel's item: with no host set, it opens a closable, selected
 * view tab holding a LogPanel for the item's space, titled with its subject; otherwise the host's
 * showLogs handles it.
 */
package com.torlevel.eldanex.compose2;

import com.torlevel.eldanex.ui.history.LogPanel;

final class ViewLogsListener implements java.awt.event.ActionListener {

    private TransferDetailPanel panel;

    ViewLogsListener(TransferDetailPanel p) {
        panel = p;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent event) {
        if (panel.host == null) {
            LogPanel lp = new LogPanel(panel.item.getSpaceId());
            panel.config.addTab("Logs for " + panel.item.getSubject(),
                    new javax.swing.ImageIcon(panel.getClass().getResource("/icons/reports-20.png")), lp, true, true);
        } else {
            panel.host.showLogs(panel.item);
        }
    }
}
