/*
 * Toggles transfers using the panel's stopped flag. Stopping sets the flag, turns the button red
 * with "Start Transfers" and takes the session offline. Starting clears the flag, restores the
 * white "Stop Transfers" button and brings the session back online. client.refresh runs first, and
 * client.reset runs in the finally block, so the two calls are always paired.
 */
package com.torlevel.eldanex.ui.widgets.transfer;

import com.torlevel.eldanex.core.SessionManager;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class StopButtonListener implements ActionListener {

  private TransferPanel panel;

  StopButtonListener(TransferPanel panel) {
    this.panel = panel;
  }

  @Override
  public final void actionPerformed(final ActionEvent _evt) {
    try{
      this.panel.client.refresh();
      // The flag and button change before goOnline or goOffline, so if that call throws, the error
      // dialog appears with the new state already shown.
      if(this.panel.stopped){
        this.panel.stopped = false;
        this.panel.stopButton.setText("Stop Transfers");
        this.panel.stopButton.setToolTipText("Click to stop transfers.");
        this.panel.stopButton.setBackground(new Color(255,255,255));
        SessionManager.getInstance().goOnline();
      }else{
        this.panel.stopped = true;
        this.panel.stopButton.setText("Start Transfers");
        this.panel.stopButton.setToolTipText("Transfers have been stopped. Click to restart.");
        this.panel.stopButton.setBackground(Color.RED);
        SessionManager.getInstance().goOffline();
      }
    }catch(Exception _e){
      JOptionPane.showMessageDialog(this.panel, 
           "An unexpected error has occured. Please restart FileCourier", "Error", JOptionPane.ERROR_MESSAGE);
    }finally{
      this.panel.client.reset();
    }
  } /*end actionPerformed()*/

}
