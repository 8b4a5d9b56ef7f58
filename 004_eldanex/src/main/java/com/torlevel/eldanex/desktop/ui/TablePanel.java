package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.desktop.ui.transfer.ItemTransferHandler;
import com.torlevel.eldanex.desktop.ui.transfer.TransferDataProvider;
import com.jallevel.common.ui.Callback;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Collection;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * A panel with a table and scroll pane.
 *
 */
public class TablePanel extends JPanel {

    private int rowHeight = 16;
    /**
     * The table model
     */
    ListTableModel model;
    /**
     * A callback to handle double click selection
     */
    Callback listener;
    private TransferDataProvider dropHandler;
    /**
     * The table component
     */
    public JTable table;
    private JScrollPane scrollPane;

    /**
     * Construct an empty table with given table model.
     *
     * @param model the table model
     */
    public TablePanel(ListTableModel model) {
        this.model = model;
        scrollPane = new JScrollPane();
        table = new JTable();

        setBackground(new Color(255, 255, 255));
        setPreferredSize(new Dimension(100,100));
        setLayout(new BorderLayout());
    
        scrollPane.setBackground(new Color(255, 255, 255));
        scrollPane.setOpaque(false);


        table.setAutoCreateRowSorter(true);
        table.setModel(new DefaultTableModel(
                new Object[][]{},
                new String[]{}));
        table.setDoubleBuffered(true);
        scrollPane.setViewportView(table);

        add(scrollPane, BorderLayout.CENTER);

        table.setModel(model);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        ToolTipManager.sharedInstance().unregisterComponent(table);
        ToolTipManager.sharedInstance().unregisterComponent(table.getTableHeader());

        scrollPane.getViewport().setBackground(table.getBackground());
    }

    /**
     * Construct a table with given table model. A double click event on the
     * table will be forwarded to the given callback (listener).
     *
     * @param model the table model
     * @param listener a table selection callback
     */
    public TablePanel(ListTableModel model, Callback listener) {
        this(model);
        this.listener = listener;
        table.addMouseListener(new RowDoubleClickListener(this));
        table.setBackground(new Color(255, 255, 255));
    }

    /**
     * Construct a table with given table model. A double click event on the
     * table will be forwarded to the given callback (listener).
     *
     * @param model the table model
     * @param listener a table selection callback
     */
    public TablePanel(ListTableModel model, Callback listener, int selection) {
        this(model, listener);
        table.getSelectionModel().setSelectionMode(selection);
        table.setBackground(new Color(255, 255, 255));
    }

    /**
     * Get the table model.
     *
     * @return the table model
     */
    public ListTableModel getModel() {
        return model;
    }

    @Override
    public void invalidate() {
        if (table != null) {
            table.setRowHeight(rowHeight);
        }

        super.invalidate();
    }

    /**
     * Retrieve the table row corresponding to the current selection on the
     * screen.
     *
     * @return the table row index, or -1 when no row is selected
     */
    public final int getSelectedModelRow() {
        try {
            return table.getRowSorter().convertRowIndexToModel(table.getSelectedRow());
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Register a handler for drag and drop events
     *
     * @param dropHandler the handler for drag and drop events
     */
    public final void setDropHandler(TransferDataProvider dropHandler) {
        this.dropHandler = dropHandler;
        table.setTransferHandler(new ItemTransferHandler(dropHandler));
        scrollPane.setTransferHandler(new ItemTransferHandler(dropHandler));
        setTransferHandler(new ItemTransferHandler(dropHandler));
    }

    /**
     * Add a list of items to the table.
     *
     * @param items a list of items
     */
    public final void addItems(Collection items) {
        model.addAll(items);
    }

    /**
     * Get the list of items contained in this table.
     *
     * @return a list of items.
     */
    public final List getItems() {
        return model.getItems();
    }

    /**
     * Get the total number of items in the table.
     *
     * @return the total number of items in the table
     */
    public final int getItemCount() {
        return model.size();
    }

    /**
     * Get the currently selected item.
     *
     * @return the currently selected object in the table
     */
    public final Object getSelectedItem() {
        return model.getItem(getSelectedModelRow());
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);

        if (dropHandler != null && model.getItems().isEmpty()) {
            g.setFont(new Font("Tahoma", Font.BOLD, 24));
            g.drawString("Drag and drop files here", 10, getHeight() / 2);
            g.setFont(new Font("Tahoma", Font.BOLD, 16));
            g.drawString("...or use the Add button to add files", 10, getHeight() / 2 + 30);
        }
    }

    public final void setColumnRenderer(int column, TableCellRenderer renderer) {
        table.getColumnModel().getColumn(column).setCellRenderer(renderer);
    }
}
