/*
 * Table model that keeps its rows as a list of plain objects instead of DefaultTableModel's cell
 * vectors, with column names and classes in parallel lists that subclasses may extend. getRowCount
 * answers from a cached rowCount, so every mutating method refreshes it from the list. An optional
 * maxRows cap drops rows from the end of the list before new ones are added. Because addRow puts
 * new rows at the front, the oldest single additions are the first dropped.
 */
package com.torlevel.eldanex.ui.widgets;

import com.eldanex.email.AccountManager;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

public abstract class ListTableModel extends DefaultTableModel {

    private final LinkedList rows = new LinkedList();
    protected LinkedList columnNames = new LinkedList();
    protected LinkedList columnClasses = new LinkedList();

    private int rowCount = 0;
    /**
     * Values of 0 or below, including the default -1, mean no cap; trimRows acts only when this is
     * positive.
     */
    private int maxRows = -1;

    public ListTableModel() {
    }

    public ListTableModel(List names, List classes, int maxRows) {
        this(names, classes);
        this.maxRows = maxRows;
    }

    public ListTableModel(List names, List classes) {
        columnNames.addAll(names);
        columnClasses.addAll(classes);
    }

    public final void clearRows() {
        synchronized (this) {
            rows.clear();
            rowCount = rows.size();
        }
    }

    public void addRows(Collection items) {
        trimRows(items.size());
        // Appends the collection that AccountManager.subtractCollections returns for the current
        // rows and the new items.
        rows.addAll(AccountManager.subtractCollections(rows, items));
        rowCount = rows.size();
        fireTableDataChanged();
    }

    public void addRow(Object item) {
        trimRows(1);
        rows.addFirst(item);
        rowCount = rows.size();
        try {
            fireTableDataChanged();
        }
        catch (Exception ignored) {
        }
    }

    private void trimRows(int newRowCount) {
        if (maxRows > 0) {
            // Example: with maxRows 100 and rowCount 98, adding 5 gives an excess of 3, so the
            // last three rows are removed before the additions.
            int excess = rowCount + newRowCount - maxRows;
            if (excess > 0)
                for (int index = 0; index < excess && !rows.isEmpty(); index++)
                    rows.removeLast();
        }
    }

    public final boolean containsRow(Object item) {
        return rows.contains(item);
    }

    public final int indexOfRow(Object row) {
        return rows.indexOf(row);
    }

    public final Object getRow(int index) {
        // Negative and out-of-range indexes both give null, which is how getSelectedItem reports
        // that nothing is selected.
        if (index < 0) return null;
        try {
            return rows.get(index);
        }
        catch (Exception e) { return null; }
    }

    @SuppressWarnings({"unchecked"})
    public final List getRows() {
        // The live list is returned, so changes made through it bypass rowCount and fire no table
        // events.
        return rows;
    }

    public final void removeRow(Object row) {
        rows.remove(row);
        rowCount = rows.size();
        fireTableDataChanged();
    }

    public final void removeRows(Collection rows) {
        this.rows.removeAll(rows);
        rowCount = this.rows.size();
        fireTableDataChanged();
    }

    public final void reset() {
        rows.clear();
        rowCount = rows.size();
        fireTableDataChanged();
    }

    public final int getSize() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.size();
    }

    @Override
    public int getRowCount() {
        return rowCount;
    }

    @Override
    public String getColumnName(int column) {
        return (String) columnNames.get(column);
    }


    @Override
    public Class getColumnClass(int column) {
        return (Class) columnClasses.get(column);
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return false;
    }
}
