/*
 * Deletes the transfer in the selected table row. It first updates the session's field and history
 * records for the transfer's space and file ids. It then reports a failure to the recipient for
 * status 25 or 27, and only then removes the row.
 */
package com.torlevel.eldanex.ui.widgets.transfer;

import com.torlevel.eldanex.core.FileTransfer;
import com.torlevel.eldanex.core.SessionManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JOptionPane;

final class DeleteButtonListener implements ActionListener {

      private TransferPanel panel;

      DeleteButtonListener(TransferPanel panel) {
        this.panel = panel;
      }

      @Override
      public final void actionPerformed(ActionEvent evt) {
        try{
          FileTransfer ft = (FileTransfer)this.panel.model.getRow(this.panel.table.getSelectedRow());
          // Nothing happens when the model returns no transfer for the current selection.
          if(ft==null){
            return;
          }
          SessionManager.getInstance().updateField(ft.spaceId,ft.fileId);
          SessionManager.getInstance().updateHistoryStatus(ft.spaceId,ft.fileId);
          // Status 25 is shown as "Sending" in the table; 27 is the status removeCancelled drops.
          if(ft.status==25||ft.status==27){
            SessionManager.getInstance().reportTransferFailure(ft.recipient,ft.toClient,ft.spaceId,ft.fileId);
          }
          // The row is removed only after all session calls succeed; an exception prints its
          // trace, shows an error dialog and leaves the row in place.
          this.panel.model.removeRow(ft);
        }catch(Exception e){
          e.printStackTrace();
          JOptionPane.showMessageDialog(null, "Could not delete the transfer: " + e.getMessage(), "Delete", JOptionPane.ERROR_MESSAGE);
        }
      }

    }
