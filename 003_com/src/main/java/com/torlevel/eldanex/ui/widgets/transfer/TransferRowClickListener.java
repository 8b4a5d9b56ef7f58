/*
 * Opens the contact view for a transfer on a double click of its row. It finds the transfer at the
 * selected row, fetches the session summary for its space id, wraps it in a FileSelection and
 * passes it to client.selectContact.
 */
package com.torlevel.eldanex.ui.widgets.transfer;

import com.torlevel.eldanex.core.FileTransfer;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.model.FileSelection;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class TransferRowClickListener extends MouseAdapter {
    
    private TransferPanel panel;
    
    TransferRowClickListener(TransferPanel panel) {
      super();
      this.panel = panel;
    }

    @Override
    public final void mouseClicked(MouseEvent evt) {
      // Single clicks are ignored; on a double click, no selection or a failed lookup is
      // swallowed.
      if(evt.getClickCount()==2){
        try{
          FileTransfer selected = (FileTransfer)this.panel.model.getRow(this.panel.table.getSelectedRow());
          FileSelection fileSelection = new FileSelection(SessionManager.getInstance().getSummary(selected.spaceId));
          this.panel.client.selectContact(fileSelection);
        }catch(Exception _e){
          
        }
      }
    }

    

  }
