/*
 * Scrollable JTable panel backed by a ListTableModel that exposes the model's rows as items and
 * grows its preferred height as items are added. The table sorts by column, so view rows are
 * converted to model rows before lookups. An optional DataHolder makes the panel a drop target
 * and, while the model is empty, draws a drag-and-drop hint over it. The constructors chain: the
 * no-argument one builds the widgets, the model one binds the model, and those taking a Callback
 * add a double-click listener and optionally a selection mode.
 */
package com.torlevel.eldanex.ui.widgets;

import com.torlevel.eldanex.transfer.ClipboardTransfer;
import com.torlevel.eldanex.transfer.DataHolder;
import com.jallevel.common.ui.Callback;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TablePanel extends JPanel {

    /**
     * Null after the no-argument constructor, which leaves the table on an empty DefaultTableModel
     * placeholder.
     */
    ListTableModel model;
    Callback helper;

    public JTable table;
    private JScrollPane scrollPane = new JScrollPane();

    private DataHolder dropListener;

    public TablePanel() {
        this.setBackground(new Color(255, 255, 255));
        this.setPreferredSize(new Dimension(100, 100));
        table = new JTable();
        this.setLayout(new BorderLayout());

        scrollPane.setBackground(new Color(255, 255, 255));
        scrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        scrollPane.setOpaque(false);

        // Sorting makes view and model row orders differ, which is why getSelectedModelRow
        // converts indexes.
        table.setAutoCreateRowSorter(true);
        table.setModel(new DefaultTableModel(new Object[][]{}, new String[]{}));
        table.setDoubleBuffered(true);
        table.setFillsViewportHeight(true);
        table.setGridColor(new Color(221, 221, 221));
        scrollPane.setViewportView(table);
        this.add(scrollPane, BorderLayout.CENTER);
        table.setRowHeight(FontScaler.getDefaultRowHeight());
    }

    public TablePanel(ListTableModel model) {
        this();
        this.model = model;
        table.setModel(model);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // The table and its header are removed from the shared ToolTipManager, so neither shows
        // tooltips.
        ToolTipManager.sharedInstance().unregisterComponent(this.table);
        ToolTipManager.sharedInstance().unregisterComponent(this.table.getTableHeader());
        scrollPane.getViewport().setBackground(table.getBackground());
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    }

    private TablePanel(ListTableModel model, Callback helper) {
        this(model);
        this.helper = helper;
        table.addMouseListener(new DoubleClickListener(this));
    }

    public TablePanel(ListTableModel model, Callback helper, int selection) {
        this(model, helper);
        // Replaces the multiple-interval mode set by the model constructor with the caller's
        // ListSelectionModel constant.
        table.getSelectionModel().setSelectionMode(selection);
    }

    public ListTableModel getModel() {
        return model;
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    public final int getSelectedModelRow() {
        try {
            // With no selection, getSelectedRow is -1, which the sorter rejects. Any failure here
            // gives -1, so getSelectedItem then returns null.
            return table.getRowSorter().convertRowIndexToModel(table.getSelectedRow());
        }
        catch (Exception e) {
            return -1;
        }
    }

    public final void setDropListener(DataHolder holder) {

        this.dropListener = holder;

        // One ClipboardTransfer serves the table, the scroll pane and the panel, so a drop on any
        // of them reaches the same holder. Setting a holder also turns on the empty-table hint in
        // paint.
        ClipboardTransfer transfer = new ClipboardTransfer(holder);
        table.setTransferHandler(transfer);
        scrollPane.setTransferHandler(transfer);
        this.setTransferHandler(transfer);
    }

    public final void addItem(Object item) {
        model.addRow(item);
        // Height is recomputed from the model's row count after the addition, so a maxRows cap is
        // taken into account.
        resizeHeight(model.getSize());
    }

    public final void addItems(Collection items) {
        model.addRows(items);
        resizeHeight(model.getSize());
    }

    public void clearItems() {
        // Only the rows are cleared here; the preferred height set by earlier additions stays.
        model.reset();
    }

    @SuppressWarnings({"unchecked"})
    public final List getItems() {
        return model.getRows();
    }

    public final Object getSelectedItem() {
        return model.getRow(getSelectedModelRow());
    }

    @Override
    public void paint(Graphics graph) {
        try {
            super.paint(graph);
            if (dropListener != null && model.getRows().isEmpty()) {
                graph.setFont(graph.getFont().deriveFont(graph.getFont().getStyle() | Font.BOLD, graph.getFont().getSize() + 13));
                graph.drawString("Drag and drop files here", 10, this.getHeight() / 2);

                // Derived from the already enlarged font. With a base size of 12, the first line
                // is drawn at 25 points and this one at 30.
                graph.setFont(graph.getFont().deriveFont(graph.getFont().getStyle() | Font.BOLD, graph.getFont().getSize() + 5));
                graph.drawString("...or use the Add button to add files", 10, (this.getHeight() / 2) + 30);
            }
        }
        catch (Exception ignored) {
        }
    }

    public final void setColumnRenderer(final int index, final javax.swing.table.TableCellRenderer renderer) {
        final TableColumn column = table.getColumnModel().getColumn(index);
        column.setCellRenderer(renderer);
    }

    public final void packColumns() {
        try {
            TableColumnModel columnModel = table.getColumnModel();
            for (int column = 0; column < table.getColumnCount(); column++) {
                // Each column gets at least 50 pixels, widened to the largest preferred renderer
                // width among its rows; only the preferred width is set.
                int width = 50; // Min width
                for (int row = 0; row < table.getRowCount(); row++) {
                    TableCellRenderer renderer = table.getCellRenderer(row, column);
                    Component comp = table.prepareRenderer(renderer, row, column);
                    width = Math.max(comp.getPreferredSize().width, width);
                }
                columnModel.getColumn(column).setPreferredWidth(width);
            }
        }
        catch (Exception ignored) {
        }
    }

    private void resizeHeight(int newRowCount) {
        // Leaves room for two extra rows plus 30 pixels. Example: a row height of 16 and 3 rows
        // gives (3 + 2) * 16 + 30 = 110. The current preferred width is kept, and the same size
        // also becomes the maximum.
        newRowCount += 2;
        int height = 0;
        for (int i = 0; i < newRowCount; i++) {
            height += table.getRowHeight();
        }
        height += 30;

        Dimension oldSize = this.getPreferredSize();
        Dimension newSize = new Dimension(oldSize.width, height);
        this.setPreferredSize(newSize);
        this.setMaximumSize(newSize);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The panel and its table are enabled or disabled together.
        table.setEnabled(enabled);
    }
}
