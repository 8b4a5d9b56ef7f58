/*
 * A Swing panel showing the file transfer queue as a table above which sits a toolbar with Clear,
 * Stop, Delete and an auto-show checkbox. The listener classes in this package each hold the panel
 * and work on its package-private fields: model, table, client, key, stopped, stopButton and
 * autoShowBox. The constructor registers one listener for progress and ended events and restores
 * saved column widths. perform undoes the event registration and empties the model.
 */
package com.torlevel.eldanex.ui.widgets.transfer;

import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.core.Events;
import com.torlevel.eldanex.core.FileTransfer;
import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.model.FreeLicenseDialog;
import com.torlevel.eldanex.ui.widgets.Action2;
import com.torlevel.eldanex.ui.widgets.FontScaler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * Queue of  file transfers 
 */
public final class TransferPanel extends JPanel implements Action2 {

  /**
   * The single model shared by the table and every listener; rows are FileTransfer objects.
   */
  final TransferTableModel model = new TransferTableModel();
  
  final JTable table;
  
  MainView client;

  /**
   * Preference key used both to restore column widths here and to save them in ResizeListener.
   */
  String key = "fxfert";
  
  /**
   * One instance is kept so perform removes the same listener object that the constructor added.
   */
  private PairHandler eventListener = new TransferEventListener(this);

  /**
   * True while transfers are stopped; only StopButtonListener changes it.
   */
  boolean stopped = false;
    
  public TransferPanel(MainView client){
    this.client = client;
    // initComponents must run first: it sets the BorderLayout that the CENTER add below relies on,
    // and it creates autoShowBox, which is used at the end of the constructor.
    this.initComponents();
    this.table = new JTable(this.model);
    // With no sorter, view row indexes equal model indexes, which lets listeners pass
    // getSelectedRow straight to model.getRow.
    this.table.setAutoCreateRowSorter(false);
    this.table.setRowHeight(FontScaler.getDefaultRowHeight());
    // Looked up by header name, so this must match the model's "Progress" column name.
    TableColumn progress = this.table.getColumn("Progress");
    progress.setCellRenderer(new ProgressCellRenderer());
    JScrollPane scroll = new JScrollPane(table);
    scroll.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    this.table.addMouseListener(new TransferRowClickListener(this));
    this.add(scroll,BorderLayout.CENTER);
    Events.addListener(EventType.XFERPROGRESSCHANGED,this.eventListener);
    Events.addListener(EventType.XFERENDED,this.eventListener);
    FreeLicenseDialog.restoreColumnWidths(key, table);
    FreeLicenseDialog.addResizeListener(table, new ResizeListener(this));
    scroll.getViewport().setBackground(new Color(255,255,255));
    // Defaults to unchecked when the preference has never been saved.
    this.autoShowBox.setSelected(Preferences.getBoolean(ProtocolKeys.autoShowTransfers,false));
  } /*end TransferPanel()*/

  @Override
  public final void perform() {
    // The panel stops receiving transfer events and drops its rows, so it does not keep updating
    // after it is discarded.
    Events.removeListener(EventType.XFERPROGRESSCHANGED,this.eventListener);
    Events.removeListener(EventType.XFERENDED,this.eventListener);
    this.model.clearRows();
  } /*end perform()*/
  
  /**
   * Update the view to reflect the changes to
   * file transfers in progress
   * @param t : transfer that changed
   */
  public final void updateTransfer(FileTransfer t){
      this.refreshRow(t);    
  } /*end updateTransfer()*/
  
  /**
   * Update a row that has been added or changed
   * @param t FileTransfer that was added or changed
   */
  private void refreshRow(FileTransfer t){
    try{
      // addTransfer adds the transfer when the model does not already hold it, so the first
      // progress event for a transfer creates its row.
      this.model.addTransfer(t);
      int rowIndex = this.model.indexOfRow(t);
      // Only Status, Progress, Speed and Time Left (columns 0, 4, 5 and 6) are redrawn; for a
      // transfer at row 2 this fires (2,0), (2,4), (2,5) and (2,6).
      this.model.fireTableCellUpdated(rowIndex,0);
      this.model.fireTableCellUpdated(rowIndex,4);
      this.model.fireTableCellUpdated(rowIndex,5);
      this.model.fireTableCellUpdated(rowIndex,6);
    }catch(Exception e){
    } 
  }/*end refreshRow()*/
  
 
  /**
   * Builds the toolbar, wiring each button and the checkbox to its listener in this package, and
   * places it at NORTH.
   */
  private final void initComponents() {
    toolBar = new JToolBar();
    clearButton = new JButton();
    stopButton = new JButton();
    deleteButton = new JButton();
    autoShowBox = new JCheckBox();

    this.setBackground(new Color(255, 255, 255));
    this.setPreferredSize(new Dimension(100, 100));
    this.setLayout(new BorderLayout());

    toolBar.setBackground(new Color(255, 255, 255));
    toolBar.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    toolBar.setFloatable(false);
    toolBar.setRollover(true);

    clearButton.setBackground(new Color(255, 255, 255));
    clearButton.setText("Clear");
    clearButton.setFocusable(false);
    clearButton.setHorizontalTextPosition(SwingConstants.CENTER);
    clearButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    clearButton.addActionListener(new ClearButtonListener(this));
    toolBar.add(clearButton);

    stopButton.setBackground(new Color(255, 255, 255));
    stopButton.setText("Stop Transfers");
    stopButton.setToolTipText("Click to stop transfers.");
    stopButton.setFocusable(false);
    stopButton.setHorizontalTextPosition(SwingConstants.CENTER);
    stopButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    stopButton.addActionListener(new StopButtonListener(this));
    toolBar.add(stopButton);

    deleteButton.setBackground(new Color(255, 255, 255));
    deleteButton.setText("Delete Transfer");
    deleteButton.setToolTipText("Will remove file from transfer queue.");
    deleteButton.setFocusable(false);
    deleteButton.setHorizontalTextPosition(SwingConstants.CENTER);
    deleteButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    deleteButton.addActionListener(new DeleteButtonListener(this));
    toolBar.add(deleteButton);

    autoShowBox.setBackground(new Color(255, 255, 255));
    autoShowBox.setText("Auto show when transfer begins.");
    autoShowBox.setFocusable(false);
    autoShowBox.setHorizontalTextPosition(SwingConstants.RIGHT);
    autoShowBox.addActionListener(new AutoShowListener(this));
    toolBar.add(autoShowBox);

    this.add(toolBar,BorderLayout.NORTH);

  }


  /**
   * Package-private so AutoShowListener can read its state.
   */
  JCheckBox autoShowBox;

  private JButton clearButton;

  private JButton deleteButton;

  private JToolBar toolBar;

  /**
   * Package-private so StopButtonListener can change its text, tooltip and colour.
   */
  JButton stopButton;

}
