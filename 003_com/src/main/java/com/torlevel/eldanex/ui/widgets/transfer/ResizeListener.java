/*
 * Saves the transfer table's column widths when a RESIZED table event arrives, under the panel's
 * key. It is the same key TransferPanel restores widths from; other TableEvent values are ignored.
 */
package com.torlevel.eldanex.ui.widgets.transfer;

import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.model.FreeLicenseDialog;
import com.torlevel.eldanex.model.TableEvent;

final class ResizeListener implements PairHandler {

    private TransferPanel panel;

    ResizeListener(TransferPanel panel) {
      this.panel = panel;
    }

    @Override
    public final void handle(Object eventType, Object obj) {
      // The first argument must be a TableEvent, or the cast throws.
      TableEvent evt = (TableEvent)eventType;
      switch(evt){
       case RESIZED:
        FreeLicenseDialog.saveColumnWidths(this.panel.key, panel.table);
        break;
      }/*end switch*/
    }


  }
