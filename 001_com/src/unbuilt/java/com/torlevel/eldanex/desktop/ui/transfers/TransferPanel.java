/*
 * Shows transfers in a table with Clear and Stop/Start buttons above it. The table model is one
 * static instance, so every panel shows the same rows and ClearListener empties them for all.
 * updateSafely accepts a transfer from any thread: off the event dispatch thread it queues a
 * ShowTransferTask, so worker threads reach the model only on that thread.
 */
package com.torlevel.eldanex.desktop.ui.transfers;

import com.torlevel.eldanex.desktop.support.MainView;
import com.torlevel.eldanex.transfer.Transfer;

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

public final class TransferPanel extends JPanel {

    /**
     * Columns are fixed by TransferTableModel; indexes 4 to 6 used here are Progress, Speed and
     * Time Left.
     */
    final static TransferTableModel tableModel = new TransferTableModel();
    private JButton clearButton;
    JButton stopButton;
    private JToolBar toolBar;
    MainView session;
    /**
     * Changed only by StopListener; false means the button reads "Stop Transfers".
     */
    boolean paused = false;
    final JTable table;

    public TransferPanel(MainView session) {
        this.session = session;
        toolBar = new JToolBar();
        clearButton = new JButton();
        stopButton = new JButton();
        setPreferredSize(new Dimension(100, 100));
        setLayout(new BorderLayout());
        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        clearButton.setText("Clear");
        clearButton.setFocusable(false);
        clearButton.setHorizontalTextPosition(SwingConstants.CENTER);
        clearButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        clearButton.addActionListener(new ClearListener(this));
        toolBar.add(clearButton);
        stopButton.setText("Stop Transfers");
        stopButton.setFocusable(false);
        stopButton.setHorizontalTextPosition(SwingConstants.CENTER);
        stopButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        stopButton.addActionListener(new StopListener(this));
        toolBar.add(stopButton);
        add(toolBar, BorderLayout.NORTH);

        table = new JTable(tableModel);
        // Sorting stays off so view rows equal model rows, which TableClickListener relies on when
        // it reads the selected row from the model.
        table.setAutoCreateRowSorter(false);
        // Column 4 is Progress, an Integer column drawn by the progress renderer.
        TableColumn col = table.getColumnModel().getColumn(4);
        col.setCellRenderer(new ProgressCellRenderer());
        JScrollPane scrollPane = new JScrollPane(table);
        table.addMouseListener(new TableClickListener(this));
        add(scrollPane);
    }

    public static void updateSafely(Transfer msg) {
        if (SwingUtilities.isEventDispatchThread()) {
            updateTransfer(msg);
        } else {
            SwingUtilities.invokeLater(new ShowTransferTask(msg));
        }
    }

    /**
     * Adds or replaces the transfer, then fires updates for Status, Progress, Speed and Time Left
     * on its row; any exception, such as a row of -1, is swallowed.
     */
    static void updateTransfer(Transfer t) {
        try {
            tableModel.addOrReplace(t);

            // The row is read only after addOrReplace, since a replacement removes the old entry
            // and adds the new one.
            int row = tableModel.indexOf(t);

            tableModel.updateCell(row, 0);
            tableModel.updateCell(row, 4);
            tableModel.updateCell(row, 5);
            tableModel.updateCell(row, 6);

        } catch (Exception e) {
        }
    }
}
