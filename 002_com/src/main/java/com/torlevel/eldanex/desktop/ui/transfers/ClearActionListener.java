/*
 * Handles the Clear button. It empties the transfer model shared by every TransferPanel and tells
 * the JTable to redraw. It then fires XFERENDED through ClientManager with an empty payload. Any
 * exception is swallowed, so a failing step silently skips the steps after it.
 */
package com.torlevel.eldanex.desktop.ui.transfers;

import com.torlevel.eldanex.core.ClientManager;
import com.torlevel.eldanex.core.EventType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearActionListener implements ActionListener {

      private TransferPanel panel;

      ClearActionListener(final TransferPanel panel) {
        this.panel = panel;
      }

      public final void actionPerformed(ActionEvent ev) {
        try {
          TransferPanel.model.clear();
          TransferPanel.model.fireTableDataChanged();
          ClientManager.getInstance().fireEvent(EventType.XFERENDED, "");
        }
        catch (Exception exception) {
          // Ignore
        }
      }
    
}
