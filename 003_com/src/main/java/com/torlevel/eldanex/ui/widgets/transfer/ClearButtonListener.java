/*
 * Empties the transfer table when Clear is pressed. It removes all rows, tells the table its data
 * changed and sends an XFERENDED event with an empty payload; any error is ignored.
 */
package com.torlevel.eldanex.ui.widgets.transfer;

import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.core.Events;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearButtonListener implements ActionListener {

      private TransferPanel panel;

      ClearButtonListener(TransferPanel panel) {
        this.panel = panel;
      }

      @Override
      public final void actionPerformed(ActionEvent evt) {
        try{
          this.panel.model.clearRows();
          this.panel.model.fireTableDataChanged();
          // TransferEventListener also receives this event and calls removeCancelled on the now
          // empty model.
          Events.fireOrQueue(EventType.XFERENDED,"");
        } catch(Exception e){
         
        }
      }
    }
