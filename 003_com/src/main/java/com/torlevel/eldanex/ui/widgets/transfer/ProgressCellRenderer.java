/*
 * Draws the Progress column as a progress bar from 0 to 100 with its percentage text painted. The
 * cell value is cast to Double and truncated, so 42.7 shows 42. Null, an Integer or any other type
 * throws and sets the bar to 0.
 */
package com.torlevel.eldanex.ui.widgets.transfer;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * CellRenderer that displays progress bar
 */
final  class ProgressCellRenderer extends DefaultTableCellRenderer  {

  /**
   * One bar is shared by every cell, so each call must set its value before returning it.
   */
  private final JProgressBar progressBar;

  public ProgressCellRenderer(){
    super();
    this.progressBar = new JProgressBar(0,100);
    this.setOpaque(true);
    this.progressBar.setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
    this.progressBar.setStringPainted(true);
  }
  
  @Override
  public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                       boolean hasFocus, int row, int column) {
    try{
     Double f = (Double)value;
     int n = f.intValue();
     progressBar.setValue(n);
    }catch(Throwable _b){
      // Catching Throwable keeps a bad value from breaking the paint of the whole table.
      progressBar.setValue(0);
    }/*end try*/
    return progressBar;
  }/*end getTableCellRendererComponent()*/

}
