package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.transfer.HttpTransfer;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

/**
 * An efficient table model with a list data structure to store the data.
 */
public abstract class ListTableModel extends DefaultTableModel {

    private final LinkedList items = new LinkedList();
    /**
     * A list of column names
     */
    protected LinkedList columnNames = new LinkedList();
    /**
     * A list of column types
     */
    protected LinkedList columnClasses = new LinkedList();
    private int rowCount = 0;
    private int maxRows = -1;

    public ListTableModel() {
    }

    /**
     * Construct a new table limited to the given number of rows.
     */
    public ListTableModel(List columns, List classes, int maxRowCount) {
        this(columns, classes);
        maxRows = maxRowCount;
    }

    /**
     * Construct a new table with given column names.
     *
     * @param columns a list of column names
     * @param classes a list of column types
     */
    public ListTableModel(List columns, List classes) {
        columnNames.addAll(columns);
        columnClasses.addAll(classes);
    }

    /**
     * Empty all rows from the table.
     */
    public final void clear() {
        synchronized (this) {
            items.clear();
            rowCount = 0;
        }
    }

    /**
     * Add all rows in list to the table.
     *
     * @param dataList a list of rows to be added to the table
     */
    public void addAll(Collection dataList) {
        trimToLimit(dataList.size());
        items.addAll(HttpTransfer.subtract(items, dataList));
        rowCount = items.size();
        fireTableDataChanged();
    }

    /**
     * Add an item to the list and display it at the first location.
     *
     * @param obj the item to add
     */
    public void addToFront(Object obj) {
        items.remove(obj);
        trimToLimit(1);
        items.addFirst(obj);
        rowCount = items.size();
        try {
            fireTableDataChanged();
        } catch (Exception ignore) {
        }
    }

    private void trimToLimit(int add) {
        if (maxRows > 0) {
            int diff = items.size() + add - maxRows;

            if (diff > 0) {
                for (int i = 0; i < diff && !items.isEmpty(); i++) {
                    items.removeLast();
                }
            }
        }
    }

    /**
     * Check if a given row is contained in the table.
     *
     * @param obj the row to check
     * @return true if the row is contained in the table, false otherwise
     */
    public final boolean contains(Object obj) {
        return items.contains(obj);
    }

    public final int indexOf(Object obj) {
        return items.indexOf(obj);
    }

    /**
     * Retrieve the given row.
     *
     * @param row the row index
     * @return the object at the given row index
     */
    public final Object getItem(int row) {
        if (row < 0) {
            return null;
        }

        try {
            return items.get(row);
        } catch (Exception ignore) {
            return null;
        }
    }

    public final List getItems() {
        return items;
    }

    /**
     * Remove an item from the table.
     *
     * @param obj the object to remove
     */
    public final void removeItem(Object obj) {
        items.remove(obj);
        rowCount = items.size();
        fireTableDataChanged();
    }

    /**
     * Remove multiple items from the table.
     *
     * @param objects a list of items to remove
     */
    public final void removeItems(Collection objects) {
        items.removeAll(objects);
        rowCount = items.size();
        fireTableDataChanged();
    }

    /**
     * Returns the number of items in the table.
     *
     * @return the number of items in the table
     */
    public final int size() {
        return items.size();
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
    public Class getColumnClass(int columnIndex) {
        return (Class) columnClasses.get(columnIndex);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    /**
     * Notify the table model that a particular cell has been updated.
     *
     * @param row the row index
     * @param column the column index
     */
    public final void fireCellUpdated(int row, int column) {
        fireTableCellUpdated(row, column);
    }
}
