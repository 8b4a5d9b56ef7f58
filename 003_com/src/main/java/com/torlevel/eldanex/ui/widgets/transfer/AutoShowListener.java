/*
 * Saves the transfer panel's auto-show checkbox as "true" or "false" under the autoShowTransfers
 * preference each time it is toggled. TransferPanel reads it back on construction.
 */
package com.torlevel.eldanex.ui.widgets.transfer;

import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.ProtocolKeys;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AutoShowListener implements ActionListener {

  private TransferPanel panel;

  AutoShowListener(TransferPanel panel) {
    this.panel = panel;
  }

  @Override
  public final void actionPerformed(ActionEvent evt) {
    Preferences.put(ProtocolKeys.autoShowTransfers,Boolean.toString(this.panel.autoShowBox.isSelected()));
  }

}
