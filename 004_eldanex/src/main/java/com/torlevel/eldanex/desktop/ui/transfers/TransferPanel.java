package com.torlevel.eldanex.desktop.ui.transfers;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

import com.torlevel.eldanex.desktop.core.MainWindow;
import com.torlevel.eldanex.desktop.support.DesktopHost;
import com.torlevel.eldanex.desktop.ui.DesktopHostBridge;
import com.torlevel.eldanex.transfer.Transfer;

/**
 * GUI panel for showing list of transfers.
 */
public final class TransferPanel extends JPanel {
    /**
     * The table model for the transfers.
     */
    final static TransferTableModel model = new TransferTableModel();
    /**
     * The JTable for showing the tranfers.
     */
    final JTable table;
    DesktopHost owner;
    /**
     * 002's host (MainPanel), or null in 004's MainWindow. With it, Clear, Stop and the double
     * click are 002's listeners, which act through it and ClientManager.
     */
    MainWindow controller;
    /**
     * The transfers whose refresh is pending or running. A call for one of them during that time
     * is dropped, not queued, since the pending refresh shows that transfer's latest state.
     */
    private static Set<Transfer> refreshing = Collections.synchronizedSet(
            Collections.newSetFromMap(new IdentityHashMap<Transfer, Boolean>()));
    boolean stopped = false;

    private JToolBar toolBar = new JToolBar();
    private JButton clearButton = new JButton();
    JButton stopButton = new JButton();

    /**
     * Creates a new TransferPanel.
     */
    public TransferPanel(DesktopHost owner) {
        this(owner, null);
    }

    /**
     * Creates the panel for 002's host; owner reaches the same host through DesktopHostBridge.
     */
    public TransferPanel(MainWindow controller) {
        this(new DesktopHostBridge(controller), controller);
    }

    private TransferPanel(DesktopHost owner, MainWindow controller) {
        this.owner = owner;
        this.controller = controller;
        this.setPreferredSize(new Dimension(100, 100));
        this.setLayout(new BorderLayout());

        toolBar.setFloatable(false);
        toolBar.setRollover(true);

        clearButton.setText("Clear");
        clearButton.setFocusable(false);
        clearButton.setHorizontalTextPosition(SwingConstants.CENTER);
        clearButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        clearButton.addActionListener(controller == null ? new ClearListener(this) : new ClearActionListener(this));

        toolBar.add(clearButton);

        stopButton.setText("Stop Transfers");
        stopButton.setFocusable(false);
        stopButton.setHorizontalTextPosition(SwingConstants.CENTER);
        stopButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        stopButton.addActionListener(controller == null ? new StopListener(this) : new StopActionListener(this));

        toolBar.add(stopButton);

        this.add(toolBar, BorderLayout.NORTH);

        table = new JTable(model);
        // With no row sorter, view row indexes match model indexes, which RowDoubleClickListener
        // relies on.
        table.setAutoCreateRowSorter(false);
        TableColumn column;
        // Index 4 is the "Progress" column in TransferTableModel.
        column = table.getColumnModel().getColumn(4);
        column.setCellRenderer(new ProgressCellRenderer());

        JScrollPane scrollPane = new JScrollPane(table);
        table.addMouseListener(controller == null ? new RowDoubleClickListener(this) : new RowDoubleClickHandler(this));
        add(scrollPane);
    }
    /**
     * Adds the specified item to the model or refreshes it if it is already in the model.
     * @param t the item to add or refresh.
     */
    public static void refresh(Transfer t) {
        // Called from any thread. The model is only changed on the event dispatch thread, either
        // directly or through RefreshTask.
        if (refreshing.add(t)) {
            if (SwingUtilities.isEventDispatchThread()) {
                doRefresh(t);
            } else {
                SwingUtilities.invokeLater(new RefreshTask(t));
            }
        }
    }

    /**
     * Must run on the event dispatch thread. The finally block always removes the transfer from
     * refreshing, so later refreshes of it are accepted even after a failure.
     */
    static void doRefresh(Transfer t) {
        try {
            // A new object for a listed key (a resumed transfer) takes the old one's row.
            if (!model.contains(t) || model.getItem(model.indexOf(t)) != t) {
                model.addTransfer(t);
            } else {
                int idx = model.indexOf(t);
                // Only status, progress, speed and time left are repainted. Message, contact and
                // file are treated as unchanged for a transfer already in the list.
                model.fireCellUpdated(idx, 0);
                model.fireCellUpdated(idx, 4);
                model.fireCellUpdated(idx, 5);
                model.fireCellUpdated(idx, 6);
            }
        } catch (Exception e) {
        } finally {
            refreshing.remove(t);
        }
    }

    /**
     * 002's transfers (core.Transfer). Callers may be on any thread; the update runs directly on
     * the event dispatch thread, otherwise it is queued there.
     */
    public static void refreshTransfer(final com.torlevel.eldanex.core.Transfer xfer) {
        if (SwingUtilities.isEventDispatchThread()) {
            applyUpdate(xfer);
        } else {
            SwingUtilities.invokeLater(new RowRefreshTask(xfer));
        }
    }

    /**
     * Only the status, progress, speed and time-left cells are repainted; message, contact and file
     * are not. Any exception is swallowed.
     */
    static void applyUpdate(final com.torlevel.eldanex.core.Transfer xfer) {
        try {
            model.addOrReplace(xfer);
            // Looked up after the insert, because putting a row in front shifts every row's index.
            final int rowIndex = model.indexOf(xfer);
            model.fireCellUpdated(rowIndex, 0);
            model.fireCellUpdated(rowIndex, 4);
            model.fireCellUpdated(rowIndex, 5);
            model.fireCellUpdated(rowIndex, 6);
        } catch (Exception exception) {
            // Ignore
        }
    }
}
