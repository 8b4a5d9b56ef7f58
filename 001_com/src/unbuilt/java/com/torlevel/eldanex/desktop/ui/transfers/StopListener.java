/*
 * Toggles transfers from the panel's Stop/Start button, choosing the direction by the panel's
 * paused flag and relabelling the button to the action a next click would take.
 */
package com.torlevel.eldanex.desktop.ui.transfers;

import com.torlevel.eldanex.desktop.support.DelayedStarter;
import com.torlevel.eldanex.transfer.EldanexService;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class StopListener implements ActionListener {

    private TransferPanel panel;


    StopListener(TransferPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        TransferPanel tp = panel;
        try {
            tp.session.show();

            // Resuming only clears the flag, relabels the button and calls session.refresh.
            if (tp.paused) {
                tp.paused = false;
                tp.stopButton.setText("Stop Transfers");
                tp.session.refresh();
            } else {
                tp.paused = true;
                // The delayed starter is stopped before the service; if either stop throws, paused
                // is already true while the label still reads "Stop Transfers", and the error
                // dialog shows.
                DelayedStarter.getInstance().stop();
                EldanexService.getInstance().stop();
                tp.stopButton.setText("Start Transfers");
        }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(tp, "An unexpected error has occured. Please restart Eldanex", "Error", JOptionPane.ERROR_MESSAGE);
        } finally {
            tp.session.hide();
        }
    }
}
