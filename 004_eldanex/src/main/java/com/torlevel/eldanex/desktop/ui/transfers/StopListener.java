/*
 * Toggles transfers off and on from TransferPanel's stop button. The panel's stopped flag picks
 * the direction, and the button label is flipped to match. Stopping shuts down SingleInstance and
 * then disconnects EldanexClient; starting resets the flag and label and asks the owner to
 * refresh.
 */
package com.torlevel.eldanex.desktop.ui.transfers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import com.torlevel.eldanex.transfer.EldanexClient;
import com.torlevel.eldanex.desktop.support.SingleInstance;

final class StopListener implements ActionListener {
    private TransferPanel panel;

    StopListener(final TransferPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        try {
            panel.owner.showWaitCursor();
            // stopped starts false, so the first click takes the stop branch.
            if (panel.stopped) {
                panel.stopped = false;
                panel.stopButton.setText("Stop Transfers");
                panel.owner.refresh();
            } else {
                panel.stopped = true;
                SingleInstance.getInstance().shutdown();
                EldanexClient.getInstance().disconnect();
                panel.stopButton.setText("Start Transfers");
            }
        } catch (Exception ex) {
            // Any exception from either branch ends here in a modal error dialog.
            JOptionPane.showMessageDialog(panel,
                                          "An unexpected error has occured. Please restart Eldanex",
                                          "Error", JOptionPane.ERROR_MESSAGE);
        } finally {
            // Always paired with the showWaitCursor call above, whatever happens.
            panel.owner.hideWaitCursor();
        }
    }
}
