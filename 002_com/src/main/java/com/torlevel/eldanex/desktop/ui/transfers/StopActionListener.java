/*
 * Toggles transfers between stopped and running from the panel's stop button. It flips the panel's
 * stopped flag and the button label under a wait cursor, and the finally block always removes that
 * cursor.
 */
package com.torlevel.eldanex.desktop.ui.transfers;

import com.torlevel.eldanex.core.ClientManager;
import com.torlevel.eldanex.desktop.core.ShutdownHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class StopActionListener implements ActionListener {

      private TransferPanel panel;

      StopActionListener(final TransferPanel panel) {
        this.panel = panel;
      }

      public final void actionPerformed(ActionEvent ev) {
        try {
          panel.controller.showWaitCursor();
          // Restarting asks the controller to update all transfers; stopping shuts down through
          // ShutdownHelper and then stops ClientManager's polling.
          if (panel.stopped) {
            panel.stopped = false;
            panel.stopButton.setText("Stop Transfers");
            panel.controller.updateAll();
          } else {
            panel.stopped = true;
            ShutdownHelper.getInstance().shutdown();
            ClientManager.getInstance().shutdownPoll();
            panel.stopButton.setText("Start Transfers");
          }
        }
        catch (Exception exception) {
          // A failure in either direction is shown to the user in a modal error dialog instead of
          // being thrown.
          JOptionPane.showMessageDialog(panel,
              "An unexpected error has occured. Please restart Eldanex",
              "Error", JOptionPane.ERROR_MESSAGE);
        }
        finally {
          panel.controller.hideWaitCursor();
        }
      }
    
}
