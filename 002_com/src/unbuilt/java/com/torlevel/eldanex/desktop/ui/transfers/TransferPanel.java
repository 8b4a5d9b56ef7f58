/*
 * Builds the transfers view: a toolbar with Clear and Stop buttons above a JTable over one static
 * TransferTableModel. refreshTransfer may be called from any thread and moves each update onto the
 * Swing event thread. There applyUpdate merges the transfer into the model and repaints the cells
 * that change.
 */
package com.torlevel.eldanex.desktop.ui.transfers;

import com.torlevel.eldanex.core.Transfer;
import com.torlevel.eldanex.desktop.core.MainWindow;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

/**
 * This class represents the transfer panel in the application
 */

public final class TransferPanel extends JPanel  {

  /**
   * Static, so every panel and listener sees the same rows; Swing requires it to be changed only
   * on the event thread.
   */
  static final TransferTableModel model = ((new TransferTableModel()));
  final JTable table;
  
  MainWindow controller;
  boolean paused = false;

  public TransferPanel( MainWindow controller) {
	this.controller = controller;
    this.toolBar = new JToolBar();
    this.clearButton = new JButton();
    this.stopButton = new JButton();
    setPreferredSize(new Dimension(100, 100));
    setLayout(new BorderLayout());
    toolBar.setFloatable(false);
    toolBar.setRollover(true);
    clearButton.setText("Clear");
    clearButton.setFocusable(false);
    clearButton.setHorizontalTextPosition(SwingConstants.CENTER);
    clearButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    clearButton.addActionListener(new ClearActionListener(this));
    toolBar.add(clearButton);
    stopButton.setText("Stop Transfers");
    stopButton.setFocusable(false);
    stopButton.setHorizontalTextPosition(SwingConstants.CENTER);
    stopButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    stopButton.addActionListener(new StopActionListener(this));
    toolBar.add(stopButton);
    add(toolBar, BorderLayout.NORTH);
    JScrollPane scrollPane = new JScrollPane(table = new JTable(model));
    // Keeping the sorter off keeps view row numbers equal to model indices, which
    // RowDoubleClickHandler relies on.
    table.setAutoCreateRowSorter(false);
    // Index 4 is the Progress column in TransferTableModel's column list.
    final TableColumn progressColumn = table.getColumnModel().getColumn(4);
    progressColumn.setCellRenderer(new ProgressCellRenderer());
    table.addMouseListener(new RowDoubleClickHandler(this));
    add(scrollPane);
  }
  
  public static void refreshTransfer(final Transfer xfer) {
    // Off-thread callers queue a RowRefreshTask instead of touching the model directly.
    if (SwingUtilities.isEventDispatchThread()) {
      applyUpdate(xfer);
    } else {
      SwingUtilities.invokeLater(new RowRefreshTask(xfer));
    }
  }

  private JToolBar toolBar;
  private JButton clearButton;
  JButton stopButton;

  static void applyUpdate(final Transfer xfer) {
    try {
      model.addOrReplace(xfer);
      // The index is looked up after the merge because addOrReplace may have moved the transfer to
      // the top.
      final int rowIndex = model.indexOfRow(xfer);
      // Only Status, Progress, Speed and Time Left are repainted here; the Message, Contact and
      // File cells are not refreshed.
      model.fireTableCellUpdated(rowIndex, 0);
      model.fireTableCellUpdated(rowIndex, 4);
      model.fireTableCellUpdated(rowIndex, 5);
      model.fireTableCellUpdated(rowIndex, 6);
    }
    catch (Exception exception) {
      // Ignore
    }
  }
}
