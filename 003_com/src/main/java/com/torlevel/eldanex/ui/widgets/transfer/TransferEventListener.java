/*
 * Routes transfer events into the panel. A progress event casts its payload to FileTransfer and
 * passes it to updateTransfer, which adds or refreshes its row; a payload that is not a transfer
 * is ignored. An ended event drops all rows with status 27. Other event types fall through with no
 * effect.
 */
package com.torlevel.eldanex.ui.widgets.transfer;

import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.core.FileTransfer;
import com.torlevel.eldanex.core.PairHandler;

/**
     * Listener for transfer progress changed and transfer ended events
     */
    final class TransferEventListener implements PairHandler {

      private TransferPanel panel;
      
      TransferEventListener(TransferPanel panel){
        this.panel = panel;
      }
      
      @Override
      public final void handle(Object eventType, Object obj) {
        EventType e = (EventType)eventType;
        switch(e){
         case XFERPROGRESSCHANGED:
          try{
            FileTransfer ft = FileTransfer.class.cast(obj);
            this.panel.updateTransfer(ft);
          }catch(Exception ex){
            
          }
          break;
         case XFERENDED:
          this.panel.model.removeCancelled();
          break;
        }
      }
         
    }/*end TransferEventListener*/
