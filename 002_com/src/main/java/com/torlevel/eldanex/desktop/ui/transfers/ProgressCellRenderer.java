/*
 * Draws the Progress column as a percentage bar. A single JProgressBar is reused for every cell,
 * which works because a renderer's component is only painted and never kept.
 */
package com.torlevel.eldanex.desktop.ui.transfers;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

final class ProgressCellRenderer extends DefaultTableCellRenderer {

  private final JProgressBar progressBar;

  public ProgressCellRenderer() {
    super();
    progressBar = new JProgressBar(0, 100);
    setOpaque(true);
    progressBar.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    progressBar.setStringPainted(true);
  }

  public final Component getTableCellRendererComponent(JTable table,
      Object value, boolean isSelected, boolean hasFocus, int row,
      int column) {
    // The value is truncated, so 42.9 shows as 42, and JProgressBar clamps anything outside its 0
    // to 100 range.
    progressBar.setValue(((Double) value).intValue());
    return progressBar;
  }
}
